/*
 * Stand-in for the host platform's collection helpers: null counts as empty.
 */
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtils.isEmpty(map);
    }
}
