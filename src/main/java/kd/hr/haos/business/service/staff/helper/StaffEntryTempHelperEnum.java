/*
 * The key field of each fixed entry a to e of the staffing plan: a useorg, b dutyorg,
 * c dutyworkrole, d job, e laborreltype.
 */
package kd.hr.haos.business.service.staff.helper;

public enum StaffEntryTempHelperEnum {
    a("a", "useorg"),
    b("b", "dutyorg"),
    c("c", "dutyworkrole"),
    d("d", "job"),
    e("e", "laborreltype");

    private final String prefix;

    private final String keyField;

    StaffEntryTempHelperEnum(String prefix, String keyField) {
        this.prefix = prefix;
        this.keyField = keyField;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getKeyField() {
        return keyField;
    }
}
