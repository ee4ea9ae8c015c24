/*
 * Writes level and structlongnumber from the current team structure (haos_adminorgstructure,
 * classification 1010) and sortcode from the current sort code onto the current
 * haos_adminorgteam rows of the given orgs; a team's boid equals its org's.
 */
package kd.hr.haos.business.service.performanceopt.impl;

import kd.hr.haos.business.service.performanceopt.PerformanceOptimization0804DataHelper;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;

public class OrgTeamPerformanceOptimization0804DataHelper extends PerformanceOptimization0804DataHelper {

    @Override
    public void update() {
        update("haos_adminorgteam", "haos_adminorgstructure", "orgteam", StructProjectConstants.ORG_STRUCTURE_FILTER.get());
    }
}
