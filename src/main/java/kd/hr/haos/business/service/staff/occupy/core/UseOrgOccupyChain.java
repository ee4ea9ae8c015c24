/*
 * Checks one headcount dimension for each query parameter: the headcount held directly by an
 * organization. The constructor loads the summary records into the inherited staffOccupyResultMap,
 * caches organization names for the orgTeamIds in the input, and fills the parameters' flex
 * fields. Per parameter, occupyCalc skips special-rule cases, looks up the record under the
 * year-organization key from getOccupyKey, and hands it to the inherited commonStaffNumValid.
 * getKeyFieldName and buildReasonMessage supply the organization name and the shortage text for
 * the inherited code. setSerialNumbers must be called before occupyCalc for special rules to take
 * effect.
 */
package kd.hr.haos.business.service.staff.occupy.core;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.service.staff.occupy.bean.StaffDetailBO;
import kd.hr.haos.business.service.staff.service.StaffFlexServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 人员编制校验节点：直属编制
 */
public class UseOrgOccupyChain extends AbstractStaffOccupyService {

    /**
     * 特殊规则编码集合
     */
    private List<String> serialNumbers;

    /**
     * Everything occupyCalc needs is prepared here, so an instance is ready once constructed; the
     * inherited fields it writes are only usable after super() has run.
     */
    public UseOrgOccupyChain(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        // 编制汇总表记录的map，
        staffOccupyResultMap = staffOccupyService.queryUseStaffInfo();
        // The set collapses repeated orgTeamIds, so each organization is queried and cached once;
        // the parameter count is only an upper bound for its size.
        Set<Long> adminOrgBoIdSet = Sets.newHashSetWithExpectedSize(staffQueryInParams.size());
        // 储存人员的组织信息，
        for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
            Long orgTeamId = staffQueryInParam.getOrgTeamId();
            adminOrgBoIdSet.add(orgTeamId);
        }
        // 组装编制展示字段信息
        initKeyFieldIdVsNameMap(adminOrgBoIdSet);
        // 组装表头字段信息
        StaffFlexServiceHelper.setParamFlexValue(staffQueryInParams);
        // The whole map is logged, so the output grows with the number of summary records.
        logger.info("UseOrgOccupyChain.init.staffOccupyResultMap:{}", staffOccupyResultMap.toString());
    }

    /**
     * 缓存组织bo Id、组织名称的映射
     */
    private void initKeyFieldIdVsNameMap(Set<Long> adminOrgBoIdSet) {
        QFilter idFilter = new QFilter("id", "in", adminOrgBoIdSet);
        DynamicObject[] adminOrgDyns = AdOrgRepository.getInstance().queryOriginalArray("id, name", new QFilter[]{idFilter});
        Map<Long, String> adminOrgBoIdVsNameMap = Arrays.stream(adminOrgDyns)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("name")));
        // The loop runs over the requested ids rather than the query result, so an id with no
        // matching row is still cached, with a null name.
        for (Long adminOrgBoId : adminOrgBoIdSet) {
            String name = adminOrgBoIdVsNameMap.get(adminOrgBoId);
            useOrgBoIdOrDutyOrgIdVsBoNameMap.put(adminOrgBoId, name);
        }
    }

    public void setSerialNumbers(List<String> serialNumbers){
        this.serialNumbers = serialNumbers;
    }

    /**
     * 编制校验计算
     */
    @Override
    protected boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam) {
        // 特殊规则不再校验直属编制
        // 当参数中存在检查编制的特殊规则编码时
        if (checkSpecialRule(staffQueryInParam)) {
            // The out-param is flagged so the caller can tell this skip from a normal pass; no
            // headcount comparison is made.
            staffQueryOutParam.setSpecialRule(true);
            return false;
        }
        // staffOccupyResultMap为空，不校检
        if (CollectionUtils.isEmpty(staffOccupyResultMap)) {
            // With no summary records there is nothing to compare against, so false is returned
            // for every parameter.
            return false;
        }
        // 1、计算入参人关键key：年度，组织
        String occupyKey = getOccupyKey(staffQueryInParam);
        // 2、用工核查是否存在对应组织的编制数据
        StaffDetailBO staffDetailBO = staffOccupyResultMap.get(occupyKey);
        // A missing record for this year and organization also returns false without any check.
        if (staffDetailBO != null) {
            // 控制策略为"4"时不限制编制
            String controlStrategy = staffDetailBO.getControlStrategy();
            if ("4".equals(controlStrategy)) {
                return false;
            }
            return commonStaffNumValid(staffQueryInParam, staffQueryOutParam, staffDetailBO);
        }
        return false;
    }

    /**
     * 根据入参获取编制校验的唯一key
     */
    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        // a.年
        Date effDate = staffQueryInParam.getEffDate();
        // The key is the year of the effective date, a hyphen and orgTeamId, so year Y with team
        // 1001 gives "Y-1001"; it must match the keys of the map loaded in the constructor.
        int year = HRDateTimeUtils.getYear(effDate);
        // b.组织
        return year + "-" + staffQueryInParam.getOrgTeamId();
    }

    /**
     * Unlike getOccupyKey, this key leaves out the year, so the same organization in different
     * years shares one key.
     */
    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        // b.组织
        return String.valueOf(staffQueryInParam.getOrgTeamId());
    }

    @Override
    protected String getKeyFieldName(StaffDetailBO staffDetailBO) {
        // The lookup uses the record's useOrgBOId in a cache keyed by the input orgTeamIds, so a
        // name is found only when both ids are the same value; otherwise the result is null.
        long useOrgBoId = staffDetailBO.getUseOrgBOId();
        return useOrgBoIdOrDutyOrgIdVsBoNameMap.get(useOrgBoId);
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        // %1$s receives the name and %2$s the remaining count; the text is loaded under resource
        // key UseOrgOccupyChain_0 so it can be localized.
        return String.format(ResManager.loadKDString("“%1$s”编制不足（空余直属编制：%2$s）。",
                "UseOrgOccupyChain_0", "hrmp-haos-business", new Object[0]), name, remainStaffNum);
    }

    /**
     * 当前传入的inParam中，other 的key字段:specialRuleSerialKey 的value被包含在serialNumbers中时即进行处理
     * @param staffQueryInParam 入参
     * @return 是否命中特殊规则
     */
    private boolean checkSpecialRule (StaffQueryInParam staffQueryInParam) {
        // If setSerialNumbers was never called, or was given an empty list, no parameter is
        // special; a parameter without specialRuleSerialKey gives null, which matches only if the
        // list holds null.
        if(!CollectionUtils.isEmpty(serialNumbers)) {
            Map<String,Object> other = staffQueryInParam.getOther();
            String serialNumber = (String) other.get("specialRuleSerialKey");
            return serialNumbers.contains(serialNumber);
        }
        return false;
    }
}
