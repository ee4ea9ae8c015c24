/*
 * Runs the staff-dimension upgrade task, which links each dimension to a flex property of the
 * haos_staffflex scheme, and checks when it disables its two jobs. setUp stores one property P2
 * whose value source is the second entity. It also stores three dimensions: one on the first
 * entity with no property, one on the second entity, and one that already points at P2. The first
 * test expects a new property only for dimension 1 and none for a combined dimension. The second
 * expects a number clash to leave dimension 1 empty, let the others proceed and keep both jobs
 * enabled.
 */
package kd.hr.haos.business.task;

import static kd.hr.haos.business.TestRows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;

class StaffDimFlexPropUpgradeTaskTest {
    private static final ScheduleManager SCHEDULE = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
    private long flex;
    private long entity1;
    private long existing;
    private long dim1;
    private long dim2;
    private long dim3;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        SCHEDULE.clear();
        flex = save("bos_flex", "formid", "haos_staffflex").getLong("id");
        entity1 = save("bos_entityobject", "number", "bd_one").getLong("id");
        long entity2 = save("bos_entityobject", "number", "bd_two").getLong("id");
        // entity2 already has a property under the scheme, which dimension 2 takes over
        existing = save("bos_flex_property", "number", "P2", "valuesource", entity2, "flexid", flex).getLong("id");
        dim1 = save("haos_staffdimension", "number", "D1", "name", "one", "basedata", entity1).getLong("id");
        dim2 = save("haos_staffdimension", "number", "D2", "name", "two", "basedata", entity2).getLong("id");
        dim3 = save("haos_staffdimension", "number", "D3", "basedata", entity1, "flexprop", existing).getLong("id");
    }

    @Test
    void givesEachDimensionAFlexPropertyAndDisablesJob() {
        long combined = save("haos_staffdimension", "number", "C1", "iscombdim", true).getLong("id");
        run();
        assertNull(EntityStore.load("haos_staffdimension", combined).getDynamicObject("flexprop"));
        DynamicObject prop = EntityStore.load("haos_staffdimension", dim1).getDynamicObject("flexprop");
        // The new property is numbered HR- plus the dimension number, takes the dimension's name
        // and basedata entity, and belongs to the scheme.
        assertEquals(List.of("HR-D1", "one", entity1, flex), List.of(prop.getString("number"), prop.getString("name"),
            prop.getLong("valuesource.id"), prop.getLong("flexid.id")));
        assertEquals(existing, EntityStore.load("haos_staffdimension", dim2).getLong("flexprop.id"));
        // Dimension 3 keeps the property it already had, although its basedata is the first
        // entity.
        assertEquals(existing, EntityStore.load("haos_staffdimension", dim3).getLong("flexprop.id"));
        // Only P2 and HR-D1 exist, so neither dimension 2 nor dimension 3 added a property.
        assertEquals(2, EntityStore.query("bos_flex_property", null).size());
        assertTrue(SCHEDULE.isDisabled("4MO7E3OXJK0O") && SCHEDULE.isDisabled("4MO7FX+WI4CD"));
    }

    @Test
    void failedFlexSaveKeepsJobEnabled() {
        // the number HR-D1 is taken, so the save of dimension 1's property fails
        save("bos_flex_property", "number", "HR-D1", "flexid", flex);
        run();
        assertNull(EntityStore.load("haos_staffdimension", dim1).getDynamicObject("flexprop"));
        // Dimension 1's failed save does not stop dimension 2 from getting P2.
        assertEquals(existing, EntityStore.load("haos_staffdimension", dim2).getLong("flexprop.id"));
        assertFalse(SCHEDULE.isDisabled("4MO7E3OXJK0O") || SCHEDULE.isDisabled("4MO7FX+WI4CD"));
    }

    private static void run() {
        new StaffDimFlexPropUpgradeTask().execute(RequestContext.get(), new HashMap<>());
    }
}
