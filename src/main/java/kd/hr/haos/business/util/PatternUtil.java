/*
 * Name check of the admin-org import: a name may not hold the full-name separator, since long
 * names are split on it.
 */
package kd.hr.haos.business.util;

import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;

public class PatternUtil {

    /**
     * @return true 名称包含分隔符
     */
    public boolean validName4Config(String name) {
        return name != null && name.contains(HaosOrgUnitServiceHelper.getFullNameSep());
    }
}
