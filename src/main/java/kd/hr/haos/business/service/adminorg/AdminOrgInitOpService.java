/*
 * Initializes history versions of administrative organizations and their linked entities in bulk,
 * in one of two ways. saveNew builds one version parameter per entity, stamps each with the init
 * batch and sends them all in one batch version change. It then syncs org-team data under the
 * event id that change returned, and refreshes admin org and org team tables for the org ids in
 * the structure and sort-code entries. saveNewWithInvalidHis instead runs a separate init call per
 * entity, grouped by the field in boGroupFieldMap, and then writes fields back onto the detail and
 * structure rows it created. The only shared state is the static singleton and that
 * entity-to-group-field map.
 */
package kd.hr.haos.business.service.adminorg;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.adminorg.bean.OrgTeamBasicInfoBO;
import kd.hr.haos.business.service.adminorg.bean.TeamCoopRelBO;
import kd.hr.haos.business.service.orgteam.OrgTeamSynService;
import kd.hr.haos.business.service.performanceopt.PerformanceOptimization0804DataHelper;
import kd.hr.haos.business.service.performanceopt.impl.AdminOrgPerformanceOptimization0804DataHelper;
import kd.hr.haos.business.service.performanceopt.impl.OrgTeamPerformanceOptimization0804DataHelper;
import kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper;
import kd.hr.haos.business.servicehelper.model.upgrade.InitHisData;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelInitController;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiParam;
import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiResult;
import kd.hr.hbp.business.domain.model.newhismodel.init.HisInitDataAndError;
import kd.hr.hbp.business.domain.service.impl.newhismodel.init.BoInitGroupKey;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;

public class AdminOrgInitOpService implements IAdminOrgInitOpService {

    private static final Log logger = LogFactory.getLog(AdminOrgInitOpService.class);
    /**
     * Eagerly created single instance; with the private constructor, getInstance is the only way
     * to obtain the service.
     */
    private static AdminOrgInitOpService service = new AdminOrgInitOpService();

    /**
     * 单例，私有构造方法
     */
    private AdminOrgInitOpService() {
    }

    /**
     * Maps an entity number to the field its rows are grouped by during init; e.g.
     * haos_adminorgcompany rows are grouped by their adminorg value, haos_adminorgdetail rows by
     * number. Every entity that saveNewWithInvalidHis initializes, the group one included, has an
     * entry, since a missing one would yield a null group field in getHisInitBoApiParam.
     */
    public static final Map<String, String> boGroupFieldMap = new HashMap<>();

    static {
        boGroupFieldMap.put("haos_adminorgdetail", "number");
        boGroupFieldMap.put("haos_adminorggroup", "adminorg");
        boGroupFieldMap.put("haos_adminorgcompany", "adminorg");
        boGroupFieldMap.put("haos_orgsortcode", "adminorg");
        boGroupFieldMap.put("haos_adminorgstruct", "adminorg");
        boGroupFieldMap.put("haos_adminorgteam", "number");
        boGroupFieldMap.put("haos_adminorgstructure", "orgteam");
        boGroupFieldMap.put("haos_orgteamcooprel", "org");
        boGroupFieldMap.put("haos_adminorgdepartment", "adminorg");
        boGroupFieldMap.put("haos_orgbusinessfile", "adminorg");

    }

    public static AdminOrgInitOpService getInstance() {
        return service;
    }

    /**
     * Returns only the haos_adminorgdetail version rows produced by the init calls; rows of the
     * other entities are saved but not returned.
     */
    public List<DynamicObject> saveNewWithInvalidHis(DynamicObject[] dysArrays, Long eventId, Long initbatch, InitHisData initHisData) {
        long startTime = System.currentTimeMillis();
        List<HisVersionParamBo> listHisVersionParamBo = AdminOrgInitServiceHelper.buildAddNewHisVersionParamWithInvalidHis(dysArrays, initHisData);
        // Cooperation relations are added as their own entry even when the batch has none, unlike
        // saveNew, which adds them only when rows exist.
        Map<Long, List<TeamCoopRelBO>> orgCoopRelBOMap = AdminOrgInitServiceHelper.getCurBatchOrgCoopRelHisBOMap(dysArrays);
        HisVersionParamBo teamCoopRelHisParam = AdminOrgInitServiceHelper.buildAddNewHisParam(orgCoopRelBOMap);
        listHisVersionParamBo.add(teamCoopRelHisParam);
        long secondTimeMill = System.currentTimeMillis();
        logger.info(String.format(Locale.ROOT, "kd.hr.haos.business.service.adminorg.AdminOrgInitOpService.saveNew() construct hisVersionParam cost %s milliseconds", (secondTimeMill - startTime)));
        // Defaults and the init batch are stamped on every entity's rows before any init call, so
        // each call already receives complete rows.
        listHisVersionParamBo.forEach(hisVersionParamBo -> AdminOrgInitServiceHelper.setInitDefaultValue(hisVersionParamBo.getHisDyns(), initbatch));
        List<DynamicObject> hisResponseList = Lists.newArrayList();
        for (HisVersionParamBo hisVersionParamBo : listHisVersionParamBo) {
            HisInitBoApiParam hisInitBoApiParam = getHisInitBoApiParam(hisVersionParamBo);
            // Each entity is initialized in its own call. An unsuccessful response ends the
            // initialization with its error message.
            HrApiResponse<HisInitDataAndError> rs = HisModelInitController.getInstance().initBo(hisInitBoApiParam);
            if (!rs.isSuccess()) {
                throw new KDBizException(rs.getErrorMessage());
            }
            if (hisVersionParamBo.getEntityNumber().equals("haos_adminorgdetail")) {
                Map<BoInitGroupKey, HisInitBoApiResult> initResultMap = rs.getData().getData();
                // 回写行政组织当前版本的 firstbsed
                Map<Long,Date> boFirstBsedMap = new HashMap<>();
                for (HisInitBoApiResult result : initResultMap.values()) {
                    List<DynamicObject> adminorgVerisonList = result.getDynamicObjectList();
                    hisResponseList.addAll(adminorgVerisonList);
                    // Only current-version rows feed the map, giving one firstbsed per boid;
                    // Collectors.toMap throws if two current rows share a boid or a firstbsed is
                    // null.
                    boFirstBsedMap.putAll(adminorgVerisonList.stream().filter(dyn ->dyn.getBoolean("iscurrentversion")).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn.getDate("firstbsed"))));
                }
                HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
                // All stored detail rows of those boids are loaded, so every version of an org
                // gets the current version's firstbsed; e.g. if boid 5's current row has firstbsed
                // D, each row with boid 5 is saved with D.
                DynamicObject[] dyns = adminorgServiceHelper.query("id,firstbsed,boid",
                    new QFilter[] {new QFilter("boid","in",boFirstBsedMap.keySet())});
                Arrays.stream(dyns)
                    .forEach(dyn -> dyn.set("firstbsed", boFirstBsedMap.get(dyn.getLong("boid"))));
                adminorgServiceHelper.save(dyns);
            }
            // 设置组织团队结构biz id
            if (hisVersionParamBo.getEntityNumber().equals("haos_adminorgstructure")) {
                List<Long> orgteamstructList = new ArrayList<>();
                Map<BoInitGroupKey, HisInitBoApiResult> initResultMap = rs.getData().getData();
                // Collects the ids of the current-version structure rows just created; older
                // versions are left untouched.
                initResultMap.values().forEach(result -> orgteamstructList.addAll(result.getDynamicObjectList().stream().filter(dyn -> dyn.getBoolean("iscurrentversion")).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet())));
                HRBaseServiceHelper orgTeamStructServiceHelper = new HRBaseServiceHelper("haos_adminorgstructure");
                DynamicObject[] dyns = orgTeamStructServiceHelper.query("orgteamhisid, orgteam.id",
                    new QFilter[] {new QFilter("id", "in", orgteamstructList)});
                // Copies each structure row's own orgteam.id into orgteamhisid before saving.
                Arrays.stream(dyns).forEach(dyn -> dyn.set("orgteamhisid", dyn.getLong("orgteam.id")));
                orgTeamStructServiceHelper.save(dyns);
            }
        }
        logger.info(String.format(Locale.ROOT, "kd.hr.haos.business.service.adminorg.AdminOrgInitOpService.saveNew() call total cost  %s milliseconds", (System.currentTimeMillis() - startTime)));
        return hisResponseList;
    }

    /**
     * Builds a one-field grouping from boGroupFieldMap and turns off business, database and
     * history-field validation for the call.
     */
    private HisInitBoApiParam getHisInitBoApiParam(HisVersionParamBo hisVersionParamBo) {
        HisInitBoApiParam hisInitBoApiParam = new HisInitBoApiParam();
        LinkedHashSet<String> linkedHashSet = Sets.newLinkedHashSet();
        linkedHashSet.add(boGroupFieldMap.get(hisVersionParamBo.getEntityNumber()));
        hisInitBoApiParam.setBoGroupFields(linkedHashSet);
        hisInitBoApiParam.setDynamicObjects(hisVersionParamBo.getHisDyns());
        hisInitBoApiParam.setSkipBusinessValidate(true);
        hisInitBoApiParam.setSkipDbValidate(true);
        hisInitBoApiParam.setSkipHisFieldValidate(true);
        return hisInitBoApiParam;
    }

    /**
     * 组织初始化调用历史版本流转第一步
     *
     * @param dysArrays 组织详情历史版本对象数组
     */
    @Override
    public HisResponse<BatchVersionChangeRespData> saveNew(DynamicObject[] dysArrays, Long eventId, Long initbatch) {
        long startTime = System.currentTimeMillis();
        HisVersionParamListBo hisVersionParamListBo = new HisVersionParamListBo();
        // The whole list goes through one batch version change call, with atomic transaction
        // turned off.
        hisVersionParamListBo.setAtomicTrans(false);
        // A null or zero event id leaves the event unset on the parameter list.
        if (eventId != null && !eventId.equals(0L)) {
            hisVersionParamListBo.setEventId(eventId);
        }
        List<HisVersionParamBo> listHisVersionParamBo = AdminOrgInitServiceHelper.buildAddNewHisVersionParam(dysArrays);
        HisVersionParamBo orgStructHisParam = AdminOrgInitServiceHelper.buildAddNewHisParam(dysArrays);
        listHisVersionParamBo.add(orgStructHisParam);
        //组织层级码初始化
        HisVersionParamBo orgSortCodeHisParam = AdminOrgInitServiceHelper.buildSortCodeAddNewHisParam(dysArrays);
        listHisVersionParamBo.add(orgSortCodeHisParam);
        // 组织合作关系
        Map<Long, List<TeamCoopRelBO>> orgCoopRelBOMap = AdminOrgInitServiceHelper.getCurBatchOrgCoopRelBOMap(dysArrays);
        HisVersionParamBo teamCoopRelHisParam = AdminOrgInitServiceHelper.buildAddNewHisParam(orgCoopRelBOMap);
        // The cooperation-relation entry is added only when it has rows, so an empty batch sends
        // no such entry.
        if (!ObjectUtils.isEmpty(teamCoopRelHisParam.getHisDyns())) {
            listHisVersionParamBo.add(teamCoopRelHisParam);
        }
        hisVersionParamListBo.setListHisVersionParamBo(listHisVersionParamBo);
        // Attachment handling is switched off and init defaults applied for every entry before the
        // batch call reads the list.
        listHisVersionParamBo.forEach(hisVersionParamBo -> {
            // 禁用新历史版本框架的附件处理
            hisVersionParamBo.setNeedProcessAttachment(false);
            AdminOrgInitServiceHelper.setInitDefaultValue(hisVersionParamBo.getHisDyns(), initbatch);
        });
        long secondTimeMill = System.currentTimeMillis();
        logger.info(String.format(Locale.ROOT, "kd.hr.haos.business.service.adminorg.AdminOrgInitOpService.saveNew() construct hisVersionParam cost %s milliseconds", (secondTimeMill - startTime)));
        // 调用历史版本流转第一步
        HisResponse<BatchVersionChangeRespData> versionChangeRespDataHisResponse = HisModelController.getInstance().batchHisVersionChange(hisVersionParamListBo);
        logger.info(String.format(Locale.ROOT, "kd.hr.haos.business.service.adminorg.AdminOrgInitOpService.saveNew() call his change interface cost %s milliseconds", (System.currentTimeMillis() - secondTimeMill)));
        // Picks the rows of the structure entry by its entity key; they are passed to the org-team
        // sync below.
        Optional<DynamicObject[]> orgStructDyn = listHisVersionParamBo.stream()
            .filter(hisVersionParamBo -> HRStringUtils.equals(hisVersionParamBo.getEntityNumber(), AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey()))
            .map(HisVersionParamBo::getHisDyns)
            .findAny();

        // 组织团队基础信息使用固定默认值
        OrgTeamBasicInfoBO orgTeamBasicInfoBO = new OrgTeamBasicInfoBO(1010L, 1010L,
            1010L, 1010L, "adminorg.id", "parentorg");
        orgTeamBasicInfoBO.setPrefixId(1010L);
        // Must run after the batch change, since it uses the event id from that response; the
        // entries it returns are appended so performanceOptProcess scans them too.
        listHisVersionParamBo.addAll(OrgTeamSynService.getInstance().addNewSync(dysArrays, orgStructDyn.get(), versionChangeRespDataHisResponse.getData().getEventId(), orgTeamBasicInfoBO));
        logger.info(String.format(Locale.ROOT, "kd.hr.haos.business.service.adminorg.AdminOrgInitOpService.saveNew() call total cost  %s milliseconds", (System.currentTimeMillis() - startTime)));

        // Runs last, once both the batch change and the org-team sync have added their entries.
        performanceOptProcess(listHisVersionParamBo); // 走表更新性能优化
        return versionChangeRespDataHisResponse;
    }

    /**
     * Returns the adminorg ids of the sort-code entry, or null if the list has none.
     */
    private Set<Long> filterSortCodeAdminOrgId(List<HisVersionParamBo> effectingVersionList) {
        return getAdminOrgIdSet(effectingVersionList, AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey());
    }

    /**
     * Returns the adminorg ids of the structure entry, or null if the list has none.
     */
    private Set<Long> filterStructAdminOrgId(List<HisVersionParamBo> effectingVersionList) {
        return getAdminOrgIdSet(effectingVersionList, AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
    }

    private Set<Long> getAdminOrgIdSet(List<HisVersionParamBo> effectingVersionList,String entityNumber) {
        // Only one entry per entity number is read; if several share the key, findAny decides
        // which, and the rest are ignored.
        Optional<HisVersionParamBo> matchedHisVersionParamBoOpt = effectingVersionList.stream().filter(hisVersionParamBo -> entityNumber.equals(hisVersionParamBo.getEntityNumber())).findAny();
        // Reads adminorg.id from every row of that entry into a set, so duplicate ids collapse;
        // with no matching entry the result is null, not an empty set.
        return matchedHisVersionParamBoOpt.map(hisVersionParamBo -> Arrays.stream(hisVersionParamBo.getHisDyns()).map(struct -> struct.getLong("adminorg.id")).collect(Collectors.toSet())).orElse(null);
    }

    /**
     * 基于结构和层级码变化的行政组织，更新行政组织与组织团队数据
     *
     * @param effectingVersionList
     * 第一步结果
     */
    private void performanceOptProcess(List<HisVersionParamBo> effectingVersionList) {
        // Both sets come from the same list and are handed unchanged to both helpers, so admin org
        // and org team updates cover the same orgs.
        Set<Long> updateStructAdminOrgIdSet = filterStructAdminOrgId(effectingVersionList);
        Set<Long> updateSortCodeAdminOrgIdSet = filterSortCodeAdminOrgId(effectingVersionList);
        // 更新行政组织数据
        PerformanceOptimization0804DataHelper adminOrgPerformanceOptimization0804DataHelper = new AdminOrgPerformanceOptimization0804DataHelper();
        adminOrgPerformanceOptimization0804DataHelper.setUpdateStructAdminOrgIdSet(updateStructAdminOrgIdSet);
        adminOrgPerformanceOptimization0804DataHelper.setUpdateSortCodeAdminOrgIdSet(updateSortCodeAdminOrgIdSet);
        // Admin org data is updated before org team data.
        adminOrgPerformanceOptimization0804DataHelper.update();

        // 更新组织团队数据
        OrgTeamPerformanceOptimization0804DataHelper orgTeamPerformanceOptimization0804DataHelper = new OrgTeamPerformanceOptimization0804DataHelper();
        orgTeamPerformanceOptimization0804DataHelper.setUpdateStructAdminOrgIdSet(updateStructAdminOrgIdSet);
        orgTeamPerformanceOptimization0804DataHelper.setUpdateSortCodeAdminOrgIdSet(updateSortCodeAdminOrgIdSet);
        // Org team data is updated from the same structure and sort-code id sets.
        orgTeamPerformanceOptimization0804DataHelper.update();

    }


}
