/*
 * Stand-in for the host platform's database: one in-memory table per entity number, holding each
 * row's values by id. A reference is kept as the id it points to. Reads hand out detached copies,
 * so a row read can be changed and saved back without touching the table before the save. Each
 * write is recorded in the open transaction unit, if any, so that a rollback can undo it.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public final class EntityStore {
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();

    private EntityStore() {
    }

    public static DynamicObject newObject(String entityNumber) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
    }

    /** Inserts or replaces the row by its id; a row without an id gets a new one first. */
    public static synchronized void save(String entityNumber, DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", ORM.create().genLongId(entityNumber));
        }
        write(entityNumber, object.getLong("id"), toRow(object));
    }

    public static synchronized DynamicObject load(String entityNumber, long id) {
        Map<String, Object> row = table(entityNumber).get(id);
        return row == null ? null : fromRow(entityNumber, row);
    }

    /** Copies of the rows that match every filter, in the order they were first saved. */
    public static synchronized List<DynamicObject> query(String entityNumber, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : table(entityNumber).values()) {
            DynamicObject object = fromRow(entityNumber, row);
            if (QFilter.matchesAll(filters, object)) {
                result.add(object);
            }
        }
        return result;
    }

    public static synchronized void delete(String entityNumber, Collection<Long> ids) {
        for (Long id : ids) {
            write(entityNumber, id, null);
        }
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static void write(String entityNumber, long id, Map<String, Object> row) {
        Map<String, Object> before = row == null ? table(entityNumber).remove(id) : table(entityNumber).put(id, row);
        TX.recordUndo(() -> {
            synchronized (EntityStore.class) {
                if (before == null) {
                    table(entityNumber).remove(id);
                } else {
                    table(entityNumber).put(id, before);
                }
            }
        });
    }

    private static Map<Long, Map<String, Object>> table(String entityNumber) {
        return TABLES.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>());
    }

    private static Map<String, Object> toRow(DynamicObject object) {
        Map<String, Object> row = new LinkedHashMap<>();
        DynamicObjectType type = object.getDataEntityType();
        object.getValues().forEach((name, value) -> row.put(name, value instanceof DynamicObject ? DynamicObject.idOf(value) : value));
        for (String name : new ArrayList<>(row.keySet())) {
            if (name.endsWith("_id")) {
                String reference = name.substring(0, name.length() - 3);
                DynamicProperty property = type == null ? null : type.getProperty(reference);
                if (row.containsKey(reference) || property != null && property.getRefEntity() != null) {
                    row.put(reference, DynamicObject.idOf(row.remove(name)));
                }
            }
        }
        return row;
    }

    private static DynamicObject fromRow(String entityNumber, Map<String, Object> row) {
        DynamicObject object = newObject(entityNumber);
        object.getValues().putAll(row);
        return object;
    }
}
