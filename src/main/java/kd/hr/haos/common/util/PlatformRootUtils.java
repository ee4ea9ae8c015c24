/*
 * The platform's root administrative organization: the org of the view-01 row of
 * bos_adminorg_structure that has no parent. 0 when there is none.
 */
package kd.hr.haos.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PlatformRootUtils {

    public static long getLongRootIdOfPlatform() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_adminorg_structure");
        DynamicObject root = helper.queryOne("org", new QFilter[]{
                new QFilter("view.number", "=", "01"), new QFilter("parent.id", "=", 0L)});
        return root == null ? 0L : root.getLong("org.id");
    }
}
