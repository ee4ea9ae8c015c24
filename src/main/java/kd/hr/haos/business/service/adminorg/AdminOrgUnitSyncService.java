/*
 * Pushes admin orgs to the host's organization units: each platform org takes the admin org's
 * name, description and parent. Empty input does nothing; errors propagate to the caller.
 */
package kd.hr.haos.business.service.adminorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper;

public class AdminOrgUnitSyncService {

    private static final AdminOrgUnitSyncService INSTANCE = new AdminOrgUnitSyncService();

    private AdminOrgUnitSyncService() {
    }

    public static AdminOrgUnitSyncService getInstance() {
        return INSTANCE;
    }

    public void syncOrgChgUnit(DynamicObject[] adminOrgs) {
        OrgUnitServiceHelper.update(AdminOrgInitServiceHelper.assembleOrgParamByAdminOrg(adminOrgs));
    }
}
