/*
 * Stand-in for the host platform: a condition on one property of a row, with the conditions that
 * and() joined to it. The operators are =, !=, >, >=, <, <= and in (a collection, an array or one
 * value; an empty one matches nothing). and() changes and returns the filter it is called on. A
 * property that is a number, as in new QFilter("1", "=", 1), is compared as that number, so that
 * filter is always true. Values are normalised before they are compared: a row compares by its id,
 * true/false become 1/0, a character becomes text, and text that is a number compares as that
 * number. An empty reference has id 0; an unset value matches no condition.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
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

    /** A value normalised for comparison: a Long, a BigDecimal, a Date millisecond count or text. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character || value instanceof String) {
            String text = value.toString();
            if ("true".equals(text) || "false".equals(text)) {
                return "true".equals(text) ? 1L : 0L;
            }
            try {
                return normalize(new BigDecimal(text.trim()));
            } catch (NumberFormatException e) {
                return text;
            }
        }
        if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            return decimal.stripTrailingZeros().scale() <= 0 ? (Object) decimal.longValueExact() : decimal;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Compares two normalised values; numbers compare by value, anything else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left.getClass() == right.getClass() && left instanceof Comparable) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(right.toString());
    }

    private Object columnValue(DynamicObject row) {
        if (property.matches("-?\\d+")) {
            return Long.valueOf(property);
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
            case "<>":
                return result != 0;
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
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
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                items.add(java.lang.reflect.Array.get(value, i));
            }
            return items;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }
}
