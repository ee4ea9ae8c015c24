/*
 * Mirrors admin orgs just initialized by saveNew into org teams (haos_adminorgteam) and team
 * structures (haos_adminorgstructure). A team takes the org's id, boid and values, a number of
 * prefix + "_" + org number, and the ids of basicInfo; a team structure is built from each org
 * structure row. Both are saved in one batch version change under the given event id, and their
 * parameters are returned.
 */
package kd.hr.haos.business.service.orgteam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.haos.business.service.adminorg.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.service.adminorg.bean.OrgTeamBasicInfoBO;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgTeamSynService {

    private static final String ORG_TEAM = "haos_adminorgteam";

    private static final String ORG_TEAM_STRUCT = "haos_adminorgstructure";

    /** saveNew已写入组织行的初始化字段，带到团队和团队结构上 */
    private static final List<String> INIT_FIELDS = Arrays.asList("initdatasource", "initbatch", "initstatus");

    private static final OrgTeamSynService INSTANCE = new OrgTeamSynService();

    private OrgTeamSynService() {
    }

    public static OrgTeamSynService getInstance() {
        return INSTANCE;
    }

    /**
     * 团队编码前缀，同一id每次相同
     */
    public static String getNumberByPrefixId(Long prefixId) {
        return String.valueOf(prefixId);
    }

    public List<HisVersionParamBo> addNewSync(DynamicObject[] orgDyns, DynamicObject[] orgStructDyns, Long eventId,
                                              OrgTeamBasicInfoBO basicInfo) {
        List<HisVersionParamBo> result = new ArrayList<>(2);
        if (orgDyns == null || orgDyns.length == 0) {
            return result;
        }
        String prefix = getNumberByPrefixId(basicInfo.getPrefixId());
        HRBaseServiceHelper teamHelper = new HRBaseServiceHelper(ORG_TEAM);
        List<DynamicObject> teams = new ArrayList<>(orgDyns.length);
        for (DynamicObject org : orgDyns) {
            teams.add(buildTeam(teamHelper.generateEmptyDynamicObject(), org, prefix, basicInfo));
        }
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper(ORG_TEAM_STRUCT);
        List<DynamicObject> teamStructs = new ArrayList<>();
        DynamicObject initSource = orgDyns[0];
        for (DynamicObject orgStruct : orgStructDyns == null ? new DynamicObject[0] : orgStructDyns) {
            teamStructs.add(buildTeamStruct(structHelper.generateEmptyDynamicObject(), orgStruct, initSource, basicInfo));
        }
        result.add(AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(teams.toArray(new DynamicObject[0]), ORG_TEAM, false));
        result.add(AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(teamStructs.toArray(new DynamicObject[0]), ORG_TEAM_STRUCT, false));

        HisVersionParamListBo paramListBo = new HisVersionParamListBo();
        paramListBo.setAtomicTrans(false);
        if (eventId != null && eventId != 0L) {
            paramListBo.setEventId(eventId);
        }
        paramListBo.setListHisVersionParamBo(result);
        HisModelController.getInstance().batchHisVersionChange(paramListBo);
        return result;
    }

    private static DynamicObject buildTeam(DynamicObject team, DynamicObject org, String prefix, OrgTeamBasicInfoBO basicInfo) {
        // 团队id=组织id
        long orgId = org.getLong("id");
        long boId = org.getLong("boid");
        team.set("id", orgId);
        team.set("boid", boId == 0L ? orgId : boId);
        team.set("number", prefix + "_" + org.getString("number"));
        team.set("name", org.get("name"));
        team.set("teamtype", basicInfo.getTeamTypeId());
        team.set("orgtype", basicInfo.getOrgTypeId());
        team.set("otclassify", basicInfo.getOtClassifyId());
        long parentId = org.getLong(basicInfo.getParentField() + ".id");
        if (parentId != 0L) {
            team.set("parent", parentId);
        }
        team.set("establishmentdate", org.getDate("establishmentdate"));
        team.set("bsed", org.getDate("bsed"));
        team.set("firstbsed", org.getDate("bsed"));
        team.set("bsled", org.getDate("bsled") == null ? AdminOrgHisDynamicUtils.getDefaultBsled() : org.getDate("bsled"));
        team.set("enable", org.getString("enable"));
        team.set("status", "C");
        team.set("org", org.get("org"));
        copyInitFields(org, team);
        return team;
    }

    private static DynamicObject buildTeamStruct(DynamicObject teamStruct, DynamicObject orgStruct, DynamicObject initSource,
                                                 OrgTeamBasicInfoBO basicInfo) {
        long orgTeamId = orgStruct.getLong(basicInfo.getOrgIdField());
        teamStruct.set("id", ORM.create().genLongId(ORG_TEAM_STRUCT));
        teamStruct.set("orgteam", orgTeamId);
        teamStruct.set("orgteamhisid", orgTeamId);
        long parentTeamId = orgStruct.getLong("parentorg.id");
        if (parentTeamId != 0L) {
            teamStruct.set("parentorgteam", parentTeamId);
        }
        teamStruct.set("structlongnumber", orgStruct.getString("structlongnumber"));
        teamStruct.set("level", orgStruct.getInt("level"));
        teamStruct.set("isroot", orgStruct.get("isroot"));
        teamStruct.set("isleaf", orgStruct.get("isleaf"));
        teamStruct.set("structproject", basicInfo.getStructProjectId());
        teamStruct.set("otclassify", basicInfo.getOtClassifyId());
        teamStruct.set("bsed", orgStruct.getDate("bsed"));
        teamStruct.set("firstbsed", orgStruct.getDate("firstbsed"));
        teamStruct.set("bsled", orgStruct.getDate("bsled") == null ? AdminOrgHisDynamicUtils.getDefaultBsled() : orgStruct.getDate("bsled"));
        teamStruct.set("enable", orgStruct.getString("enable"));
        teamStruct.set("status", "C");
        copyInitFields(initSource, teamStruct);
        return teamStruct;
    }

    private static void copyInitFields(DynamicObject source, DynamicObject target) {
        INIT_FIELDS.forEach(field -> target.set(field, source.get(field)));
    }
}
