/*
 * Checks the write operations of OrgStaffBaseService on the use-org, duty-org and multi-dimension
 * detail entities: temporary saves and their deletion, enable and disable, and change. Every test
 * starts from an empty EntityStore with user 7 as the current user, granted all orgs. Rows for
 * staff 100 come from row, are stored by seed and are handed over in StaffHisParamBOs built by
 * param. Results are read back from the store, mostly as the "datastatus/enable" string of stored.
 */
package kd.hr.haos.business.service.staff.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.TestRows;
import kd.hr.haos.business.service.staff.bean.StaffHisParamBO;

class OrgStaffBaseServiceTest {

    private static final String USE = "haos_useorgdetail";
    private static final String DUTY = "haos_dutyorgdetail";
    private static final String MUL = "haos_muldimendetail";
    private static final long STAFF = 100L;
    private static final long ORG1 = 11L;
    private static final long ORG2 = 12L;

    private final OrgStaffBaseService service = new OrgStaffBaseService();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        RequestContext.get().setCurrUserId(7L);
        // A grant of true with an empty org list lets the user act on rows of every org, as the
        // last test shows when ORG2 rows are deleted under it.
        PermissionServiceHelper.grant(7L, new HasPermOrgResult(true, List.of()));
    }

    @Test
    void saveTempThenDeleteTempLeavesNothing() {
        StaffHisParamBO param = param(USE, row(USE, 0, "useorg", ORG1, null), row(USE, 0, "useorg", ORG2, null));
        service.saveTemp(List.of(param));
        // saveTemp stores both rows as temporary (datastatus "0") and links them to staff 100.
        assertEquals(List.of("0/100", "0/100"), EntityStore.query(USE, null).stream()
                .map(dyn -> dyn.getString("datastatus") + "/" + dyn.getLong("staff.id")).collect(Collectors.toList()));

        service.deleteTemp(List.of(param));
        assertTrue(EntityStore.query(USE, null).isEmpty());
    }

    @Test
    void enableAndDisableMakeRowsEffectingWhichDeleteTempThenSpares() {
        // Row 1 starts temporary; enable makes it effecting and enabled, disable keeps it
        // effecting but sets enable "0", and deleteTemp then leaves it alone since it is no longer
        // temporary.
        DynamicObject dyn = seed(row(USE, 1, "useorg", ORG1, "0"));
        service.enable(List.of(param(USE, dyn)));
        assertEquals("1/1", stored(USE, 1L));
        service.disable(List.of(param(USE, dyn)));
        assertEquals("1/0", stored(USE, 1L));
        service.deleteTemp(List.of(param(USE, dyn)));
        assertEquals("1/0", stored(USE, 1L));
    }

    @Test
    void changeSortsRowsIntoNewChangedDeletedAndOrgVersionOnly() {
        // Rows 1 and 3 are passed in edited, row 2 is stored but left out, row 4 is left out but
        // listed as unchanged, row 5 belongs to staff 200, and the added row has no id and a null
        // enable.
        DynamicObject changed = seed(row(USE, 1, "useorg", ORG1, "0"));
        seed(row(USE, 2, "useorg", ORG1, "1"));
        DynamicObject orgVersionOnly = seed(row(USE, 3, "useorg", ORG2, "0"));
        seed(row(USE, 4, "useorg", ORG2, "1"));
        DynamicObject otherStaff = row(USE, 5, "useorg", ORG1, "1");
        otherStaff.set("staff", 200L);
        seed(otherStaff);
        changed.set("staffnum", 7);
        orgVersionOnly.set("staffnum", 5);
        DynamicObject added = row(USE, 0, "useorg", ORG2, null);
        added.set("enable", null);

        StaffHisParamBO param = param(USE, changed, orgVersionOnly, added);
        param.setNoChangeIdList(List.of(4L));
        param.setOnlyOrgVersionChangeList(List.of(3L));
        service.change(List.of(param));

        Map<Long, DynamicObject> rows = EntityStore.query(USE, null).stream()
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), Function.identity()));
        // Row 2 is gone because it was neither passed nor listed as unchanged; row 5 survives as
        // it belongs to another staff.
        assertEquals(Set.of(1L, 3L, 4L, 5L, added.getLong("id")), rows.keySet());
        assertEquals("1/1", stored(USE, 1L));
        assertEquals(7, rows.get(1L).getInt("staffnum"));
        // A row listed as only an org-version change keeps datastatus "0", yet its new staffnum of
        // 5 is saved.
        assertEquals("0/1", stored(USE, 3L));
        assertEquals(5, rows.get(3L).getInt("staffnum"));
        assertEquals("1/1", stored(USE, 4L));
        // The added row receives an id and is saved effecting and enabled although its enable was
        // null.
        assertEquals("1/1", stored(USE, added.getLong("id")));
    }

    @Test
    void changeDeletesOnlyRowsOfPermittedOrgs() {
        // Each entity gets an effecting row for ORG1 and one for ORG2; the duty-org entity keys
        // its org by dutyorg instead of useorg.
        for (String[] entity : new String[][]{{USE, "useorg"}, {DUTY, "dutyorg"}, {MUL, "useorg"}}) {
            seed(row(entity[0], 0, entity[1], ORG1, "1"));
            seed(row(entity[0], 0, entity[1], ORG2, "1"));
        }
        // Params with no rows make change treat every stored row of staff 100 as removed.
        List<StaffHisParamBO> leaveAllOut = Arrays.asList(param(USE), param(DUTY), param(MUL));
        // a null row list leaves all out too
        leaveAllOut.get(2).setDyns(null);
        // With a grant limited to ORG1, only ORG1 rows are deleted, in all three entities.
        PermissionServiceHelper.grant(7L, new HasPermOrgResult(false, List.of(ORG1)));
        service.change(leaveAllOut);
        assertEquals(List.of(ORG2), orgs(USE, "useorg"));
        assertEquals(List.of(ORG2), orgs(DUTY, "dutyorg"));
        assertEquals(List.of(ORG2), orgs(MUL, "useorg"));

        PermissionServiceHelper.grant(7L, new HasPermOrgResult(true, List.of()));
        service.change(leaveAllOut);
        assertEquals(List.of(), orgs(USE, "useorg"));
    }

    private static DynamicObject row(String entity, long id, String orgField, long org, String status) {
        DynamicObject dyn = TestRows.row(entity, "staff", STAFF, orgField, org, "datastatus", status, "enable", "1");
        // An id of 0 means none is set, so it is assigned when the row is saved.
        if (id != 0L) {
            dyn.set("id", id);
        }
        return dyn;
    }

    private static DynamicObject seed(DynamicObject dyn) {
        EntityStore.save(dyn.getDataEntityType().getName(), dyn);
        return dyn;
    }

    private static StaffHisParamBO param(String entity, DynamicObject... dyns) {
        StaffHisParamBO param = new StaffHisParamBO();
        param.setEntityName(entity);
        param.setStaffId(STAFF);
        param.setDyns(Arrays.asList(dyns));
        return param;
    }

    /** datastatus/enable of the stored row */
    private static String stored(String entity, long id) {
        DynamicObject dyn = EntityStore.load(entity, id);
        return dyn.getString("datastatus") + "/" + dyn.getString("enable");
    }

    private static List<Long> orgs(String entity, String orgField) {
        return EntityStore.query(entity, null).stream().map(dyn -> dyn.getLong(orgField + ".id"))
                .collect(Collectors.toList());
    }
}
