/*
 * Writes the rows of one staffing-detail entity for OrgStaffBaseService, with the datastatus
 * values of EventOperateEnums: temporary saves, effecting saves, inserts of new effecting rows,
 * saves that keep the status, and deletes. Each implementation names its entity.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.bean.StaffHisParamBO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;

/**
 * Subclasses give only the entity name. Each public method stamps fields on the caller's rows in
 * place where needed, then writes through a new helper for that entity. The effecting insert sets
 * enable and then delegates to the effecting save, so both fields go out in one save. Deletes go
 * by id, and the temp delete also by status.
 */
public abstract class AbstractStaffHistoryService {

    protected abstract String getEntityName();

    /**
     * 保存多个数据-暂存，挂在参数的编制方案下
     */
    public void batchSaveTempBoDataHis(StaffHisParamBO staffHisParamBO) {
        List<DynamicObject> dyns = staffHisParamBO.getDyns();
        dyns.forEach(dyn -> {
            // Staff id and status overwrite whatever the rows held; after the call the caller's
            // objects carry the new values.
            dyn.set("staff", staffHisParamBO.getStaffId());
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
     * 新增并生效
     */
    public void batchSaveAndEnableBoDataHis(List<DynamicObject> dyns) {
        dyns.forEach(dyn -> dyn.set("enable", "1"));
        // Delegating after setting enable keeps the order: enable first, then effecting status,
        // then a single save.
        batchModifyAndEffectBoData(dyns);
    }

    public void batchDeleteBoDataHis(List<DynamicObject> dyns) {
        // Only the ids of the rows are used: their status is not checked, unlike
        // batchDeleteTempData.
        helper().deleteByFilter(new QFilter[]{new QFilter("id", "in",
                dyns.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList()))});
    }

    /**
     * 仅组织版本变化：原样保存，不改状态
     */
    public void batchModifyBoDataHis(List<DynamicObject> dyns) {
        save(dyns);
    }

    /**
     * 删除暂存数据，非暂存的行不删除
     */
    public void batchDeleteTempData(Object[] ids) {
        // The two filters are ANDed, so an id whose row is effecting or in another non-temp status
        // is left in place.
        helper().deleteByFilter(new QFilter[]{new QFilter("id", "in", ids),
                new QFilter("datastatus", "=", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue())});
    }

    private HRBaseServiceHelper helper() {
        // A new helper on each call, holding only the entity name.
        return new HRBaseServiceHelper(getEntityName());
    }

    private void save(List<DynamicObject> dyns) {
        // The list is copied into an array for the helper; an empty list gives an empty array.
        helper().save(dyns.toArray(new DynamicObject[0]));
    }
}
