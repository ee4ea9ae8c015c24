/*
 * The history entities written by admin-org initialization, by their entity number.
 */
package kd.hr.haos.business.service.adminorg;

public enum AdminOrgHisDynKey {
    /** 行政组织 */
    ADMIN_ORG_KEY("haos_adminorgdetail"),
    /** 行政组织结构 */
    ADMIN_STRUCT_KEY("haos_adminorgstruct"),
    /** 行政组织排序代码 */
    ADMIN_SORT_KEY("haos_orgsortcode"),
    /** 集团 */
    ADMIN_GROUP_KEY("haos_adminorggroup"),
    /** 公司 */
    ADMIN_COMPANY_KEY("haos_adminorgcompany"),
    /** 部门 */
    ADMIN_DEPARTMENT_KET("haos_adminorgdepartment");

    private final String dynKey;

    AdminOrgHisDynKey(String dynKey) {
        this.dynKey = dynKey;
    }

    public String getDynKey() {
        return dynKey;
    }
}
