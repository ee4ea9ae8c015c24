/*
 * The example: it does the host's part and no more. It seeds a small admin-org tree into the
 * stand-in store (a root, a company and a department, with their platform orgs in view 01), runs
 * AdminOrgSyncBosOrgMultiLangTask as the scheduler does, initializes two new departments under the
 * company with AdminOrgInitOpService.saveNew, asks OrgBatchBillHelper.getOrgLongName for the seeded
 * department, and prints what came back.
 */
package kd.hr.haos.example;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.adminorg.AdminOrgInitOpService;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.haos.business.task.AdminOrgSyncBosOrgMultiLangTask;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;

/**
 * main runs seed first, because every later step reads the rows it stores. seed writes each org
 * into five entities through save, which copies alternating name and value arguments onto a new
 * row. An org's level is the number of "!"-separated parts in its structlongnumber, so "S1!S2"
 * gives 2. The departments passed to saveNew carry only number, name, parent, type, index, enable
 * and dates. They have no id and no struct or sort-code rows.
 */
public class HaosExample {
    private static final Date ESTABLISHED = Date.from(LocalDate.of(2020, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());

    public static void main(String[] args) {
        seed();
        new AdminOrgSyncBosOrgMultiLangTask().execute(RequestContext.get(), new HashMap<>());
        for (long id = 1; id <= 3; id++) {
            DynamicObject org = EntityStore.load("bos_org", id);
            // The platform root is not synced, so org 1 keeps its old name.
            System.out.println("Platform org " + id + " after the task: " + org.getString("name") + " (" + org.getString("description") + ")");
        }

        DynamicObject company = EntityStore.load("haos_adminorgdetail", 2L);
        HisResponse<BatchVersionChangeRespData> response = AdminOrgInitOpService.getInstance().saveNew(
            new DynamicObject[] {department("D02", "Sales", 2, company), department("D03", "Finance", 3, company)}, null, 1L);
        System.out.println("saveNew event id: " + response.getData().getEventId());
        for (DynamicObject org : EntityStore.query("haos_adminorgdetail", new QFilter[] {
            new QFilter("number", "in", new String[] {"D02", "D03"}), new QFilter("iscurrentversion", "=", "1")})) {
            System.out.println("Initialized " + org.getString("number") + " " + org.getString("name") + ": structlongnumber "
                + org.getString("structlongnumber") + ", level " + org.getString("level") + ", sortcode " + org.getString("sortcode"));
        }

        System.out.println("Long name of the seeded department: " + OrgBatchBillHelper.getOrgLongName(3L, null, null));
    }

    /** Root 1, company 2 under it, department 3 under the company; current, initialized versions. */
    private static void seed() {
        save("haos_odcconfigparam", "number", "OrgInitPageSIze", "value", "2");
        save("bos_orgview", "id", 1L, "number", "01");
        save("haos_adminorgtypestd", "id", 1010L, "number", "1010");
        save("haos_adminorgtypestd", "id", 1020L, "number", "1020");
        save("haos_adminorgtypestd", "id", 1040L, "number", "1040");
        save("haos_adminorgtype", "id", 11L, "number", "G", "name", "Group", "enable", "1", "adminorgtypestd", 1010L);
        save("haos_adminorgtype", "id", 12L, "number", "C", "name", "Company", "enable", "1", "adminorgtypestd", 1020L);
        save("haos_adminorgtype", "id", 14L, "number", "D", "name", "Department", "enable", "1", "adminorgtypestd", 1040L);
        org(1L, 0L, 11L, "R01", "Root", "S1", "S1", "00001");
        org(2L, 1L, 12L, "C01", "Company", "S2", "S1!S2", "00001!00001");
        org(3L, 2L, 14L, "D01", "Department", "S3", "S1!S2!S3", "00001!00001!00001");
    }

    private static void org(long id, long parent, long type, String number, String name, String structNumber,
        String structLongNumber, String sortCode) {
        int level = structLongNumber.split("!").length;
        save("haos_adminorgdetail", "id", id, "boid", id, "number", number, "name", name, "description", name + " (admin org)",
            "parentorg", parent, "adminorgtype", type, "iscurrentversion", true, "datastatus", "1", "initstatus", "2",
            "enable", "1", "status", "C", "structnumber", structNumber, "index", 1, "establishmentdate", ESTABLISHED,
            "bsed", ESTABLISHED, "belongcompany", id == 1L ? 0L : 2L);
        save("haos_adminorgstruct", "boid", id, "adminorg", id, "parentorg", parent, "structproject", 1010L,
            "structlongnumber", structLongNumber, "level", level, "iscurrentversion", true, "datastatus", "1", "initstatus", "2",
            "bsed", ESTABLISHED);
        save("haos_orgsortcode", "boid", id, "adminorg", id, "sortcode", sortCode, "iscurrentversion", true, "datastatus", "1",
            "bsed", ESTABLISHED);
        save("bos_org", "id", id, "number", number, "name", "old " + name);
        save("bos_adminorg_structure", "org", id, "parent", parent, "view", 1L);
    }

    /** A new department under the company, with its sort index, as the import gives it to saveNew. */
    private static DynamicObject department(String number, String name, int index, DynamicObject company) {
        DynamicObject row = EntityStore.newObject("haos_adminorgdetail");
        row.set("number", number);
        row.set("name", name);
        row.set("parentorg", company);
        row.set("adminorgtype", EntityStore.load("haos_adminorgtype", 14L));
        row.set("index", index);
        row.set("enable", "1");
        row.set("establishmentdate", ESTABLISHED);
        row.set("bsed", ESTABLISHED);
        return row;
    }

    private static void save(String entity, Object... namesAndValues) {
        DynamicObject row = EntityStore.newObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        EntityStore.save(entity, row);
    }
}
