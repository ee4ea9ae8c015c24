/*
 * Stand-in for the host platform: a row of an entity, holding its values by property name.
 *
 * - A reference may hold a DynamicObject or an id; an id is looked up in the in-memory store the
 *   first time it is read through, and a row that is not there reads as an object with only its id.
 * - X_id gives the id of reference X unless X_id was set itself; setting X_id leaves X as it is,
 *   while setting X again drops an X_id that was set before.
 * - A dotted name such as parentorg.number is first looked up as a name of its own (the plain rows
 *   of an original query hold such names), then followed through the references.
 * - The getters convert: an absent long is 0, an unset boolean property is false.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.EntityStore;

public class DynamicObject {
    private static final String ID_SUFFIX = "_id";

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The values as they were set, by name; the store reads and writes rows through it. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object value = values.get(name);
            String refEntity = refEntity(name);
            if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
                value = resolve(refEntity, value);
                values.put(name, value);
            }
            return value;
        }
        if (name.endsWith(ID_SUFFIX)) {
            String reference = name.substring(0, name.length() - ID_SUFFIX.length());
            if (values.containsKey(reference) || refEntity(reference) != null) {
                return idOf(values.get(reference));
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object headValue = values.get(head);
            if ("id".equals(rest) && headValue != null && !(headValue instanceof DynamicObject)) {
                return toLong(headValue);
            }
            headValue = get(head);
            return headValue instanceof DynamicObject ? ((DynamicObject) headValue).get(rest) : null;
        }
        DynamicProperty property = type == null ? null : type.getProperty(name);
        return property != null && property.isBoolean() ? Boolean.FALSE : null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        return idOf(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public void set(String name, Object value) {
        if (refEntity(name) != null || value instanceof DynamicObject) {
            values.remove(name + ID_SUFFIX);
        }
        if (value instanceof Number && ("id".equals(name) || "boid".equals(name) || name.endsWith(ID_SUFFIX))) {
            value = ((Number) value).longValue();
        }
        values.put(name, value);
    }

    /** The id a value stands for: its id when it is a row, else the value read as a number. */
    public static Long idOf(Object value) {
        Long id = toLong(value);
        return id == null ? 0L : id;
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return Long.parseLong(value.toString().trim());
    }

    private String refEntity(String name) {
        DynamicProperty property = type == null ? null : type.getProperty(name);
        return property == null ? null : property.getRefEntity();
    }

    private static DynamicObject resolve(String refEntity, Object id) {
        long refId = idOf(id);
        if (refId == 0L) {
            return null;
        }
        DynamicObject row = EntityStore.load(refEntity, refId);
        if (row == null) {
            row = EntityStore.newObject(refEntity);
            row.set("id", refId);
        }
        return row;
    }
}
