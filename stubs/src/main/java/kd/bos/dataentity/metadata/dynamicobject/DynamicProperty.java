/*
 * Stand-in for the host platform: one property of an entity type. A reference property names the
 * entity it points to; a boolean property reads as false while unset.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String alias;
    private final String refEntity;
    private final boolean bool;

    public DynamicProperty(String name, String alias, String refEntity, boolean bool) {
        this.name = name;
        this.alias = alias;
        this.refEntity = refEntity;
        this.bool = bool;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    /** The entity number a reference points to, or null for a plain property. */
    public String getRefEntity() {
        return refEntity;
    }

    public boolean isBoolean() {
        return bool;
    }
}
