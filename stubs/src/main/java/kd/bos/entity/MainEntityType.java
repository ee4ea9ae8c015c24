/*
 * Stand-in for the host platform: the type of an entity, holding its own properties and the row
 * types of its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, DynamicObjectType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, String alias) {
        super(name, alias);
        allEntities.put(name, this);
    }

    /** The entity's own type and the row type of each entry, by name. */
    public Map<String, DynamicObjectType> getAllEntities() {
        return allEntities;
    }
}
