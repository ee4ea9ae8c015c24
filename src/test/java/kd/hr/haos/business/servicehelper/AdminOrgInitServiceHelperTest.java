/*
 * Rules of building the init versions: long numbers and sort codes chained from the parent's,
 * and the indexes given to rows that have none.
 */
package kd.hr.haos.business.servicehelper;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.haos.business.servicehelper.model.upgrade.InitHisData;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class AdminOrgInitServiceHelperTest {

    /**
     * The stored parent P01, seeded again before each test.
     */
    private DynamicObject parent;

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // The parent P01 (id 10) has struct long number "A!P" and sort code "00002!00003"; type 12
        // is the Company type used by every row from org.
        save("haos_adminorgtype", "id", 12L, "name", "Company", "adminorgtypestd", 1020L, "enable", "1");
        parent = save("haos_adminorgdetail", "id", 10L, "boid", 10L, "number", "P01", "structnumber", "P",
            "establishmentdate", day("2016-01-01"), "iscurrentversion", true, "datastatus", "1");
        save("haos_adminorgstruct", "adminorg", 10L, "structproject", 1010L, "structlongnumber", "A!P",
            "iscurrentversion", true);
        save("haos_orgsortcode", "adminorg", 10L, "sortcode", "00002!00003", "iscurrentversion", true);
    }

    @Test
    void longNumbersAndSortCodesChainFromTheParents() {
        // Q01 has no struct or sort-code row, so its children start a chain of their own.
        DynamicObject noStruct = save("haos_adminorgdetail", "id", 20L, "number", "Q01", "iscurrentversion", true);
        save("bos_orgview", "id", 1L, "number", "01");
        // The org view "01" and a platform structure row for org 40 make O01 the root.
        save("bos_adminorg_structure", "org", 40L, "view", 1L);
        // C01 is founded in 2015, before its parent's 2016 establishment date.
        DynamicObject child = org(30, "C01", parent, "5", "2015-06-01");
        DynamicObject grandchild = org(31, "GC01", child, "1", "2017-01-01");
        DynamicObject[] rows = {child, grandchild, org(32, "W01", noStruct, "4", "2017-01-01"),
            org(40, "O01", null, "9", "2017-01-01")};

        DynamicObject[] structs = AdminOrgInitServiceHelper.buildAddNewHisParam(rows).getHisDyns();
        DynamicObject[] sortCodes = AdminOrgInitServiceHelper.buildSortCodeAddNewHisParam(rows).getHisDyns();

        // C01 chains "A!P" + "!C01", three segments so level 3, and its bsed is raised to the
        // parent's 2016-01-01; GC01 chains from C01 within the batch to level 4; W01 under Q01 and
        // the parentless O01 start at level 1, O01 with parent id 0 and isleaf "0".
        assertEquals(List.of("A!P!C01 3 10 2016-01-01 1", "A!P!C01!GC01 4 30 2017-01-01 1", "W01 1 20 2017-01-01 1",
            "O01 1 0 2017-01-01 0"), Arrays.stream(structs).map(s -> s.getString("structlongnumber") + " " + s.get("level")
            + " " + s.getLong("parentorg.id") + " " + day(s.getDate("bsed")) + " " + s.get("isleaf")).collect(Collectors.toList()));
        // the platform's root org alone is a root
        assertEquals("1", structs[3].getString("isroot"));
        // Each code appends the index padded to five digits to the parent's code: C01's index 5
        // gives "00002!00003!00005", GC01's index 1 adds "!00001", and W01 and O01, with no parent
        // code, keep only "00004" and "00009".
        assertEquals(List.of("00002!00003!00005", "00002!00003!00005!00001", "00004", "00009"),
            Arrays.stream(sortCodes).map(s -> s.getString("sortcode")).collect(Collectors.toList()));
    }

    @Test
    void indexesFollowTheLargestCurrentSibling() {
        // The current siblings under P01 hold indexes 3 and 7; the non-current 12 is ignored, so
        // the next index is 8.
        save("haos_adminorgdetail", "parentorg", 10L, "index", "3", "iscurrentversion", true);
        save("haos_adminorgdetail", "parentorg", 10L, "index", "7", "iscurrentversion", true);
        save("haos_adminorgdetail", "parentorg", 10L, "index", "12", "iscurrentversion", false);
        DynamicObject full = save("haos_adminorgdetail", "id", 50L, "number", "M01", "iscurrentversion", true);
        // M01 already has a current child at 99999, the highest index.
        save("haos_adminorgdetail", "parentorg", 50L, "index", "99999", "iscurrentversion", true);

        // one version per org: the next index under the parent in the store, else 1
        DynamicObject[] single = {org(0, "F01", parent, null, "2020-01-01"), org(0, "H01", null, null, "2020-01-01")};
        AdminOrgInitServiceHelper.buildAddNewHisVersionParam(single);
        // the sort codes count on within the batch, and stop at 99999
        DynamicObject a = org(60, "A01", parent, null, "2020-01-01");
        DynamicObject[] batch = {a, org(61, "B01", parent, null, "2020-01-01"), org(62, "C01", full, null, "2020-01-01"),
            org(63, "D01", full, null, "2020-01-01"), org(64, "E01", a, null, "2020-01-01")};
        AdminOrgInitServiceHelper.buildSortCodeAddNewHisParam(batch);
        // past versions: children of a parent with history count on from the store, others from 1
        DynamicObject x = org(0, "X01", parent, null, "2020-01-01");
        DynamicObject[] versions = {x, org(0, "Y01", parent, null, "2020-01-01"), org(0, "X11", x, null, "2020-01-01"),
            org(0, "X12", x, null, "2020-01-01")};
        AdminOrgInitServiceHelper.buildAddNewHisVersionParamWithInvalidHis(versions, parentHistory());

        // Traced: F01 gets 8 and parentless H01 gets 1; in the batch A01 and B01 get 8 and 9, C01
        // and D01 under M01 both stay at 99999, and E01 under the new A01 gets 1; among the
        // versions X01 and Y01 get 8 and 9, while X11 and X12 under X01 count 1 and 2.
        assertEquals(List.of("8", "1", "8", "9", "99999", "99999", "1", "8", "9", "1", "2"),
            Arrays.stream(new DynamicObject[][]{single, batch, versions}).flatMap(Arrays::stream)
                .map(row -> row.getString("index")).collect(Collectors.toList()));
    }

    /** P01's history in the four maps, one version each, open from 2015. */
    private InitHisData parentHistory() {
        List<Map<Long, List<DynamicObject>>> maps = new ArrayList<>();
        String[][] entities = {{"haos_adminorgdetail", "structnumber", "P"}, {"haos_adminorgstruct", "structlongnumber", "P"},
            {"haos_orgsortcode", "sortcode", "00001"}, {"haos_adminorgstructure", "structlongnumber", "P"}};
        for (String[] entity : entities) {
            // Each version runs up to the system maximum date, so it covers every date used in the
            // tests.
            DynamicObject version = row(entity[0], entity[1], entity[2], "bsed", day("2015-01-01"),
                "bsled", HRDateTimeUtils.getSysMaxDate());
            maps.add(Map.of(10L, new ArrayList<>(List.of(version))));
        }
        return new InitHisData(maps.get(0), maps.get(1), maps.get(2), maps.get(3));
    }

    private static DynamicObject org(long id, String number, DynamicObject parentOrg, String index, String established) {
        // structnumber repeats the number and bsed repeats the establishment date; a null index is
        // left for the helper to assign.
        return row("haos_adminorgdetail", "id", id, "number", number, "structnumber", number, "parentorg", parentOrg,
            "index", index, "adminorgtype", 12L, "establishmentdate", day(established),
            "bsed", day(established));
    }
}
