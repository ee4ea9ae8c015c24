/*
 * The fixed values the org teams and team structures of initialized admin orgs take: team type,
 * org type, classification and structure project ids, the field of a structure row that holds
 * the org id, the field of an org row that holds its parent, and the team-number prefix id.
 */
package kd.hr.haos.business.service.adminorg.bean;

public class OrgTeamBasicInfoBO {

    private final Long teamTypeId;

    private final Long orgTypeId;

    private final Long otClassifyId;

    private final Long structProjectId;

    /** 结构行上组织id字段，如 adminorg.id */
    private final String orgIdField;

    /** 组织行上上级组织字段，如 parentorg */
    private final String parentField;

    private Long prefixId;

    public OrgTeamBasicInfoBO(Long teamTypeId, Long orgTypeId, Long otClassifyId, Long structProjectId,
                              String orgIdField, String parentField) {
        this.teamTypeId = teamTypeId;
        this.orgTypeId = orgTypeId;
        this.otClassifyId = otClassifyId;
        this.structProjectId = structProjectId;
        this.orgIdField = orgIdField;
        this.parentField = parentField;
    }

    public Long getTeamTypeId() {
        return teamTypeId;
    }

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public Long getOtClassifyId() {
        return otClassifyId;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    public String getOrgIdField() {
        return orgIdField;
    }

    public String getParentField() {
        return parentField;
    }

    public Long getPrefixId() {
        return prefixId;
    }

    public void setPrefixId(Long prefixId) {
        this.prefixId = prefixId;
    }
}
