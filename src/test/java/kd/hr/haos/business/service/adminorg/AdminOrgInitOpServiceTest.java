/*
 * Initialization of an import under an existing group G01 with two past versions: under no org
 * till 2019, under ROOT from 2020. saveNew gives one version per org; saveNewWithInvalidHis clips
 * the imported versions against G01's.
 */
package kd.hr.haos.business.service.adminorg;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper;
import kd.hr.haos.business.servicehelper.InitImportData;
import kd.hr.haos.business.servicehelper.model.upgrade.InitDataHolder;

/**
 * Each test builds import rows and their parent-number maps with importRow, resolves them through
 * AdminOrgInitServiceHelper, runs one of the two save paths of AdminOrgInitOpService, and reads
 * the store back by entity and field. seed gives G01 (BO 100) a current row and past versions that
 * change at 2020-01-01, when its long number and sort code gain one level. So imported orgs below
 * it are expected to split there. Versions are compared as "bsed..bsled value" strings, and the
 * last test changes a static map and puts it back.
 */
class AdminOrgInitOpServiceTest {

    /**
     * BO id of the seeded G01 and the id of its current detail row.
     */
    private static final long G = 100L;

    /**
     * The open end date of the last version of each BO.
     */
    private static final String MAX = "2999-12-31";

    /**
     * JUnit 5 makes a new instance per test by default, so these lists start empty in each test.
     */
    private final List<DynamicObject> rows = new ArrayList<>();

    private final List<Map<String, Object>> maps = new ArrayList<>();

    @BeforeEach
    void seed() {
        // Clears the store so that each test sees only what seed writes.
        EntityStore.clear();
        InitImportData.midTable();
        // All-org permission with an empty explicit list for the current user.
        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), new HasPermOrgResult(true, List.of()));
        save("bos_orgview", "id", 21L, "number", "21");
        save("bos_org", "id", 500L, "number", "HR", "name", "HR");
        save("bos_org_structure", "org", 500L, "view", 21L, "enable", "1");
        // The type standard ids 1010, 1020 and 1040 are those of AdminOrgType GROUP, COMPANY and
        // DEPARTMENT; the imports refer to these types only by name.
        save("haos_adminorgtype", "id", 11L, "name", "Group", "adminorgtypestd", 1010L, "enable", "1");
        save("haos_adminorgtype", "id", 12L, "name", "Company", "adminorgtypestd", 1020L, "enable", "1");
        save("haos_adminorgtype", "id", 14L, "name", "Department", "adminorgtypestd", 1040L, "enable", "1");
        seedGroup("haos_adminorgdetail", "structnumber", "S100", "S100", "number", "G01", "name", "Group",
            "adminorgtype", 11L, "establishmentdate", day("2015-01-01"), "enable", "1", "org", 500L);
        // Structure project 1010 is the one StructProjectConstants filters on, and otclassify 1010
        // below likewise.
        seedGroup("haos_adminorgstruct", "structlongnumber", "S100", "ROOT!S100", "adminorg", G, "structproject", 1010L);
        seedGroup("haos_orgsortcode", "sortcode", "00001", "00001!00001", "adminorg", G);
        seedGroup("haos_adminorgstructure", "structlongnumber", "S100", "ROOT!S100", "orgteam", G,
            "otclassify", 1010L, "structproject", 1010L);
        // an existing child, so that a new child of G01 without index gets 4
        save("haos_adminorgdetail", "number", "E01", "name", "Existing", "parentorg", G, "index", "3",
            "iscurrentversion", true, "datastatus", "1");
    }

    @Test
    void saveNewInitializesAResolvedAndValidatedImport() {
        importRow(201, "C01", "Company C", "Company", "G01", "2018-01-01", "2018-01-01", null);
        importRow(202, "D01", "Dept 1", "Department", "C01", "2019-01-01", "2019-01-01", "1");
        importRow(203, "D02", "Dept 2", "Department", "C01", "2020-06-01", "2020-06-01", "2");
        // Resolves the parent numbers in maps ("G01", "C01") to orgs, including those of the same
        // import, as D01 and D02 point at C01.
        InitDataHolder holder = AdminOrgInitServiceHelper.toAdminOrgDynamicObjectWithParent(rows, maps, 1L);
        Map<Long, DynamicObject> init = holder.getInitKeyAdminOrgMap();
        Map<Long, List<String>> errors = new HashMap<>();
        InitImportData.validateAll(init, errors, maps);
        assertEquals(Map.of(), errors);

        // 77L comes back as the event id, and 9L shows up below as each org's initbatch.
        Long eventId = AdminOrgInitOpService.getInstance()
            .saveNew(init.values().toArray(new DynamicObject[0]), 77L, 9L).getData().getEventId();

        assertEquals(77L, eventId);
        String c = current("haos_adminorgdetail", "number", "C01").getString("structnumber");
        DynamicObject dept = current("haos_adminorgdetail", "number", "D01");
        String d1 = dept.getString("structnumber");
        String d2 = current("haos_adminorgdetail", "number", "D02").getString("structnumber");
        // C01 is level 3 because G01's current long number ROOT!S100 has two segments; it has no
        // index, so it gets 4 after E01's 3, giving 00001!00001!00004. D01 and D02 append their
        // indexes 1 and 2.
        assertOrg(201, G, 3, "ROOT!S100!" + c, "00001!00001!00004");
        assertOrg(202, 201, 4, "ROOT!S100!" + c + "!" + d1, "00001!00001!00004!00001");
        assertOrg(203, 201, 4, "ROOT!S100!" + c + "!" + d2, "00001!00001!00004!00002");
        assertEquals(List.of(201L, 202L, 9L, "0"), List.of(dept.getLong("belongcompany.id"),
            dept.getLong("belongdept.id"), dept.getLong("initbatch"), dept.getString("initstatus")));
        assertEquals("Company C", current("haos_adminorgcompany", "adminorg", 201L).getString("companyname"));
        // Two rows each, the current one and one version; no imported org is of type Group, so no
        // current group rows exist.
        assertEquals(List.of(2, 2, 2, 0), List.of(find("haos_adminorgcompany", "adminorg", 201L).size(),
            find("haos_adminorgdepartment", "adminorg", 202L).size(),
            find("haos_adminorgdepartment", "adminorg", 203L).size(),
            find("haos_adminorggroup", "iscurrentversion", true).size()));
        assertEquals(G, current("haos_orgteamcooprel", "org", 201L).getLong("cooporgteam.id"));
        DynamicObject coopRel = current("haos_orgteamcooprel", "org", 203L);
        // D02 is cooperative with its parent C01, and its relation is open-ended at MAX.
        assertEquals(List.of(201L, MAX), List.of(coopRel.getLong("cooporgteam.id"), day(coopRel.getDate("bsled"))));
        // the struct of C01 starts at its own establishment, the parent's being earlier
        assertEquals(day("2018-01-01"), current("haos_adminorgstruct", "adminorg", 201L).getDate("bsed"));
    }

    @Test
    void saveNewWithInvalidHisClipsVersionsAtTheParentBoundaries() {
        importRow(201, "C01", "Company C", "Company", "G01", "2018-01-01", "2018-01-01", null);
        importRow(202, "D01", "Dept 1", "Department", "C01", "2019-01-01", "2019-01-01", "1");
        importRow(204, "D01", "Dept 1b", "Department", "C01", "2019-01-01", "2021-06-01", "1");
        importRow(203, "D02", "Dept 2", "Department", "C01", "2020-06-01", "2020-06-01", "2");
        importRow(205, "C02", "Company K", "Company", "G01", "2018-01-01", "2018-01-01", null);
        importRow(206, "D02", "Dept 2", "Department", "C02", "2020-06-01", "2022-01-01", "2");

        List<DynamicObject> saved = saveNewWithInvalidHis();

        // 13 matches the nine past versions traced below (C01 2, D01 3, D02 2, C02 2) plus one
        // current row for each of the four BOs.
        assertEquals(13, saved.size());
        DynamicObject company = current("haos_adminorgdetail", "number", "C01");
        DynamicObject dept = current("haos_adminorgdetail", "number", "D01");
        String c = company.getString("structnumber");
        String d1 = "!" + dept.getString("structnumber");
        // C01 has one imported version but is split at G01's 2020-01-01 boundary.
        assertVersions("haos_adminorgdetail", "boid", company.getLong("id"), "name",
            "2018-01-01..2019-12-31 Company C", "2020-01-01.." + MAX + " Company C");
        // D01 splits at the 2020 boundary inherited through C01 and again at its own rename on
        // 2021-06-01.
        assertVersions("haos_adminorgdetail", "boid", dept.getLong("id"), "name",
            "2019-01-01..2019-12-31 Dept 1", "2020-01-01..2021-05-31 Dept 1", "2021-06-01.." + MAX + " Dept 1b");
        // the renamed department's rows and the moved one's cooperation relations follow each other
        assertVersions("haos_adminorgdepartment", "adminorg", dept.getLong("id"), "name",
            "2019-01-01..2021-05-31 Dept 1", "2021-06-01.." + MAX + " Dept 1b");
        // D02 moves from C01 to C02 on 2022-01-01, and its relation changes partner on that same
        // day.
        assertVersions("haos_orgteamcooprel", "org", current("haos_adminorgdetail", "number", "D02").getLong("id"),
            "cooporgteam_id", "2020-06-01..2021-12-31 " + company.getLong("id"),
            "2022-01-01.." + MAX + " " + current("haos_adminorgdetail", "number", "C02").getLong("id"));
        // In 2019 G01's long number is only S100, so D01's lacks ROOT; for the same reason its
        // level is 3 there and 4 after.
        assertVersions("haos_adminorgstruct", "adminorg", dept.getLong("id"), "structlongnumber",
            "2019-01-01..2019-12-31 S100!" + c + d1, "2020-01-01..2021-05-31 ROOT!S100!" + c + d1,
            "2021-06-01.." + MAX + " ROOT!S100!" + c + d1);
        // The 2019 sort code is built on G01's 00001, the later ones on 00001!00001; C01 is 00004
        // again after E01's 3.
        assertVersions("haos_orgsortcode", "adminorg", dept.getLong("id"), "sortcode",
            "2019-01-01..2019-12-31 00001!00004!00001", "2020-01-01..2021-05-31 00001!00001!00004!00001",
            "2021-06-01.." + MAX + " 00001!00001!00004!00001");
        assertVersions("haos_adminorgstructure", "orgteam", dept.getLong("id"), "level",
            "2019-01-01..2019-12-31 3", "2020-01-01..2021-05-31 4", "2021-06-01.." + MAX + " 4");
        assertVersions("haos_adminorgteam", "number", "1010_D01", "parent_id",
            "2019-01-01..2019-12-31 " + company.getLong("id"), "2020-01-01..2021-05-31 " + company.getLong("id"),
            "2021-06-01.." + MAX + " " + company.getLong("id"));
        // All three versions of D01 keep the same first bsed, the date of its first version.
        assertEquals(List.of(day("2019-01-01")), find("haos_adminorgdetail", "boid", dept.getLong("id")).stream()
            .map(row -> row.getDate("firstbsed")).distinct().collect(Collectors.toList()));
        DynamicObject teamStruct = current("haos_adminorgstructure", "orgteam", dept.getLong("id"));
        // The current team structure row points at D01's BO id.
        assertEquals(dept.getLong("id"), teamStruct.getLong("orgteamhisid"));
    }

    @Test
    void versionsBeforeTheParentsFirstHaveNoParent() {
        // a group with a version wholly before G01's first one, then one that starts before it
        importRow(301, "Y01", "Group Y", "Group", "G01", "2010-01-01", "2010-01-01", "7");
        importRow(302, "Y01", "Group Y", "Group", "G01", "2010-01-01", "2014-01-01", "7");

        saveNewWithInvalidHis();

        DynamicObject group = current("haos_adminorgdetail", "number", "Y01");
        long y = group.getLong("id");
        String ys = group.getString("structnumber");
        // Four versions: the import's own 2014 start, G01's first version from 2015, and G01's
        // 2020 change. Before 2015 G01 has no version, so the parent is 0.
        assertVersions("haos_adminorgdetail", "boid", y, "parentorg_id", "2010-01-01..2013-12-31 0",
            "2014-01-01..2014-12-31 0", "2015-01-01..2019-12-31 " + G, "2020-01-01.." + MAX + " " + G);
        // A Group-type org belongs to itself in every version.
        assertVersions("haos_adminorgdetail", "boid", y, "belongcompany_id", "2010-01-01..2013-12-31 " + y,
            "2014-01-01..2014-12-31 " + y, "2015-01-01..2019-12-31 " + y, "2020-01-01.." + MAX + " " + y);
        assertVersions("haos_adminorgstruct", "adminorg", y, "structlongnumber", "2010-01-01..2013-12-31 " + ys,
            "2014-01-01..2014-12-31 " + ys, "2015-01-01..2019-12-31 S100!" + ys, "2020-01-01.." + MAX + " ROOT!S100!" + ys);
        // The explicit index 7 gives 00007 with no parent prefix before 2015, then G01's sort
        // codes of each period in front.
        assertVersions("haos_orgsortcode", "adminorg", y, "sortcode", "2010-01-01..2013-12-31 00007",
            "2014-01-01..2014-12-31 00007", "2015-01-01..2019-12-31 00001!00007", "2020-01-01.." + MAX + " 00001!00001!00007");
        assertVersions("haos_adminorgstructure", "orgteam", y, "parentorgteam_id", "2010-01-01..2013-12-31 0",
            "2014-01-01..2014-12-31 0", "2015-01-01..2019-12-31 " + G, "2020-01-01.." + MAX + " " + G);
        // the group record of a group org is initialized too: one BO of two versions
        assertEquals(3, find("haos_adminorggroup", "adminorg", y).size());
    }

    @Test
    void aParentWithoutPastStructuresOrSortCodesStillClipsItsChild() {
        // Removes G01's past structure, sort code and team structure rows, keeping only current
        // ones; its detail versions stay.
        for (String entity : List.of("haos_adminorgstruct", "haos_orgsortcode", "haos_adminorgstructure")) {
            EntityStore.delete(entity, EntityStore.query(entity, null).stream()
                .filter(row -> !row.getBoolean("iscurrentversion")).map(row -> row.getLong("id")).collect(Collectors.toList()));
        }
        importRow(201, "C01", "Company C", "Company", "G01", "2018-01-01", "2018-01-01", null);
        saveNewWithInvalidHis();
        // The 2020 split still appears, with only G01's detail versions left to carry that
        // boundary.
        assertVersions("haos_adminorgdetail", "boid", current("haos_adminorgdetail", "number", "C01").getLong("id"),
            "parentorg_id", "2018-01-01..2019-12-31 " + G, "2020-01-01.." + MAX + " " + G);
    }

    @Test
    void aFailedInitOfAnEntityIsRaised() {
        importRow(201, "C01", "Company C", "Company", "G01", "2018-01-01", "2018-01-01", null);
        // The map is static and shared across tests, so the removed value is put back in finally
        // whatever the assertion does.
        String groupField = AdminOrgInitOpService.boGroupFieldMap.remove("haos_orgbusinessfile");
        try {
            assertEquals("The group fields of the business object are empty.",
                assertThrows(KDBizException.class, this::saveNewWithInvalidHis).getMessage());
        } finally {
            AdminOrgInitOpService.boGroupFieldMap.put("haos_orgbusinessfile", groupField);
        }
    }

    private List<DynamicObject> saveNewWithInvalidHis() {
        // Same resolution as in the first test, but the holder's history of G01 is passed on as
        // well, which is what lets the save clip versions.
        InitDataHolder holder = AdminOrgInitServiceHelper.toAdminOrgDynamicObjectWithParent(rows, maps, 1L);
        return AdminOrgInitOpService.getInstance().saveNewWithInvalidHis(
            holder.getInitKeyAdminOrgMap().values().toArray(new DynamicObject[0]), 77L, 9L, holder.getInitHisData());
    }

    /** Every version of the org and its team, and the current rows of its structures and sort code. */
    private static void assertOrg(long id, long parentId, int level, String longNumber, String sortCode) {
        // The same level, long number and sort code are expected on every version of the org and
        // its team.
        List<Object> expected = List.of(level, longNumber, sortCode);
        for (String entity : List.of("haos_adminorgdetail", "haos_adminorgteam")) {
            List<DynamicObject> versions = find(entity, "boid", id);
            assertEquals(2, versions.size());
            for (DynamicObject row : versions) {
                assertEquals(expected, List.of(row.getInt("level"), row.getString("structlongnumber"), row.getString("sortcode")));
                assertEquals(row.getDate("bsed"), row.getDate("firstbsed"));
            }
        }
        DynamicObject struct = current("haos_adminorgstruct", "adminorg", id);
        assertEquals(List.of(level, longNumber, parentId),
            List.of(struct.getInt("level"), struct.getString("structlongnumber"), struct.getLong("parentorg.id")));
        DynamicObject teamStruct = current("haos_adminorgstructure", "orgteam", id);
        assertEquals(List.of(level, longNumber, parentId), List.of(teamStruct.getInt("level"),
            teamStruct.getString("structlongnumber"), teamStruct.getLong("parentorgteam.id")));
        assertEquals(sortCode, current("haos_orgsortcode", "adminorg", id).getString("sortcode"));
        assertEquals(List.of(2, 2, 2), List.of(find("haos_adminorgstruct", "adminorg", id).size(),
            find("haos_adminorgstructure", "orgteam", id).size(), find("haos_orgsortcode", "adminorg", id).size()));
    }

    /** The past versions of a BO in bsed order, each as "bsed..bsled value". */
    private static void assertVersions(String entity, String field, Object value, String shown, String... expected) {
        // Current rows are left out, so only past versions are compared, in bsed order.
        List<String> versions = find(entity, field, value).stream().filter(row -> !row.getBoolean("iscurrentversion"))
            .sorted(Comparator.comparing(row -> row.getDate("bsed")))
            .map(row -> day(row.getDate("bsed")) + ".." + day(row.getDate("bsled")) + " " + row.get(shown))
            .collect(Collectors.toList());
        assertEquals(Arrays.asList(expected), versions);
    }

    private void importRow(long id, String number, String name, String type, String parent, String established,
                           String bsed, String index) {
        // The type is an unsaved row carrying only its name; index may be null, as for C01, which
        // then gets the next free index.
        rows.add(row("haos_adminorgdetail", "id", id, "number", number, "name", name, "enable", "1", "org", 500L,
            "adminorgtype", row("haos_adminorgtype", "name", type), "establishmentdate", day(established),
            "bsed", day(bsed), "index", index));
        // The parent is given by number, as in an import sheet; index is not in the map, so Map.of
        // never gets a null.
        maps.add(Map.of("id", id, "number", number, "bsed", day(bsed), "parentorg", parent, "adminorgtype", type));
    }

    /** The current row and two past versions of G01's BO of the entity: till 2019 and from 2020. */
    private static void seedGroup(String entity, String field, String till2019, String from2020, Object... values) {
        // Only the detail entity uses G as its BO; the others get a generated BO id and point at G
        // through adminorg or orgteam.
        long boid = "haos_adminorgdetail".equals(entity) ? G : ORM.create().genLongId(entity);
        // The current row (id = BO id, 2020..MAX), a past row with datastatus 2 for 2015..2019,
        // and a past row with datastatus 1 for 2020..MAX.
        Object[][] versions = {{boid, true, "1", "2020-01-01", MAX, from2020},
            {0L, false, "2", "2015-01-01", "2019-12-31", till2019}, {0L, false, "1", "2020-01-01", MAX, from2020}};
        for (Object[] version : versions) {
            // The caller's values are set first and the version fields after, so the version
            // fields win on any name the two share.
            DynamicObject row = row(entity, values);
            Object[] fields = {"id", version[0], "boid", boid, "iscurrentversion", version[1], "datastatus", version[2],
                "bsed", day((String) version[3]), "bsled", day((String) version[4]), field, version[5]};
            for (int i = 0; i < fields.length; i += 2) {
                row.set((String) fields[i], fields[i + 1]);
            }
            EntityStore.save(entity, row);
        }
    }

    private static DynamicObject current(String entity, String field, Object value) {
        // Takes the first current row; orElseThrow fails the test when there is none.
        return find(entity, field, value).stream().filter(row -> row.getBoolean("iscurrentversion")).findFirst().orElseThrow();
    }

    private static List<DynamicObject> find(String entity, String field, Object value) {
        // Matches on one field by equality, current and past rows alike.
        return EntityStore.query(entity, new QFilter[]{new QFilter(field, "=", value)});
    }
}
