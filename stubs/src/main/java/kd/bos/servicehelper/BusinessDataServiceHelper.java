/*
 * Stand-in for the host platform: loading and creating rows of any entity over the in-memory store.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityNumber) {
        return EntityStore.newObject(entityNumber);
    }

    /** One page of the matching rows in orderBy order; pageIndex counts from 0. */
    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters, String orderBy,
        int pageIndex, int pageSize) {
        return sort(EntityStore.query(entityNumber, filters), orderBy).stream()
            .skip((long) pageIndex * pageSize).limit(pageSize).toArray(DynamicObject[]::new);
    }

    /** Sorts by a comma-separated list of "field [asc|desc]"; unset values come first. */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        List<DynamicObject> sorted = new ArrayList<>(rows);
        Comparator<DynamicObject> order = null;
        for (String item : orderBy.split(",")) {
            String[] fieldAndDirection = item.trim().split("\\s+");
            Comparator<DynamicObject> byField = Comparator.comparing(row -> QFilter.normalize(row.get(fieldAndDirection[0])),
                Comparator.nullsFirst(QFilter::compare));
            if (fieldAndDirection.length > 1 && "desc".equalsIgnoreCase(fieldAndDirection[1])) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        sorted.sort(order);
        return sorted;
    }
}
