/*
 * Stand-in for the host platform: copies every value of one row onto another, except the ignored
 * names.
 */
package kd.bos.org.utils;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target, Collection<String> ignoreFields) {
        source.getValues().forEach((name, value) -> {
            if (ignoreFields == null || !ignoreFields.contains(name)) {
                target.getValues().put(name, value);
            }
        });
    }
}
