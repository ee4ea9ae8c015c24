/*
 * Stand-in for the HR base platform: copies every value of one row onto another, except the
 * ignored names.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.utils.DynamicObjectUtils;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Collection<String> ignoreFields) {
        DynamicObjectUtils.copy(source, target, ignoreFields);
    }
}
