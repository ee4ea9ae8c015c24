/*
 * Checks the property-name listing of an entity and two small helpers. getDynamicPropString
 * returns stored property names joined by commas, dropping the ignored set, and smartGetId turns
 * several id forms into a long.
 */
package kd.hr.haos.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

class HAOSDynamicObjectUtilTest {

    @Test
    void listsStoredPropertiesWithoutIgnoredOnes() {
        List<String> fields = List.of(HAOSDynamicObjectUtil.getDynamicPropString("haos_adminorgdetail",
            Set.of("description", "bsed")).split(","));
        assertTrue(fields.containsAll(List.of("id", "boid", "name", "bsled", "iscurrentversion", "parentorg")));
        // ignored names, X_id companions and the multi-language entry are left out once anything is ignored
        assertTrue(Collections.disjoint(fields, List.of("description", "bsed", "parentorg_id", "multilanguagetext")));
        // With an empty ignore set, the description, the X_id companions and the multi-language
        // entry are all listed.
        List<String> all = List.of(HAOSDynamicObjectUtil.getDynamicPropString("haos_adminorgdetail", Set.of()).split(","));
        assertTrue(all.containsAll(List.of("description", "parentorg_id", "multilanguagetext")));
        assertEquals("获取属性失败。", assertThrows(KDBizException.class,
            () -> HAOSDynamicObjectUtil.getDynamicPropString("haos_none", Set.of())).getMessage());
    }

    @Test
    void smallHelpers() {
        DynamicObject org = HAOSDynamicObjectUtil.newDy("haos_adminorgdetail", 7L);
        // An id of 0 yields no object rather than an empty one.
        assertNull(HAOSDynamicObjectUtil.newDy("haos_adminorgdetail", 0L));
        // An object gives its id, and a numeric string and a Long give their value; an Integer
        // gives 0.
        assertEquals(List.of(7L, 12L, 5L, 0L), List.of(HAOSDynamicObjectUtil.smartGetId(org),
            HAOSDynamicObjectUtil.smartGetId("12"), HAOSDynamicObjectUtil.smartGetId(5L), HAOSDynamicObjectUtil.smartGetId(3)));
    }
}
