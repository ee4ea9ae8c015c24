/*
 * Constants of the administrative organization master data: the default admin-org structure
 * project, the largest sort index, and the codes of field companychangetype.
 */
package kd.hr.haos.common.constants.masterdata;

public class AdminOrgConstants {

    /** 默认行政组织结构方案 */
    public static final Long ADMINORG_STRUCT = 1010L;

    /** 排序号最大值，排序号只能是1-99999之间的整数 */
    public static final int MAX_INDEX = 99999;

    /**
     * 所属公司变化类型，code()为companychangetype字段存储的值
     */
    public enum CompanyChangeType {
        /** 所属公司未变化 */
        NO_CHANGE("0");

        private final String code;

        CompanyChangeType(String code) {
            this.code = code;
        }

        public String code() {
            return code;
        }
    }
}
