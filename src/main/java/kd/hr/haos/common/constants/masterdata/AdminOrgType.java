/*
 * The standard administrative organization types, by the id of the type standard
 * (adminorgtype.adminorgtypestd.id). getById gives null for an id that is not one of them.
 */
package kd.hr.haos.common.constants.masterdata;

public enum AdminOrgType {
    /** 集团 */
    GROUP(1010L),
    /** 公司 */
    COMPANY(1020L),
    /** 区域 */
    REGION(1030L),
    /** 部门 */
    DEPARTMENT(1040L);

    private final long id;

    AdminOrgType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public static AdminOrgType getById(long id) {
        for (AdminOrgType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
