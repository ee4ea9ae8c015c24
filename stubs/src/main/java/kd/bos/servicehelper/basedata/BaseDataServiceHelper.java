/*
 * Stand-in for the host platform's base-data use range: a base-data record may be used by an org
 * when that org created it, or when it has no create org.
 */
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg.id", "in", Arrays.asList(orgId, 0L));
    }
}
