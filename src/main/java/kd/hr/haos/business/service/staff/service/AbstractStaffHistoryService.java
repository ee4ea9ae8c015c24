/*
 * Writes the rows of one staffing-detail entity for OrgStaffBaseService, with the datastatus
 * values of EventOperateEnums: temporary saves, effecting saves, inserts of new effecting rows,
 * in-place updates, and deletes. Each implementation names its entity.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.bean.StaffHisParamBO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;

public abstract class AbstractStaffHistoryService {

    protected abstract String getEntityName();

    /**
     * 保存多个数据-暂存，挂在参数的编制方案下
     */
    public void batchSaveTempBoDataHis(StaffHisParamBO staffHisParamBO) {
        List<DynamicObject> dyns = staffHisParamBO.getDyns();
        if (dyns.isEmpty()) {
            return;
        }
        dyns.forEach(dyn -> {
            if (dyn.getLong("id") == 0L) {
                dyn.set("id", ORM.create().genLongId(getEntityName()));
            }
            if (staffHisParamBO.getStaffId() != 0L) {
                dyn.set("staff", staffHisParamBO.getStaffId());
            }
            dyn.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue());
        });
        save(dyns);
    }

    /**
     * 保存多个数据-生效
     */
    public void batchModifyAndEffectBoData(List<DynamicObject> dyns) {
        dyns.forEach(dyn -> dyn.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()));
        save(dyns);
    }

    /**
     * 新增并生效；无id或id已被占用的行取新id
     */
    public void batchSaveAndEnableBoDataHis(List<DynamicObject> dyns) {
        Set<Long> usedIds = Arrays.stream(helper().query("id", new QFilter[]{new QFilter("id", "in", ids(dyns))}))
                .map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
        dyns.forEach(dyn -> {
            if (dyn.getLong("id") == 0L || usedIds.contains(dyn.getLong("id"))) {
                dyn.set("id", ORM.create().genLongId(getEntityName()));
            }
            dyn.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue());
            dyn.set("enable", "1");
        });
        save(dyns);
    }

    public void batchDeleteBoDataHis(List<DynamicObject> dyns) {
        helper().deleteByFilter(new QFilter[]{new QFilter("id", "in", ids(dyns))});
    }

    /**
     * 仅组织版本变化：原样更新，不改状态
     */
    public void batchModifyBoDataHis(List<DynamicObject> dyns) {
        save(dyns);
    }

    /**
     * 删除暂存数据，非暂存的行不删除
     */
    public void batchDeleteTempData(Object[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        helper().deleteByFilter(new QFilter[]{new QFilter("id", "in", ids),
                new QFilter("datastatus", "=", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue())});
    }

    private HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(getEntityName());
    }

    private void save(List<DynamicObject> dyns) {
        if (!dyns.isEmpty()) {
            helper().save(dyns.toArray(new DynamicObject[0]));
        }
    }

    private static List<Long> ids(List<DynamicObject> dyns) {
        return dyns.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
    }
}
