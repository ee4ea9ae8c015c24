/*
 * One cooperation relation of an org team with another team (haos_orgteamcooprel): the team, the
 * relation type, the partner team, the index, the enable flag and the start date.
 */
package kd.hr.haos.business.service.adminorg.bean;

import java.util.Date;

public class TeamCoopRelBO {

    private final long orgTeamId;

    private final long coopTypeId;

    private final long coopTeamId;

    private final int index;

    private String enable;

    private Date effDate;

    public TeamCoopRelBO(long orgTeamId, long coopTypeId, long coopTeamId, int index) {
        this.orgTeamId = orgTeamId;
        this.coopTypeId = coopTypeId;
        this.coopTeamId = coopTeamId;
        this.index = index;
    }

    public long getOrgTeamId() {
        return orgTeamId;
    }

    public long getCoopTypeId() {
        return coopTypeId;
    }

    public long getCoopTeamId() {
        return coopTeamId;
    }

    public int getIndex() {
        return index;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }
}
