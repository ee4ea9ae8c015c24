/*
 * Stand-in for the host platform: a condition on one property of a row, with the conditions that
 * and() joined to it. The operators are =, !=, >, >=, <= and in (a collection, an array or one
 * value; an empty one matches nothing). and() changes and returns the filter it is called on. A
 * property that is a number, as in new QFilter("1", "=", 1), is compared as that number, so that
 * filter is always true. Two texts compare as text, as a database compares a text column; a row
 * compares by its id and a character as text, and text beside a number or a boolean is read as
 * that kind ("1" and "true" are true). An empty reference has id 0; an unset value matches no
 * condition.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final Long constant;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.constant = property.matches("-?\\d+") ? Long.valueOf(property) : null;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** True when the row passes every filter of the array; a null array or element passes. */
    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean matches(DynamicObject row) {
        if (!test(columnValue(row))) {
            return false;
        }
        for (QFilter nest : nests) {
            if (!nest.matches(row)) {
                return false;
            }
        }
        return true;
    }

    /** A value as it compares: a row by its id, any number as a BigDecimal, a character as text. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value instanceof Character ? value.toString() : value;
    }

    /** Compares two normalised values; text beside a number or a boolean is read as that kind. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right) {
        if (left instanceof String && !(right instanceof String)) {
            return -compare(right, left);
        }
        if (right instanceof String && left instanceof BigDecimal) {
            right = new BigDecimal(((String) right).trim());
        } else if (right instanceof String && left instanceof Boolean) {
            right = "1".equals(right) || "true".equals(right);
        }
        return ((Comparable) left).compareTo(right);
    }

    private Object columnValue(DynamicObject row) {
        if (constant != null) {
            return constant;
        }
        Object column = row.get(property);
        if (column == null && (property.endsWith(".id") || property.endsWith("_id") || isReference(row))) {
            return 0L;
        }
        return column;
    }

    private boolean isReference(DynamicObject row) {
        DynamicProperty prop = row.getDataEntityType() == null ? null : row.getDataEntityType().getProperty(property);
        return prop != null && prop.getRefEntity() != null;
    }

    private boolean test(Object column) {
        if (column == null) {
            return false;
        }
        Object left = normalize(column);
        if ("in".equals(cp)) {
            for (Object candidate : candidates()) {
                if (candidate != null && compare(left, normalize(candidate)) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (value == null) {
            return false;
        }
        int result = compare(left, normalize(value));
        switch (cp) {
            case "=":
                return result == 0;
            case "!=":
                return result != 0;
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<=":
                return result <= 0;
            default:
                throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
    }

    private Collection<?> candidates() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }
}
