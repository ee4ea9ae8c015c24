/*
 * Stand-in for the HR base platform: one headcount request, for an org team on a date.
 */
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StaffQueryInParam {
    private Long orgTeamId;
    private Date effDate;
    private final Map<String, Object> other = new HashMap<>();

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public Map<String, Object> getOther() {
        return other;
    }
}
