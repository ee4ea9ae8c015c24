/*
 * Checks how StaffExtEntryHelper turns stored haos_staffdimension rows into lookup tables for
 * extension dimensions: ids, entry prefixes, callback and operation keys, key-field entity names
 * and labels. Each test seeds dimensions through dimension and only then constructs the helper,
 * whose getters are compared with the expected tables. The last test covers the static prefix
 * parsing.
 */
package kd.hr.haos.business.service.staff.service;

import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class StaffExtEntryHelperTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
    }

    @Test
    void buildsTheTablesOfBasicFlexAndCombinedDimensions() {
        // basicdataN codes take letter prefixes (basicdata1 is "f", basicdata2 is "g") and
        // flexdimN codes take "z" plus N; the combined dimension has no basedata.
        dimension(1L, "basicdata1", "Workplace", "hbss_workplace", false);
        dimension(2L, "basicdata2", "Country", "bd_country", false);
        dimension(3L, "flexdim3", "Project", "bos_org", false);
        dimension(4L, "flexdim5", "Combined", null, true);

        StaffExtEntryHelper helper = new StaffExtEntryHelper();

        assertEquals(Set.of(1L, 2L, 3L, 4L), new HashSet<>(helper.getExtDimIds()));
        // The four dimension prefixes join the fixed prefixes "a" to "e"; the multi-dimension list
        // below holds all of them but "a" and "b".
        assertEquals(Set.of("f", "g", "z3", "z5", "a", "b", "c", "d", "e"), new HashSet<>(helper.getAllPrefix()));
        assertEquals(Set.of("f", "g", "z3", "z5", "c", "d", "e"), new HashSet<>(helper.getAllMulPrefix()));
        assertEquals("z3", helper.getExtDimPrefix(3L));
        // Each callback id is "delete" + code + "ConfirmActionId" and maps to the dimension's
        // prefix followed by "entryentity".
        assertEquals(Map.of("deletebasicdata1ConfirmActionId", "fentryentity",
                "deletebasicdata2ConfirmActionId", "gentryentity",
                "deleteflexdim3ConfirmActionId", "z3entryentity",
                "deleteflexdim5ConfirmActionId", "z5entryentity"), helper.getExtCallBackIdToEntryMap());
        assertEquals("z3flexdim3.name", helper.getExtCallBackIdToPropNameMap().get("deleteflexdim3ConfirmActionId"));
        assertEquals("gbasicdata2", helper.getExtCallBackActionToDimMap().get("newbasicdata2CloseActionId"));
        assertEquals("deleteflexdim5ConfirmActionId",
                helper.getExtAfterOpToCallBackIdMap().get("donothing_deleteflexdim5"));
        assertEquals("hbss_workplace", helper.getKeyFieldEntityNameByPrefix("f"));
        assertEquals("bos_org", helper.getKeyFieldEntityNameByPrefix("z3"));
        // A dimension without basedata yields null, while the fixed prefix "a" maps to the
        // admin-org detail entity.
        assertNull(helper.getKeyFieldEntityNameByPrefix("z5"));
        assertEquals("haos_adminorgdetail", helper.getKeyFieldEntityNameByPrefix("a"));
        assertEquals("Country", helper.getKeyFieldLocaleByPrefix("g"));
        assertEquals("职位", helper.getKeyFieldLocaleByPrefix("d"));
        // The entity name is "haos_muldimendetail_" followed by the prefix derived from the code.
        assertEquals("haos_muldimendetail_z3", StaffExtEntryHelper.getEntityNameByDimension("flexdim3"));
        assertEquals(List.of("dutyworkrole", "job", "laborreltype"), helper.getMultiKeyFieldList());
    }

    @Test
    void dimensionsWithoutAnEntryOnStaffAreLeftOut() {
        dimension(1L, "basicdata1", "Workplace", "hbss_workplace", false);
        // basicdata6 and flexdim21 are stored, but having no entry on staff they are dropped from
        // every table.
        dimension(2L, "basicdata6", "Sixth", "bd_country", false);
        dimension(3L, "flexdim21", "Flex 21", "bos_org", false);

        StaffExtEntryHelper helper = new StaffExtEntryHelper();

        assertEquals(List.of(1L), helper.getExtDimIds());
        assertEquals(List.of("f"), helper.getExtDimPrefix());
        // An id that was left out yields an empty prefix, not null.
        assertEquals("", helper.getExtDimPrefix(3L));
    }

    @Test
    void prefixParsing() {
        // A prefix is "z" with its digits, or else a single leading letter; text made only of a
        // prefix gives empty strings for both parts.
        assertEquals("z12", StaffExtEntryHelper.getPrefix("z12name"));
        assertEquals("name", StaffExtEntryHelper.removePrefix("z12name"));
        assertEquals("f", StaffExtEntryHelper.getPrefix("fentryentity"));
        assertEquals("entryentity", StaffExtEntryHelper.removePrefix("fentryentity"));
        assertEquals("", StaffExtEntryHelper.getPrefix("z12"));
        assertEquals("", StaffExtEntryHelper.removePrefix("z12"));
        assertTrue(StaffExtEntryHelper.isFlexDim("z12"));
        assertFalse(StaffExtEntryHelper.isFlexDim("f"));
    }

    private static void dimension(long id, String code, String name, String entityNumber, boolean combined) {
        DynamicObject dim = row("haos_staffdimension", "id", id, "staffdimension", code, "name", name,
                "iscombdim", combined);
        // The basedata link points at a bos_entityobject whose number is the entity name, stored
        // under the dimension id plus 500.
        if (entityNumber != null) {
            dim.set("basedata", save("bos_entityobject", "id", id + 500L, "number", entityNumber).getLong("id"));
        }
        EntityStore.save("haos_staffdimension", dim);
    }
}
