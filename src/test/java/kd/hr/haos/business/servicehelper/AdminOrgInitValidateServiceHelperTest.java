/*
 * Tests of validating an admin-org import: all validators over one result map, and their rules.
 */
package kd.hr.haos.business.servicehelper;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.TestRows.save;
import static kd.hr.haos.business.servicehelper.InitImportData.GROUP;
import static kd.hr.haos.business.servicehelper.InitImportData.importRow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class AdminOrgInitValidateServiceHelperTest {

    private final List<Map<String, Object>> page = new ArrayList<>();

    /**
     * Messages per import row id, filled by the validators; some tests pre-load it to show that
     * existing messages are kept.
     */
    private final Map<Long, List<String>> result = new HashMap<>();

    @BeforeEach
    void setUp() {
        InitImportData.seed();
        // An empty mid-table, so parents resolve only against the store and the import.
        InitImportData.midTable();
    }

    /** A resolved import row under the given parent (a row, or the id of a stored org). */
    private static DynamicObject org(long id, String number, String name, Object parent) {
        return row("haos_adminorgdetail", "id", id, "number", number, "name", name, "parentorg", parent,
                "establishmentdate", day("2020-01-01"), "bsed", day("2020-01-01"));
    }

    private static Map<Long, DynamicObject> byId(DynamicObject... rows) {
        // Keyed by each row's id, in the order the rows are given.
        Map<Long, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getLong("id"), row);
        }
        return map;
    }

    @Test
    void anUnknownParentIsReported() {
        // The parent number NOWHERE matches no stored, imported or mid-table org.
        List<DynamicObject> rows = List.of(importRow(page, 3L, "Y", "Y", "公司", "NOWHERE"));

        InitImportData.validateAll(AdminOrgInitServiceHelper.toAdminOrgDynamicObject(rows, page, 5L), result, page);

        assertEquals(Map.of(3L, List.of("上级行政组织的值不存在，请修改。")), result);
    }

    @Test
    void requiredFieldsLeftEmptyAreReported() {
        page.add(Map.of("id", 1L));

        // A row with no name, number, type, parent or managing org gets five messages in that
        // fixed order, matched to the page entry with the same id.
        AdminOrgInitValidateServiceHelper.validateIsEmpty(byId(org(1L, null, null, null)), result, page);

        assertEquals(Map.of(1L, List.of("请按要求填写“行政组织名称”。", "请按要求填写“行政组织编码”。", "请按要求填写“行政组织类型”。",
                "请按要求填写“上级行政组织编码”。", "请按要求填写“组织体系管理组织编码”。")), result);
    }

    @Test
    void anOrgOutsideTheUsersGrantIsReported() {
        save("bos_org", "id", 910L, "number", "HR2");
        DynamicObject row = org(1L, "A", "a", GROUP);
        // Org 910 exists, but the current user is not granted it.
        row.set("org", 910L);

        AdminOrgInitValidateServiceHelper.validateOrg(byId(row), result);

        assertEquals(Map.of(1L, List.of("组织体系管理组织不在权限范围内。")), result);
    }

    @Test
    void numbersMayNotRepeatInTheImportNorClashWithStoredOrPendingOrgs() {
        // E is stored with status "C" and F with status "A"; the expected messages report the
        // first as existing and the second as pending in a document.
        save("haos_adminorgdetail", "id", 50L, "number", "E", "status", "C");
        save("haos_adminorgdetail", "id", 51L, "number", "F", "status", "A");
        Map<Long, DynamicObject> rows = byId(org(1L, "D", "a", GROUP), org(2L, "D", "b", GROUP), org(3L, "E", "c", GROUP),
                org(4L, "F", "d", GROUP));

        AdminOrgInitValidateServiceHelper.validateUniqueNumber(rows, result, false);

        String repeated = "行政组织编码在导入模板中已存在，请修改。";
        // Both rows numbered D are flagged as repeated in the import, not only the second.
        assertEquals(Map.of(1L, List.of(repeated), 2L, List.of(repeated), 3L, List.of("行政组织编码已存在，请修改。"),
                4L, List.of("行政组织编码已存在在途单据中，请修改。")), result);
        // versions of one org share their number
        Map<Long, List<String>> versions = new HashMap<>();
        // Two rows with the same number and name count as versions of one org and pass.
        AdminOrgInitValidateServiceHelper.validateVersionUniqueNumber(byId(org(1L, "D", "a", GROUP), org(2L, "D", "a", GROUP)), versions, false);
        assertEquals(Map.of(), versions);
        // a stored "1" is not "001", so the business unit numbered "001" is checked
        save("haos_adminorgdetail", "id", 52L, "number", "1", "status", "C");
        // Business unit 001 is marked with isbizorg and placed in the platform org structure.
        save("bos_org", "id", 520L, "number", "001", "name", "Unit", "isbizorg", true);
        save("bos_org_structure", "org", 520L);
        Map<Long, List<String>> unit = new HashMap<>();
        AdminOrgInitValidateServiceHelper.validateUniqueNumber(byId(org(5L, "001", "e", GROUP)), unit, false);
        assertEquals(Map.of(5L, List.of("该编码在“基础服务云-企业建模-业务单元”下已存在，请调整HR行政组织的编码或业务单元的编码。")), unit);
    }

    @Test
    void aNameMayNotRepeatUnderOneParentNorHoldTheSeparator() {
        save("haos_adminorgdetail", "id", 60L, "number", "P", "name", "Parent", "iscurrentversion", true, "enable", "1");
        save("haos_adminorgdetail", "id", 61L, "number", "O0", "name", "Ops", "parentorg", 60L, "iscurrentversion", true, "enable", "1");
        // Under parent 60, rows 1 and 2 repeat "Sales", row 3 repeats the stored current child
        // "Ops", row 4 is "Sales" under another parent and passes, and row 5 holds "/".
        Map<Long, DynamicObject> rows = byId(org(1L, "S1", "Sales", 60L), org(2L, "S2", "Sales", 60L), org(3L, "O1", "Ops", 60L),
                org(4L, "S3", "Sales", GROUP), org(5L, "AB", "A/B", 60L));

        AdminOrgInitValidateServiceHelper.validateName(rows, result);

        String repeated = "在同一上级部门，行政组织名称，导入模板中已存在，请修改。";
        assertEquals(Map.of(1L, List.of(repeated), 2L, List.of(repeated), 3L, List.of("“Parent”下已存在行政组织“Ops”，请修改。"),
                5L, List.of("行政组织名称不允许有特殊的分隔符（/）,请修改。")), result);
    }

    @Test
    void aNameAndParentOfAPlatformOrgWhoseIdAnAdminOrgHoldsIsReported() {
        save("bos_org", "id", 500L, "number", "S9", "name", "Sales");
        save("bos_org", "id", 501L, "number", "G", "name", "Group");
        save("bos_orgview", "id", 1L, "number", "01");
        // The platform org Sales (S9) sits unfrozen under Group in view 01, and admin org 500
        // shares its id.
        save("bos_adminorg_structure", "id", 502L, "org", 500L, "parent", 501L, "view", 1L, "isfreeze", false);
        save("haos_adminorgdetail", "id", 500L, "number", "OLD", "name", "Old");

        AdminOrgInitValidateServiceHelper.validateName(byId(org(1L, "S9", "Sales", GROUP)), result);

        // The message joins the admin org's number, its name and "ID".
        assertEquals(Map.of(1L, List.of("“Sales”与“OLDOldID”重复，请修改组织编码和组织名称。")), result);
    }

    @Test
    void dateRules() {
        DynamicObject future = org(1L, "A", "a", GROUP);
        // A future establishment date is rejected, and a disable date equal to the founding day
        // must be later.
        future.set("establishmentdate", day("2999-01-01"));
        DynamicObject disabledOnFounding = org(2L, "B", "b", GROUP);
        disabledOnFounding.set("enable", "0");
        disabledOnFounding.set("disabledate", day("2020-01-01"));
        AdminOrgInitValidateServiceHelper.validateDate(byId(future, disabledOnFounding), result);
        assertEquals(Map.of(1L, List.of("成立日期必须早于或等于当前日期，请修改。"), 2L, List.of("停用日期必须晚于成立日期，请修改。")), result);

        result.clear();
        DynamicObject beforeFounding = org(3L, "C", "c", GROUP);
        beforeFounding.set("bsed", day("2019-06-01"));
        DynamicObject otherFounding = org(4L, "C", "c", GROUP);
        otherFounding.set("establishmentdate", day("2019-01-01"));
        DynamicObject afterDisable = org(5L, "E", "e", GROUP);
        afterDisable.set("enable", "0");
        afterDisable.set("disabledate", day("2020-06-01"));
        afterDisable.set("bsed", day("2021-01-01"));
        Map<Long, DynamicObject> rows = byId(beforeFounding, otherFounding, afterDisable);
        // This overload also compares rows of one number: rows 3 and 4 share number C but are
        // founded on different days, so both are flagged; row 3 also takes effect before its
        // founding and row 5 after its disable date.
        AdminOrgInitValidateServiceHelper.validateDate(rows, result, new ArrayList<>(rows.values()));
        String sameFounding = "相同组织编码的成立日期必须一致。";
        assertEquals(Map.of(3L, List.of(sameFounding, "成立日期必须早于等于生效日期，请修改。"), 4L, List.of(sameFounding),
                5L, List.of("停用日期必须大于等于生效日期，请修改。")), result);
    }

    @Test
    void aGroupOrCompanyNeedsAParentOfAFittingType() {
        // Type 12 is the company type, as in the other tests; 11 is the type the first message
        // reports as a group.
        save("haos_adminorgdetail", "id", 70L, "number", "CO", "adminorgtype", 12L, "datastatus", "1");
        save("haos_adminorgdetail", "id", 71L, "number", "DP", "adminorgtype", 13L, "datastatus", "1");
        DynamicObject groupUnderCompany = org(1L, "A", "a", 70L);
        groupUnderCompany.set("adminorgtype", 11L);
        DynamicObject companyUnderDept = org(2L, "B", "b", 71L);
        companyUnderDept.set("adminorgtype", 12L);
        DynamicObject deptUnderCompany = org(3L, "C", "c", 70L);
        deptUnderCompany.set("adminorgtype", 13L);

        AdminOrgInitValidateServiceHelper.validateLevel4Model(byId(groupUnderCompany, companyUnderDept, deptUnderCompany), result);

        // A department under a company passes, so row 3 has no entry.
        assertEquals(Map.of(1L, List.of("行政组织类型为“集团”的上级行政组织类型只能为“集团/区域”， 请修改。"),
                2L, List.of("行政组织类型为“公司”的上级行政组织类型只能为“集团/区域/公司”， 请修改。")), result);
    }

    @Test
    void aParentsErrorsPassDownEveryLevelOfTheImport() {
        DynamicObject a = org(1L, "A", "a", GROUP);
        DynamicObject b = org(2L, "B", "b", a);
        DynamicObject own = org(4L, "D", "d", a);
        // Row 1 (A) already carries an error and row 4 its own.
        result.put(1L, new ArrayList<>(List.of("e")));
        result.put(4L, new ArrayList<>(List.of("own")));

        AdminOrgInitValidateServiceHelper.validateParentOrgInfo(byId(a, b, org(3L, "C", "c", b), own), result);

        String fromA = "上级行政组织“A”有错误信息，请重新检查。";
        // A's message reaches B and, through B, C two levels down; D keeps its own message before
        // A's, and A keeps only its own.
        assertEquals(Map.of(1L, List.of("e"), 2L, List.of(fromA), 3L, List.of(fromA), 4L, List.of("own", fromA)), result);
    }

    @Test
    void theHistoryModelChecksTheVersionsOfEachNumber() {
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        // Keys 10 and 20 differ from the row ids; both versions share number A and the same bsed.
        rows.put(10L, org(1L, "A", "a", GROUP));
        rows.put(20L, org(2L, "A", "a", GROUP));
        result.put(20L, new ArrayList<>(List.of("own")));

        AdminOrgInitValidateServiceHelper.validateHisBo(result, rows);

        // Only the second version, key 20, gets the message, appended after its existing one.
        assertEquals(Map.of(20L, List.of("own", "Two versions of the business object start on the same day.")), result);
    }
}
