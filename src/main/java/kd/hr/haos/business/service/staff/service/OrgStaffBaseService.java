/*
 * Applies save, enable, disable, change and temporary-delete operations to staffing detail history
 * records. Each StaffHisParamBO is sent to a handler chosen by its entity name. The static map
 * links the three detail entities to their AbstractStaffHistoryService implementations, and
 * parameters for any other entity are skipped without error. change is the involved path. It loads
 * the staff's current temporary and effecting records under an organization permission filter and
 * sorts the requested records into new, changed and org-version-only modified groups. Database
 * records absent from the request are marked for deletion, and each non-empty group then goes to
 * the handler.
 */
package kd.hr.haos.business.service.staff.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.staff.bean.StaffHisParamBO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EventOperateEnums;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制明细子实体的历史数据操作实现
 */
public class OrgStaffBaseService implements IOpService {

    /**
     * 缓存3个所有人员子实体：
     */
    private static Map<String, AbstractStaffHistoryService> staffHisAttachMap;

    static {
        // The map is filled once when the class loads and only read afterwards, so all instances
        // share the same three handler objects.
        staffHisAttachMap = Maps.newHashMapWithExpectedSize(16);
        // 任职组织明细实体
        staffHisAttachMap.put("haos_dutyorgdetail", new StaffDutyOrgHisService());
        // 使用组织人员实体
        staffHisAttachMap.put("haos_useorgdetail", new StaffUseOrgHisService());
        // 多维度明细实体
        staffHisAttachMap.put("haos_muldimendetail", new StaffDimensionHisService());
    }

    @Override
    public void saveTemp(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            // 获取实体实现类
            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            // When no handler matches the entity name, the parameter is ignored silently.
            if(attach != null){
                //保存多个数据-暂存
                attach.batchSaveTempBoDataHis(staffHisParamBO);
            }
        });
    }

    @Override
    public void enable(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach((staffHisParamBO) -> {
            if (!CollectionUtils.isEmpty(staffHisParamBO.getDyns())) {
                staffHisParamBO.getDyns().stream().forEach((dyn) -> {
                    // The flag is set on the in-memory objects before they are passed on, so the
                    // handler writes them with enable "1".
                    dyn.set("enable", "1");
                });
                AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
                if (attach != null) {
                    // 保存多个数据-生效
                    attach.batchModifyAndEffectBoData(staffHisParamBO.getDyns());
                }
            }
        });
    }

    /**
     * 人员变动信息的组织，新增/删除/修改执行逻辑
     */
    @Override
    public void change(List<StaffHisParamBO> boList) {
        // Each parameter is processed on its own, with its own database load and its own four
        // lists.
        boList.stream().forEach(staffHisParamBO -> {
            // 修改原记录为 收集单据日期 并重新生效的数据
            List<DynamicObject> changeDynList = Lists.newArrayListWithExpectedSize(boList.size());
            // 修改原记录原信息修改的数据
            List<DynamicObject> modifyDynList = Lists.newArrayListWithExpectedSize(boList.size());
            // 客户端新增或修改 没有原记录id的数据
            List<DynamicObject> newDynList = Lists.newArrayListWithExpectedSize(boList.size());
            // 需删除的原数据
            List<DynamicObject> deleteDynList = Lists.newArrayListWithExpectedSize(boList.size());

            // Only records that belong to this staff, are in temporary or effecting status and
            // pass the permission filter count as existing; other records are neither changed nor
            // deleted here.
            DynamicObject[] dynsFromDB = getDynsFromDB(staffHisParamBO);
            // 本次需要进行操作的数据
            List<DynamicObject> needToBeOpDynList = staffHisParamBO.getDyns();
            // 变动时，只有组织版本跟着一起变导致不能根据changedate判断是新增的人员
            List<Long> onlyOrgVersionChangeEntryIdList = staffHisParamBO.getOnlyOrgVersionChangeList();
            if (!CollectionUtils.isEmpty(needToBeOpDynList)) {
                List<Long> idFromDBList = Arrays.stream(dynsFromDB).map(dyn -> dyn.getLong("id"))
                        .collect(Collectors.toList());
                // The order of the tests decides the group: the org-version-only list wins over
                // presence in the database, and an id found in neither becomes new. Example:
                // database ids 1, 2, 3, requested ids 2 and 9, org-version-only list [2]; 2 goes
                // to modify and 9 goes to new.
                needToBeOpDynList.stream().forEach(dyn -> {
                    long id = dyn.getLong("id");
                    // 包含在仅组织版本号发生变动的列表中
                    if (onlyOrgVersionChangeEntryIdList.contains(id)) {
                        // 修改原记录信息修改
                        modifyDynList.add(dyn);
                    } else if (idFromDBList.contains(id)) {
                        //修改原记录为 收集单据日期 并重新生效
                        changeDynList.add(dyn);
                    } else {
                        //新增
                        newDynList.add(dyn);
                    }
                });
            }
            //删除
            List<Long> idNeedToOpList = CollectionUtils.isEmpty(needToBeOpDynList) ? Lists.newArrayList()
                    : needToBeOpDynList.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
            List<Long> noChangeIdList = staffHisParamBO.getNoChangeIdList();
            // Continuing the example with noChangeIdList [3]: id 1 is neither requested nor marked
            // unchanged, so it is deleted, while 3 is kept.
            Arrays.stream(dynsFromDB).forEach(dyn -> {
                long id = dyn.getLong("id");
                //本次操作的数据未包含原人员明细界面中的
                if (!idNeedToOpList.contains(id) && !noChangeIdList.contains(id)) {
                    deleteDynList.add(dyn);
                }
            });
            // 保存历史sql操作
            AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
            // The groups are written in a fixed order: new, changed, deleted, then modified; an
            // empty group makes no call.
            if (attach != null) {
                if (!CollectionUtils.isEmpty(newDynList)) {
                    attach.batchSaveAndEnableBoDataHis(newDynList);
                }
                if (!CollectionUtils.isEmpty(changeDynList)) {
                    attach.batchModifyAndEffectBoData(changeDynList);
                }
                if (!CollectionUtils.isEmpty(deleteDynList)) {
                    attach.batchDeleteBoDataHis(deleteDynList);
                }
                if (!CollectionUtils.isEmpty(modifyDynList)) {
                    attach.batchModifyBoDataHis(modifyDynList);
                }
            }
        });
    }

    /**
     * 在数据库查询对应历史数据
     */
    private DynamicObject[] getDynsFromDB(StaffHisParamBO staffHisParamBO) {
        String entityName = staffHisParamBO.getEntityName();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        long staffId = staffHisParamBO.getStaffId();
        QFilter staffIdFilter = new QFilter("staff", "=", staffId);
        QFilter orgPermQFilter;
        // Each known detail entity gets its own permission filter; any other entity name gets the
        // always-true filter "1" = 1, so only staff and status restrict the load.
        if (HRStringUtils.equals(entityName, "haos_useorgdetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForUseOrgEntry();
        } else if (HRStringUtils.equals(entityName, "haos_dutyorgdetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForDutyOrgEntry();
        } else if (HRStringUtils.equals(entityName, "haos_muldimendetail")) {
            orgPermQFilter = StaffCommonService.getOrgPermQFilterForMultiEntry();
        } else {
            orgPermQFilter = new QFilter("1", "=", 1);
        }
        // Records in any status other than temporary or effecting are not loaded, so change never
        // sees them.
        QFilter effectingFilter = new QFilter("datastatus", "in",
                new String[] { EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue(),
                        EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue() });
        return helper.loadDynamicObjectArray(new QFilter[] { staffIdFilter, effectingFilter, orgPermQFilter });
    }

    @Override
    public void disable(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach((staffHisParamBO) -> {
            if (!CollectionUtils.isEmpty(staffHisParamBO.getDyns())) {
                staffHisParamBO.getDyns().stream().forEach((dyn) -> {
                    // Mirrors enable with "0" and saves through the same modify-and-effect handler
                    // call.
                    dyn.set("enable", "0");
                });
                AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
                if (attach != null) {
                    // 保存多个数据-生效
                    attach.batchModifyAndEffectBoData(staffHisParamBO.getDyns());
                }
            }
        });
    }

    @Override
    public void deleteTemp(List<StaffHisParamBO> staffDyns) {
        staffDyns.forEach(staffHisParamBO -> {
            List<DynamicObject> dyns = staffHisParamBO.getDyns();
            if(!CollectionUtils.isEmpty(dyns)) {
                AbstractStaffHistoryService attach = staffHisAttachMap.get(staffHisParamBO.getEntityName());
                if(attach != null) {
                    // Ids are deduplicated, so a record listed twice is deleted once; an empty
                    // list makes no call.
                    attach.batchDeleteTempData(dyns.stream().map(dyn->dyn.getLong("id")).distinct().toArray());
                }
            }
        });
    }
}
