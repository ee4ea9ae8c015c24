/*
 * Test data of an admin-org import: an existing group org with past versions and history, the org
 * types, an HR org the current user may use, the mid-table service of another app, import rows, and
 * every validator run over one result map as an import runs them.
 */
package kd.hr.haos.business.servicehelper;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.row;
import static kd.hr.haos.business.TestRows.save;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class InitImportData {

    static final long GROUP = 100L;

    static final long HR_ORG = 900L;

    private InitImportData() {
    }

    /**
     * Types 11 group, 12 company, 13 department; group org G (id 100) with two past versions and
     * one past row each of structure, sort code and team structure; HR org 900 granted to user 7.
     */
    static void seed() {
        EntityStore.clear();
        save("haos_adminorgtype", "id", 11L, "name", "集团", "enable", "1", "adminorgtypestd", 1010L);
        save("haos_adminorgtype", "id", 12L, "name", "公司", "enable", "1", "adminorgtypestd", 1020L);
        save("haos_adminorgtype", "id", 13L, "name", "部门", "enable", "1", "adminorgtypestd", 1040L);
        save("haos_adminorgdetail", "id", GROUP, "boid", GROUP, "number", "G", "name", "Group", "adminorgtype", 11L,
                "iscurrentversion", true, "datastatus", "1", "enable", "1", "status", "C", "bsed", day("2018-01-01"));
        save("haos_adminorgdetail", "id", 101L, "boid", GROUP, "number", "G", "iscurrentversion", false,
                "datastatus", "2", "bsed", day("2015-01-01"), "bsled", day("2017-12-31"));
        save("haos_adminorgdetail", "id", 102L, "boid", GROUP, "number", "G", "iscurrentversion", false,
                "datastatus", "1", "bsed", day("2018-01-01"), "bsled", day("2999-12-31"));
        save("haos_adminorgstruct", "id", 201L, "adminorg", GROUP, "structproject", 1010L, "iscurrentversion", false, "datastatus", "1");
        save("haos_orgsortcode", "id", 301L, "adminorg", GROUP, "iscurrentversion", false, "datastatus", "1");
        save("haos_adminorgstructure", "id", 401L, "orgteam", GROUP, "structproject", 1010L, "otclassify", 1010L,
                "iscurrentversion", false, "datastatus", "1");
        save("bos_org", "id", HR_ORG, "number", "HR", "name", "HR");
        save("bos_orgview", "id", 21L, "number", "21");
        save("bos_org_structure", "id", 901L, "org", HR_ORG, "view", 21L, "enable", "1");
        RequestContext.get().setCurrUserId(7L);
        PermissionServiceHelper.grant(7L, new HasPermOrgResult(false, List.of(HR_ORG)));
    }

    /** Registers the init mid-table service of another app, holding the given rows. */
    public static void midTable(DynamicObject... rows) {
        DispatchServiceHelper.register("hrmp", "hric", "IInitMidTableService", new MidTable(List.of(rows)));
    }

    /** An import row (type by name, HR org 900) and its page values (parent by number) in pageValues. */
    static DynamicObject importRow(List<Map<String, Object>> pageValues, long id, String number, String name,
                                   String type, String parentNumber) {
        Date established = day("2020-01-01");
        Map<String, Object> page = new HashMap<>();
        page.put("id", id);
        page.put("number", number);
        page.put("bsed", established);
        page.put("adminorgtype", type);
        page.put("parentorg", parentNumber);
        pageValues.add(page);
        return row("haos_adminorgdetail", "id", id, "number", number, "name", name, "org", HR_ORG,
                "adminorgtype", row("haos_adminorgtype", "name", type), "establishmentdate", established, "bsed", established);
    }


    /** Runs every validator over one shared result map, as an import runs them. */
    public static void validateAll(Map<Long, DynamicObject> rows, Map<Long, List<String>> result,
                                   List<Map<String, Object>> page) {
        AdminOrgInitValidateServiceHelper.validateIsEmpty(rows, result, page);
        AdminOrgInitValidateServiceHelper.validateUniqueNumber(rows, result, false);
        AdminOrgInitValidateServiceHelper.validateVersionUniqueNumber(rows, result, false);
        AdminOrgInitValidateServiceHelper.validateName(rows, result);
        AdminOrgInitValidateServiceHelper.validateNameNew(rows, result);
        AdminOrgInitValidateServiceHelper.validateLength(rows, result);
        AdminOrgInitValidateServiceHelper.validateParentOrg(rows, result);
        AdminOrgInitValidateServiceHelper.validateDate(rows, result);
        AdminOrgInitValidateServiceHelper.validateDate(rows, result, new ArrayList<>(rows.values()));
        AdminOrgInitValidateServiceHelper.validateLevel4Model(rows, result);
        AdminOrgInitValidateServiceHelper.validateAdminorgType(rows, result, false);
        AdminOrgInitValidateServiceHelper.validateDataEffective(rows, result);
        AdminOrgInitValidateServiceHelper.validateDatabaseEnable(rows, result, page);
        AdminOrgInitValidateServiceHelper.validateDatabaseUseRange(rows, result);
        AdminOrgInitValidateServiceHelper.validateOrg(rows, result);
        AdminOrgInitValidateServiceHelper.validateParentOrgInfo(rows, result);
        AdminOrgInitValidateServiceHelper.validateHisBo(result, rows);
    }

    /** The mid-table service: its rows whose number is asked for. */
    public static class MidTable {
        private final List<DynamicObject> rows;

        MidTable(List<DynamicObject> rows) {
            this.rows = rows;
        }

        public Map<String, Object> getBizDOBySpecifyConditions(Long batchNumber, Map<String, List<String>> conditions) {
            return Map.of("data", rows.stream().filter(row -> conditions.get("number").contains(row.getString("number")))
                    .collect(Collectors.toList()));
        }
    }
}
