/*
 * Writes level and structlongnumber from the current admin structure (haos_adminorgstruct,
 * structure project 1010) and sortcode from the current sort code onto the current
 * haos_adminorgdetail rows of the given orgs.
 */
package kd.hr.haos.business.service.performanceopt.impl;

import kd.hr.haos.business.service.performanceopt.PerformanceOptimization0804DataHelper;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;

public class AdminOrgPerformanceOptimization0804DataHelper extends PerformanceOptimization0804DataHelper {

    @Override
    public void update() {
        update("haos_adminorgdetail", "haos_adminorgstruct", "adminorg", StructProjectConstants.ORG_STRUCT_FILTER.get());
    }
}
