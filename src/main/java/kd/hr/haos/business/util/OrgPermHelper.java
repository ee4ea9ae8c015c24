/*
 * The current user's HR permission orgs, as the host's permission service answers them.
 */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgPermHelper {

    public static HasPermOrgResult getHRPermOrg() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId());
    }
}
