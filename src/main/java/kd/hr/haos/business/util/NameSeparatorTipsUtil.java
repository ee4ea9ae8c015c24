/*
 * The separators that PatternUtil rejects in names, as text for the validation message.
 */
package kd.hr.haos.business.util;

import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;

public class NameSeparatorTipsUtil {

    public String getAllSeparator() {
        return HaosOrgUnitServiceHelper.getFullNameSep();
    }
}
