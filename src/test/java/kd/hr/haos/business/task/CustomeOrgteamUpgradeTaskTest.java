/*
 * Runs the custom org-team upgrade task and checks that a team whose org is 0 gets the org of the
 * structure project named by its structure row of the same classify. It also checks that the task
 * then disables its two schedule jobs. The schedule manager is shared and is cleared before each
 * test. The second test seeds more than one batch to show that a batch which updates nothing does
 * not end the run.
 */
package kd.hr.haos.business.task;

import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;

class CustomeOrgteamUpgradeTaskTest {
    private static final ScheduleManager SCHEDULE = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
    private long project;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        SCHEDULE.clear();
        // A project with org 7: each team that matches ends with org 7.
        project = save("haos_structure", "org", 7L).getLong("id");
    }

    @Test
    void fillsOrgFromStructureProjectAndDisablesJob() {
        long team = team(30L, 0L);
        save("haos_customotstruct", "orgteamhisid", team, "otclassify", 30L, "structproject", project);
        // structure entries whose project has no org, or is missing, match nothing
        long noOrg = team(30L, 0L);
        save("haos_customotstruct", "orgteamhisid", noOrg, "otclassify", 30L,
            "structproject", save("haos_structure").getLong("id"));
        long noProject = team(30L, 0L);
        save("haos_customotstruct", "orgteamhisid", noProject, "otclassify", 30L, "structproject", 999L);
        run();
        // Only the first team matches; a project without an org, or a project id that is not
        // stored, leaves org 0.
        assertEquals(List.of(7L, 0L, 0L), List.of(org(team), org(noOrg), org(noProject)));
        assertTrue(SCHEDULE.isDisabled("4HND=JJ34NQX") && SCHEDULE.isDisabled("4HNDC=IFT3OT"));
    }

    @Test
    void unmatchedRowsDoNotStopTheNextBatch() {
        // a first batch of 500 that updates nothing: 499 teams without structure, and one whose
        // structure row is of another classify
        for (int i = 0; i < 499; i++) {
            team(30L, 0L);
        }
        // Its structure row names classify 30 while the team is 31, so the classifies must agree;
        // the test expects this team to stay at 0.
        long otherClassify = team(31L, 0L);
        save("haos_customotstruct", "orgteamhisid", otherClassify, "otclassify", 30L, "structproject", project);
        // This team already has org 8, and the test expects that org to be kept.
        long filled = team(30L, 8L);
        save("haos_customotstruct", "orgteamhisid", filled, "otclassify", 30L, "structproject", project);
        long second = team(30L, 0L);
        save("haos_customotstruct", "orgteamhisid", second, "otclassify", 30L, "structproject", project);
        run();
        assertEquals(List.of(7L, 0L, 8L), List.of(org(second), org(otherClassify), org(filled)));
        // The 499 teams without structure plus the other-classify team make up the 500 rows of the
        // first batch, and all of them keep org 0.
        assertEquals(500, EntityStore.query("haos_cusadminorgteam", new QFilter[] {new QFilter("org", "=", 0L)}).size());
    }

    private static void run() {
        new CustomeOrgteamUpgradeTask().execute(RequestContext.get(), new HashMap<>());
    }

    private static long team(long otclassify, long org) {
        return save("haos_cusadminorgteam", "otclassify", otclassify, "org", org).getLong("id");
    }

    private static long org(long team) {
        return EntityStore.load("haos_cusadminorgteam", team).getLong("org.id");
    }
}
