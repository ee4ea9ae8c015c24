/*
 * The separator of organization full names ("root/company/dept"). One separator is held here;
 * the regex form is the same separator quoted for String.split.
 */
package kd.hr.haos.common.util;

import java.util.regex.Pattern;

public class HaosOrgUnitServiceHelper {

    /** 组织长名称分隔符 */
    private static final String FULL_NAME_SEP = "/";

    public static String getFullNameSep() {
        return FULL_NAME_SEP;
    }

    public static String getFullNameSepSep4Regex() {
        return Pattern.quote(FULL_NAME_SEP);
    }
}
