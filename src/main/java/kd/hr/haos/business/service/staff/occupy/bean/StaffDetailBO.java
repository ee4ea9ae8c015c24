/*
 * The staffing summary of one use org in one year: the org's BO id, the control strategy ("4" =
 * no limit), the planned headcount and the headcount already used.
 */
package kd.hr.haos.business.service.staff.occupy.bean;

public class StaffDetailBO {

    private long useOrgBOId;

    private String controlStrategy;

    /** 编制数 */
    private int staffNum;

    /** 已占用编制数 */
    private int useStaffNum;

    public long getUseOrgBOId() {
        return useOrgBOId;
    }

    public void setUseOrgBOId(long useOrgBOId) {
        this.useOrgBOId = useOrgBOId;
    }

    public String getControlStrategy() {
        return controlStrategy;
    }

    public void setControlStrategy(String controlStrategy) {
        this.controlStrategy = controlStrategy;
    }

    public int getStaffNum() {
        return staffNum;
    }

    public void setStaffNum(int staffNum) {
        this.staffNum = staffNum;
    }

    public int getUseStaffNum() {
        return useStaffNum;
    }

    public void setUseStaffNum(int useStaffNum) {
        this.useStaffNum = useStaffNum;
    }

    @Override
    public String toString() {
        return "StaffDetailBO{useOrgBOId=" + useOrgBOId + ", controlStrategy=" + controlStrategy
                + ", staffNum=" + staffNum + ", useStaffNum=" + useStaffNum + "}";
    }
}
