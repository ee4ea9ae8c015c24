/*
 * Runs the org-change sync, which tells four apps (hsas, hspm, pmd, wtp) about orgs whose company
 * changed, and checks the log it writes. The log has one row per company and app, with synstatus 1
 * on success or 2 on failure and the org ids joined by commas. Changes are grouped by the current
 * version's company, so a past version id maps to its business object. retryByLog calls the app of
 * a log row again and updates that same row. Receiver answers for all four services, and setUp
 * clears the plugin and service registries before registering fresh receivers.
 */
package kd.hr.haos.business.util;

import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.odc.haos.ISyncOrgChangeExtendService;

class SynOrgChangeToOtherDomainUtilTest {
    private static final Date DATE = Date.valueOf("2024-03-01");

    /** Stand-in of the four receiving services: company 20 is refused, by answer or by a long error. */
    public static class Receiver {
        /**
         * "ok" accepts company 20, "throw" raises an error of 1200 characters, and any other value
         * refuses it with a message; other companies are always accepted.
         */
        private final String onCompany20;

        public Receiver(String onCompany20) {
            this.onCompany20 = onCompany20;
        }

        /**
         * Delegates so that one class answers both method names the services use.
         */
        public Map<String, Object> companyChangeSync(Set<Long> orgs, Long company, java.util.Date date) {
            return modifyCompanyBoId(orgs, company, date);
        }

        public Map<String, Object> modifyCompanyBoId(Set<Long> orgs, Long company, java.util.Date date) {
            if (company != 20L || "ok".equals(onCompany20)) {
                return Map.of("isSuccess", true);
            }
            if ("throw".equals(onCompany20)) {
                throw new IllegalStateException("x".repeat(1200));
            }
            // isSuccess is the string "false" here, not a Boolean.
            return Map.of("isSuccess", "false", "errorMsg", "refused");
        }
    }

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        PluginProxy.clear();
        DispatchServiceHelper.clear();
        receivers("refuse", "ok");
        for (long company : new long[] {10, 20, 30}) {
            save("haos_adminorgdetail", "id", company, "boid", company, "iscurrentversion", true);
        }
        // A past version of company 20, so a change naming 21 is logged under 20.
        save("haos_adminorgdetail", "id", 21L, "boid", 20L, "iscurrentversion", false);
    }

    @Test
    void syncsEachCompanyAndRetriesFailedCall() {
        SynOrgChangeToOtherDomainUtil.synOrgChange(List.of(change(1, 10, "1"), change(2, 10, "1"), change(3, 20, "1")));
        // Orgs 1 and 2 share company 10 and one row per app; hspm refuses company 20, which gives
        // status 2 there.
        assertEquals(List.of("10 hsas 1 1,2", "10 hspm 1 1,2", "10 pmd 1 1,2", "10 wtp 1 1,2",
            "20 hsas 1 3", "20 hspm 2 3", "20 pmd 1 3", "20 wtp 1 3"), logs());
        long failed = failedLog().getLong("id");

        receivers("ok", "ok");
        // Once both receivers accept, the retry of the failed hspm row succeeds.
        assertTrue(SynOrgChangeToOtherDomainUtil.retryByLog(SynOrgChangeToOtherDomainUtil.querySynOrgChangeLog(failed)));
        DynamicObject row = EntityStore.load("haos_synorgchangelog", failed);
        assertEquals(List.of("1", ""), List.of(row.getString("synstatus"), row.getString("errorinfo")));
        // Still 8 rows: a retry updates its own row and adds none.
        assertEquals(8, EntityStore.query("haos_synorgchangelog", null).size());
    }

    @Test
    void groupsByCompanyHonoursVetoAndCutsErrors() {
        receivers("ok", "throw");
        // The extension returns false for company 30, so org 7 gets no rows.
        PluginProxy.register("kd.sdk.odc.haos.ISyncOrgChangeExtendService",
            (ISyncOrgChangeExtendService) (orgs, company, date) -> company != 30L);
        // org 3 names company 20 by a version row; 4 and 5 did not change company, 6's company is
        // unknown, and 7's company 30 is vetoed by the extension
        SynOrgChangeToOtherDomainUtil.synOrgChange(List.of(change(1, 10, "1"), change(2, 10, "1"), change(3, 21, "1"),
            change(4, 10, "0"), change(5, 10, ""), change(6, 99, "1"), change(7, 30, "1")));
        assertEquals(List.of("10 hsas 1 1,2", "10 hspm 1 1,2", "10 pmd 1 1,2", "10 wtp 1 1,2",
            "20 hsas 1 3", "20 hspm 1 3", "20 pmd 1 3", "20 wtp 2 3"), logs());
        String error = failedLog().getString("errorinfo");
        // The 1200-character error plus its trace prefix is cut to 1000 characters, keeping the
        // start.
        assertEquals(1000, error.length());
        assertTrue(error.startsWith("traceId:") && error.endsWith("xxx"));
    }

    @Test
    void failedRetryUpdatesItsRow() {
        SynOrgChangeToOtherDomainUtil.synOrgChange(List.of(change(3, 20, "1")));
        DynamicObject failed = failedLog();
        // With no service registered the retry call fails, and the stored error contains "not
        // available".
        DispatchServiceHelper.clear();
        assertFalse(SynOrgChangeToOtherDomainUtil.retryByLog(failed));
        DynamicObject row = EntityStore.load("haos_synorgchangelog", failed.getLong("id"));
        assertEquals("2", row.getString("synstatus"));
        assertTrue(row.getString("errorinfo").startsWith("traceId:") && row.getString("errorinfo").contains("not available"));
        // One company times four apps: the failed retry wrote no new row.
        assertEquals(4, EntityStore.query("haos_synorgchangelog", null).size());
    }

    /** hspm answers as told for company 20, wtp as told too; the other two accept everything. */
    private static void receivers(String hspm, String wtp) {
        DispatchServiceHelper.register("hr", "hspm", "IHSPMCompanyChangeService", new Receiver(hspm));
        DispatchServiceHelper.register("wtc", "wtp", "IPersonAttFileService", new Receiver(wtp));
        DispatchServiceHelper.register("swc", "hsas", "IPersonService", new Receiver("ok"));
        DispatchServiceHelper.register("opmc", "pmd", "IOPMCCompanyChangeService", new Receiver("ok"));
    }

    /** An org row as the org-change operation hands it over. */
    private static DynamicObject change(long org, long company, String changeType) {
        DynamicObject row = new DynamicObject(null);
        row.set("adminorgboid", org);
        row.set("belongcompany.id", company);
        // "1" marks a company change; the test expects "0" and blank to be skipped.
        row.set("companychangetype", changeType);
        row.set("bsed", DATE);
        return row;
    }

    /** The first log row whose sync failed. */
    private static DynamicObject failedLog() {
        return EntityStore.query("haos_synorgchangelog", null).stream()
            .filter(row -> "2".equals(row.getString("synstatus"))).findFirst().get();
    }

    private static List<String> logs() {
        // Sorted so that the expected lists do not depend on the order in which the rows were
        // written.
        return EntityStore.query("haos_synorgchangelog", null).stream().map(row -> row.getLong("company.id") + " "
            + row.getString("appnumber") + " " + row.getString("synstatus") + " " + row.getString("adminorgtext"))
            .sorted().collect(Collectors.toList());
    }
}
