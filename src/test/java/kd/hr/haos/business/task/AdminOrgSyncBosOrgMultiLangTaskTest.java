/*
 * Runs the multi-language sync task over seeded admin orgs and checks which platform orgs and
 * view-01 structure rows it rewrites. setUp stores a page size of 2 and six orgs, each with a
 * platform org named "old" and one view row under parent 1. The first test expects current,
 * initialized, non-virtual orgs in view 01 to get their name, description and parent. The second
 * expects a failure on a later page to undo the pages before it.
 */
package kd.hr.haos.business.task;

import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

class AdminOrgSyncBosOrgMultiLangTaskTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // A page size of 2 splits the run into several pages, so a failure on the last page comes
        // after earlier pages have already written.
        save("haos_odcconfigparam", "number", "OrgInitPageSIze", "value", "2");
        long view01 = save("bos_orgview", "number", "01").getLong("id");
        long view02 = save("bos_orgview", "number", "02").getLong("id");
        // orgs 1 to 4 and 6 are read in pages [1,2] [3,4] [6]; 5 is virtual, 4 is in view 02 only
        org(1, 0, view01, false);
        org(2, 1, view01, false);
        org(3, 2, view01, false);
        org(4, 3, view02, false);
        org(5, 1, view01, true);
        org(6, 3, view01, false);
    }

    @Test
    void updatesPlatformOrgsAcrossPages() {
        new AdminOrgSyncBosOrgMultiLangTask().execute(RequestContext.get(), new HashMap<>());
        for (long id : new long[] {2, 3, 6}) {
            DynamicObject org = EntityStore.load("bos_org", id);
            assertEquals(List.of("n" + id, "d" + id), List.of(org.getString("name"), org.getString("description")));
        }
        assertEquals(List.of("old", "old"), List.of(EntityStore.load("bos_org", 4).getString("name"),
            EntityStore.load("bos_org", 5).getString("name")));
        // Every view row starts under parent 1, so 2 shows that org 3's own parent org was written
        // into its view-01 row.
        assertEquals(2L, view01Row(3).getLong("parent.id"));
    }

    @Test
    void failingPageRollsBackTheRun() {
        // org 6 is missing on the platform, so the last page fails and the pages before it are undone
        EntityStore.delete("bos_org", List.of(6L));
        assertThrows(RuntimeException.class,
            () -> new AdminOrgSyncBosOrgMultiLangTask().execute(RequestContext.get(), new HashMap<>()));
        assertEquals("old", EntityStore.load("bos_org", 2).getString("name"));
        // Still 1 because the run that updated org 3's page was rolled back.
        assertEquals(1L, view01Row(3).getLong("parent.id"));
    }

    /** A current, initialized admin org, its platform org and its row in an org view (parent 1 there). */
    private static void org(long id, long parent, long view, boolean virtual) {
        save("haos_adminorgdetail", "id", id, "boid", id, "name", "n" + id, "description", "d" + id, "parentorg", parent,
            "iscurrentversion", true, "initstatus", "2", "isvirtualorg", virtual);
        save("bos_org", "id", id, "name", "old");
        save("bos_adminorg_structure", "org", id, "parent", id == 1 ? 0L : 1L, "view", view);
    }

    private static DynamicObject view01Row(long org) {
        // get(0) expects one view-01 row per org and throws if there is none.
        return EntityStore.query("bos_adminorg_structure", new QFilter[] {new QFilter("org", "=", org),
            new QFilter("view.number", "=", "01")}).get(0);
    }
}
