/*
 * Mirrors admin orgs just initialized by saveNew into org teams (haos_adminorgteam) and team
 * structures (haos_adminorgstructure). A team takes the org's id, boid and values, a number of
 * prefix + "_" + org number, and the ids of basicInfo; a team structure is built from each org
 * structure row. Both are saved in one batch version change under the given event id, and their
 * parameters are returned.
 */
package kd.hr.haos.business.service.orgteam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.haos.business.service.adminorg.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.service.adminorg.bean.OrgTeamBasicInfoBO;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Holds no fields but the entity names; addNewSync builds, saves and returns the team and
 * team-structure parameters in one call.
 */
public class OrgTeamSynService {

    private static final String ORG_TEAM = "haos_adminorgteam";

    private static final String ORG_TEAM_STRUCT = "haos_adminorgstructure";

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
        // The prefix is the id's decimal text, so id 1234 gives 1234, and a team for org number
        // A01 gets the number 1234_A01.
        return String.valueOf(prefixId);
    }

    public List<HisVersionParamBo> addNewSync(DynamicObject[] orgDyns, DynamicObject[] orgStructDyns, Long eventId,
                                              OrgTeamBasicInfoBO basicInfo) {
        String prefix = getNumberByPrefixId(basicInfo.getPrefixId());
        HRBaseServiceHelper teamHelper = new HRBaseServiceHelper(ORG_TEAM);
        // Teams follow the order of orgDyns, one team per org row.
        List<DynamicObject> teams = new ArrayList<>(orgDyns.length);
        for (DynamicObject org : orgDyns) {
            // Each team starts from a fresh empty object of haos_adminorgteam before the org's
            // values are set.
            teams.add(buildTeam(teamHelper.generateEmptyDynamicObject(), org, prefix, basicInfo));
        }
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper(ORG_TEAM_STRUCT);
        List<DynamicObject> teamStructs = new ArrayList<>(orgStructDyns.length);
        for (DynamicObject orgStruct : orgStructDyns) {
            // One team structure is built per org-structure row, in the same order.
            teamStructs.add(buildTeamStruct(structHelper.generateEmptyDynamicObject(), orgStruct, basicInfo));
        }
        List<HisVersionParamBo> result = new ArrayList<>(2);
        // Teams go first and structures second, both without attachment processing; the returned
        // list keeps this order.
        result.add(AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(teams.toArray(new DynamicObject[0]), ORG_TEAM, false));
        result.add(AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(teamStructs.toArray(new DynamicObject[0]), ORG_TEAM_STRUCT, false));

        HisVersionParamListBo paramListBo = new HisVersionParamListBo();
        paramListBo.setAtomicTrans(false);
        paramListBo.setEventId(eventId);
        paramListBo.setListHisVersionParamBo(result);
        // The version change runs before the method returns, so the returned parameters are the
        // same objects already passed to it.
        HisModelController.getInstance().batchHisVersionChange(paramListBo);
        return result;
    }

    private static DynamicObject buildTeam(DynamicObject team, DynamicObject org, String prefix, OrgTeamBasicInfoBO basicInfo) {
        // 团队id、boid=组织的
        team.set("id", org.getLong("id"));
        // Because the team reuses the org's id and boid, a team can be found by its org's ids.
        team.set("boid", org.getLong("boid"));
        team.set("number", prefix + "_" + org.getString("number"));
        team.set("name", org.get("name"));
        team.set("teamtype", basicInfo.getTeamTypeId());
        team.set("orgtype", basicInfo.getOrgTypeId());
        team.set("otclassify", basicInfo.getOtClassifyId());
        // The parent field comes from basicInfo. With parentorg, the org's parentorg.id becomes
        // the team's parent. That value is an org id, so, by the id reuse above, it is also the id
        // of the parent's team.
        team.set("parent", org.getLong(basicInfo.getParentField() + ".id"));
        // The version dates bsed, firstbsed and bsled, and the enable flag, are copied from the
        // org, so the team's version covers the same period.
        team.set("bsed", org.getDate("bsed"));
        team.set("firstbsed", org.getDate("firstbsed"));
        team.set("bsled", org.getDate("bsled"));
        team.set("enable", org.getString("enable"));
        // Status is fixed at C for every new team; the org's own status is not read.
        team.set("status", "C");
        team.set("org", org.get("org"));
        return team;
    }

    private static DynamicObject buildTeamStruct(DynamicObject teamStruct, DynamicObject orgStruct, OrgTeamBasicInfoBO basicInfo) {
        // The org id read through orgIdField (for example adminorg.id) doubles as the team id,
        // since buildTeam gives each team its org's id.
        long orgTeamId = orgStruct.getLong(basicInfo.getOrgIdField());
        // Unlike teams, each team structure gets a freshly generated id instead of the org
        // structure's id.
        teamStruct.set("id", ORM.create().genLongId(ORG_TEAM_STRUCT));
        teamStruct.set("orgteam", orgTeamId);
        teamStruct.set("orgteamhisid", orgTeamId);
        teamStruct.set("parentorgteam", orgStruct.getLong(basicInfo.getParentField() + ".id"));
        teamStruct.set("structlongnumber", orgStruct.getString("structlongnumber"));
        teamStruct.set("level", orgStruct.getInt("level"));
        teamStruct.set("isroot", orgStruct.get("isroot"));
        // The project and the classification come from basicInfo, not from the org structure row.
        teamStruct.set("structproject", basicInfo.getStructProjectId());
        teamStruct.set("otclassify", basicInfo.getOtClassifyId());
        teamStruct.set("bsed", orgStruct.getDate("bsed"));
        teamStruct.set("firstbsed", orgStruct.getDate("firstbsed"));
        teamStruct.set("bsled", orgStruct.getDate("bsled"));
        teamStruct.set("enable", orgStruct.getString("enable"));
        teamStruct.set("status", "C");
        return teamStruct;
    }
}
