/*
 * Upgrade task that gives each staff dimension lacking a flexprop a bos_flex_property under the
 * haos_staffflex flex scheme, saves all dimensions, and disables its own job and schedule only
 * when no creation failed. Dimensions are walked in their loaded order, and combined dimensions
 * are skipped.
 */
package kd.hr.haos.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StaffDimFlexPropUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(StaffDimFlexPropUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("StaffDimFlexPropUpgradeTask_start");
        upgradeData();
        LOGGER.info("StaffDimFlexPropUpgradeTask_end");
    }

    private void upgradeData() {
        DynamicObject[] allDim = StaffDimensionRepository.getInstance().loadAllDynamicObjectArray();
        // Any failure keeps the job and schedule enabled, so a later run can retry the dimensions
        // that still lack a flexprop.
        boolean isFailed = false;
        for (DynamicObject dyn : allDim) {
            boolean iscombo = dyn.getBoolean("iscombdim");
            if (iscombo) {
                //跳过组合维度
                continue;
            }
            DynamicObject flexprop = dyn.getDynamicObject("flexprop");
            // 生成弹性域
            if (flexprop == null && !saveFlexProp(dyn)) {
                LOGGER.error("StaffDimFlexPropUpgradeTask_saveFlexProp_fail");
                isFailed = true;
            }
        }
        // Every dimension is saved, including those whose flexprop could not be set.
        StaffDimensionRepository.getInstance().saveDyns(allDim);
        if (!isFailed) {
            ScheduleManager scheduleManager =
                    (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
            scheduleManager.disableJob("4MO7E3OXJK0O");
            scheduleManager.disableSchedule("4MO7FX+WI4CD");
        }
    }

    /**
     * Reuses an existing property whose valuesource is the dimension's basedata id under the
     * scheme, otherwise builds and saves a new one. Returns false, leaving flexprop unset, when
     * the scheme is missing or the save fails.
     */
    private boolean saveFlexProp(DynamicObject dyn) {
        DynamicObject ent = dyn.getDynamicObject("basedata");
        //弹性域方案
        HRBaseServiceHelper flexHelper = new HRBaseServiceHelper("bos_flex");
        DynamicObject flex = flexHelper.loadDynamicObject(new QFilter("formid", "=", "haos_staffflex"));
        if (flex == null) {
            return false;
        }
        //弹性域属性
        HRBaseServiceHelper qr = new HRBaseServiceHelper("bos_flex_property");
        QFilter propQfilter = new QFilter("valuesource", "=", ent.getString("id"));
        propQfilter.and(new QFilter("flexid", "=", flex.getLong("id")));
        DynamicObject newProp = qr.loadDynamicObject(propQfilter);
        //有即返回，无则重新生成弹性域属性
        if (newProp != null) {
            dyn.set("flexprop", newProp);
            return true;
        }
        newProp = qr.generateEmptyDynamicObject();
        // For example, dimension number D01 gives the property number HR-D01.
        newProp.set("number", "HR-" + dyn.getString("number"));
        newProp.set("name", dyn.get("name"));
        newProp.set("valuesource", ent);
        newProp.set("valuetype", 1);
        newProp.set("flexid", flex);
        newProp.set("disprops", "{\"type\":\"1\",\"disp\":{\"dispprop\":\"2\"}}");
        newProp.set("enable", "1");
        newProp.set("status", "C");
        //保存弹性域属性
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperationResult result = opImpl.localInvokeOperation("save", new DynamicObject[]{newProp},
            OperateOption.create());
        // flexprop is assigned only after a successful save, so a failed save leaves the dimension
        // without a flexprop.
        if (result.isSuccess()) {
            dyn.set("flexprop", newProp);
            return true;
        }
        return false;
    }

}
