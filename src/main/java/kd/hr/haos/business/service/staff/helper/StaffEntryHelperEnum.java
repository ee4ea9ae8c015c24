/*
 * The fixed entries a to e of the staffing plan (haos_staff): for each prefix, the display name of
 * the entry's key field and the base-data entity of that field.
 * a: use org, entity haos_adminorgdetail (the module's admin-org entity);
 * b: duty org, entity haos_adminorgdetail (same entity as a);
 * c: duty work role (dutyworkrole), entity haos_dutyworkrole;
 * d: job (job), entity haos_job;
 * e: labor relation type (laborreltype), entity haos_laborreltype.
 */
package kd.hr.haos.business.service.staff.helper;

import kd.bos.dataentity.resource.ResManager;

public enum StaffEntryHelperEnum {
    a("a", "使用组织", "StaffEntryHelperEnum_0", "haos_adminorgdetail"),
    b("b", "任职组织", "StaffEntryHelperEnum_1", "haos_adminorgdetail"),
    c("c", "任职工作角色", "StaffEntryHelperEnum_2", "haos_dutyworkrole"),
    d("d", "职位", "StaffEntryHelperEnum_3", "haos_job"),
    e("e", "用工关系类型", "StaffEntryHelperEnum_4", "haos_laborreltype");

    private final String prefix;

    private final String keyFieldLocale;

    private final String resKey;

    private final String keyFieldEntityName;

    StaffEntryHelperEnum(String prefix, String keyFieldLocale, String resKey, String keyFieldEntityName) {
        this.prefix = prefix;
        this.keyFieldLocale = keyFieldLocale;
        this.resKey = resKey;
        this.keyFieldEntityName = keyFieldEntityName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getkeyFieldLocale() {
        return ResManager.loadKDString(keyFieldLocale, resKey, "hrmp-haos-business", new Object[0]);
    }

    public String getKeyFieldEntityName() {
        return keyFieldEntityName;
    }
}
