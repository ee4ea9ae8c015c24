/*
 * Stand-in for the HR base platform: the answer to one headcount request. A special rule skips the
 * check; a shortage carries its reason.
 */
package kd.hr.hbp.common.model.org.staff;

public class StaffQueryOutParam {
    private boolean specialRule;
    private boolean staffShort;
    private String reason;

    public boolean isSpecialRule() {
        return specialRule;
    }

    public void setSpecialRule(boolean specialRule) {
        this.specialRule = specialRule;
    }

    public boolean isStaffShort() {
        return staffShort;
    }

    public void setStaffShort(boolean staffShort) {
        this.staffShort = staffShort;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
