/*
 * Org-permission filters of the staffing-detail entities: each limits its entity to rows whose org
 * is one of the current user's HR permission orgs. With all orgs permitted, the filter is the
 * always-true one. The use-org and multi-dimension details are limited by useorg, the duty-org
 * detail by dutyorg.
 */
package kd.hr.haos.business.service.staff.service;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;

public class StaffCommonService {

    public static QFilter getOrgPermQFilterForUseOrgEntry() {
        return getOrgPermQFilter("useorg");
    }

    public static QFilter getOrgPermQFilterForDutyOrgEntry() {
        return getOrgPermQFilter("dutyorg");
    }

    public static QFilter getOrgPermQFilterForMultiEntry() {
        return getOrgPermQFilter("useorg");
    }

    private static QFilter getOrgPermQFilter(String orgField) {
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg();
        if (permOrg.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter(orgField, "in", permOrg.getHasPermOrgs());
    }
}
