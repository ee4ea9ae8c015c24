/*
 * Stand-in for the HR base platform: data access to one entity over the host's in-memory store.
 * Queries and loads return whole rows, whatever fields are selected; original queries return plain
 * rows that hold each selected name as it was written, such as adminorg.id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return EntityStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The first top rows in ascending orderBy order. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy, 0, top);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : EntityStore.query(entityName, filters)) {
            DynamicObject plain = new DynamicObject(null);
            for (String field : fields) {
                Object value = row.get(field);
                plain.set(field, value instanceof DynamicObject ? DynamicObject.idOf(value) : value);
            }
            result.add(plain);
        }
        return result;
    }

    /** The first row that passes the filters, or null. */
    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> rows = EntityStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return EntityStore.newObject(entityName);
    }

    public void save(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            EntityStore.save(entityName, dynamicObject);
        }
    }

    public DynamicObject saveOne(DynamicObject dynamicObject) {
        EntityStore.save(entityName, dynamicObject);
        return dynamicObject;
    }

    /** Writes back the rows that are already stored; others are left out. */
    public void update(DynamicObject[] dynamicObjects) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (EntityStore.load(entityName, dynamicObject.getLong("id")) != null) {
                EntityStore.save(entityName, dynamicObject);
            }
        }
    }

    public int count(String entityName, QFilter[] filters) {
        return EntityStore.query(entityName, filters).size();
    }

    public void deleteByFilter(QFilter[] filters) {
        EntityStore.delete(entityName, EntityStore.query(entityName, filters).stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList()));
    }
}
