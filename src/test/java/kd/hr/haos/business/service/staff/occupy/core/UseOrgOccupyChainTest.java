/*
 * Checks UseOrgOccupyChain against use-org detail rows in the EntityStore. setUp clears the store
 * and seeds the 2026 and 2025 staff plans and two named admin orgs. Each test stores detail rows,
 * builds params dated 2026-06-01 and runs the chain through run. Results are read as comma-joined
 * 0/1 flags whose positions match the params passed in.
 */
package kd.hr.haos.business.service.staff.occupy.core;

import static kd.hr.haos.business.TestRows.day;
import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;

class UseOrgOccupyChainTest {

    private static final long PLAN_2026 = 1L;
    private static final long PLAN_2025 = 2L;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        plan(PLAN_2026, 2026);
        plan(PLAN_2025, 2025);
        org(1001L, "Sales");
        org(1002L, "R&D");
    }

    @Test
    void paramsOfOneOrgShareItsRemainingHeadcount() {
        // Sales has 3 places with 1 used, so 2 are free; R&D has 1 free.
        detail(PLAN_2026, 1001L, "1", "1", "1", 3, 1);
        detail(PLAN_2026, 1002L, "1", "1", "1", 1, 0);

        // The three Sales params draw on the same 2 free places: the first and third take them and
        // the fourth is short, while the R&D param fits its own free place.
        List<StaffQueryOutParam> out = run(null, param(1001L, null), param(1002L, null), param(1001L, null),
                param(1001L, null));

        assertEquals("0,0,0,1", flags(out, StaffQueryOutParam::isStaffShort));
        assertEquals("“Sales”编制不足（空余直属编制：0）。", out.get(3).getReason());
    }

    @Test
    void specialRuleStrategyFourAndMissingRecordsAreNotChecked() {
        // Sales is full (1 of 1 used); R&D under strategy "4" is over its headcount with 5 used of
        // 0, yet is expected not to be short.
        detail(PLAN_2026, 1001L, "1", "1", "1", 1, 1);
        detail(PLAN_2026, 1002L, "1", "1", "4", 0, 5);
        // not effecting, disabled, other year: no record for 2026
        detail(PLAN_2026, 1003L, "0", "1", "1", 0, 0);
        detail(PLAN_2026, 1004L, "1", "0", "1", 0, 0);
        detail(PLAN_2025, 1005L, "1", "1", "1", 0, 0);

        // Only "SR1" is a listed serial number, so the SR1 param is special and spared while the
        // SR2 param on the same full org is short; orgs 1003 to 1006 have no usable 2026 record.
        List<StaffQueryOutParam> out = run(Arrays.asList("SR1"), param(1001L, "SR1"), param(1001L, "SR2"),
                param(1002L, null), param(1003L, null), param(1004L, null), param(1005L, null), param(1006L, null));

        assertEquals("1,0,0,0,0,0,0", flags(out, StaffQueryOutParam::isSpecialRule));
        assertEquals("0,1,0,0,0,0,0", flags(out, StaffQueryOutParam::isStaffShort));
    }

    private static List<StaffQueryOutParam> run(List<String> serialNumbers, StaffQueryInParam... params) {
        UseOrgOccupyChain chain = new UseOrgOccupyChain(List.of(params));
        chain.setSerialNumbers(serialNumbers);
        return chain.occupyCalcAll();
    }

    private static String flags(List<StaffQueryOutParam> out, java.util.function.Predicate<StaffQueryOutParam> flag) {
        return out.stream().map(o -> flag.test(o) ? "1" : "0").collect(Collectors.joining(","));
    }

    private static StaffQueryInParam param(long orgTeamId, String serialNumber) {
        StaffQueryInParam param = new StaffQueryInParam();
        param.setOrgTeamId(orgTeamId);
        param.setEffDate(day("2026-06-01"));
        // The key is stored even when null, as for params without a special rule.
        param.getOther().put("specialRuleSerialKey", serialNumber);
        return param;
    }

    private static void plan(long id, int year) {
        save("haos_staff", "id", id, "year", year);
    }

    private static void org(long id, String name) {
        save("haos_adminorgdetail", "id", id, "name", name);
    }

    /**
     * staffNum is the headcount and used the places already taken.
     */
    private static void detail(long plan, long org, String status, String enable, String strategy, int staffNum,
                               int used) {
        save("haos_useorgdetail", "staff", plan, "useorg", org, "datastatus", status, "enable", enable,
                "controlstrategy", strategy, "staffnum", staffNum, "usestaffnum", used);
    }
}
