/*
 * Base of the headcount checks. It holds the params, the summary records, the org-name cache and
 * the summary loader, and runs occupyCalc for each param in order (occupyCalcAll). The shared
 * check commonStaffNumValid counts each passing param against the planned headcount less the
 * headcount used, per getDimensionCombKey across the run; true means the headcount is short.
 */
package kd.hr.haos.business.service.staff.occupy.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.service.staff.occupy.bean.StaffDetailBO;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;

public abstract class AbstractStaffOccupyService {

    protected Log logger = LogFactory.getLog(getClass());

    protected List<StaffQueryInParam> staffQueryInParams;

    /** key: 年度-组织boid */
    protected Map<String, StaffDetailBO> staffOccupyResultMap;

    protected StaffOccupyService staffOccupyService;

    protected Map<Long, String> useOrgBoIdOrDutyOrgIdVsBoNameMap = new HashMap<>();

    /** 本次已占用的编制数，key为getDimensionCombKey */
    private final Map<String, Integer> occupiedInRunMap = new HashMap<>();

    protected AbstractStaffOccupyService(List<StaffQueryInParam> staffQueryInParams) {
        this.staffQueryInParams = staffQueryInParams;
        this.staffOccupyService = new StaffOccupyService(staffQueryInParams);
    }

    /**
     * 逐个参数校验编制，按入参顺序返回结果
     */
    public List<StaffQueryOutParam> occupyCalcAll() {
        List<StaffQueryOutParam> outParams = new ArrayList<>(staffQueryInParams.size());
        for (StaffQueryInParam inParam : staffQueryInParams) {
            StaffQueryOutParam outParam = new StaffQueryOutParam();
            occupyCalc(inParam, outParam);
            outParams.add(outParam);
        }
        return outParams;
    }

    /**
     * @return true 编制不足
     */
    protected boolean commonStaffNumValid(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam,
                                          StaffDetailBO staffDetailBO) {
        String combKey = getDimensionCombKey(staffQueryInParam);
        int occupied = occupiedInRunMap.getOrDefault(combKey, 0);
        int remainStaffNum = staffDetailBO.getStaffNum() - staffDetailBO.getUseStaffNum() - occupied;
        if (remainStaffNum <= 0) {
            staffQueryOutParam.setStaffShort(true);
            staffQueryOutParam.setReason(buildReasonMessage(remainStaffNum, getKeyFieldName(staffDetailBO)));
            return true;
        }
        occupiedInRunMap.put(combKey, occupied + 1);
        return false;
    }

    protected abstract boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam);

    protected abstract String getOccupyKey(StaffQueryInParam staffQueryInParam);

    protected abstract String getDimensionCombKey(StaffQueryInParam staffQueryInParam);

    protected abstract String getKeyFieldName(StaffDetailBO staffDetailBO);

    protected abstract String buildReasonMessage(int remainStaffNum, String name);
}
