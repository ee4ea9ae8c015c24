/*
 * Stand-in for the host platform's object helpers: null, empty text, an empty collection, map or
 * array count as empty.
 */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(object);
    }
}
