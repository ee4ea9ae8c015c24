/*
 * Loads the staffing summary for the params of a headcount check: the effecting, enabled
 * haos_useorgdetail rows of the staffing plans (haos_staff) of the params' years, for the params'
 * orgs, keyed "year-useOrgBoId".
 */
package kd.hr.haos.business.service.staff.occupy.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.occupy.bean.StaffDetailBO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Built once with the check params; queryUseStaffInfo takes the distinct years and org ids of all
 * params, runs one query, and turns each returned row into a StaffDetailBO. Callers then look up a
 * param's figures under the key of its effective year and org team id.
 */
public class StaffOccupyService {

    private final List<StaffQueryInParam> staffQueryInParams;

    public StaffOccupyService(List<StaffQueryInParam> staffQueryInParams) {
        this.staffQueryInParams = staffQueryInParams;
    }

    public Map<String, StaffDetailBO> queryUseStaffInfo() {
        // A set, so params of the same year collapse: effective dates in 2023, 2023 and 2024 give
        // {2023, 2024}.
        Set<Integer> years = staffQueryInParams.stream().map(param -> HRDateTimeUtils.getYear(param.getEffDate()))
                .collect(Collectors.toSet());
        Set<Long> orgIds = staffQueryInParams.stream().map(StaffQueryInParam::getOrgTeamId).collect(Collectors.toSet());
        // The org and year filters are separate "in" filters, so a row matches any pair from the
        // two sets. For params (2023, org A) and (2024, org B), a 2024 row of org A comes back too
        // and is only kept under its own key.
        DynamicObject[] details = new HRBaseServiceHelper("haos_useorgdetail").query(
                "useorg.id, staff.year, controlstrategy, staffnum, usestaffnum", new QFilter[]{
                        new QFilter("useorg.id", "in", orgIds),
                        new QFilter("staff.year", "in", years),
                        new QFilter("datastatus", "=", EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()),
                        new QFilter("enable", "=", "1")});
        // Sized to the row count, since each row gives at most one entry.
        Map<String, StaffDetailBO> result = new HashMap<>(details.length);
        for (DynamicObject detail : details) {
            StaffDetailBO bo = new StaffDetailBO();
            bo.setUseOrgBOId(detail.getLong("useorg.id"));
            bo.setControlStrategy(detail.getString("controlstrategy"));
            bo.setStaffNum(detail.getInt("staffnum"));
            bo.setUseStaffNum(detail.getInt("usestaffnum"));
            // Key such as "2024-1001". If two rows share year and org, the later put replaces the
            // earlier, so the query's row order decides.
            result.put(detail.getInt("staff.year") + "-" + bo.getUseOrgBOId(), bo);
        }
        return result;
    }
}
