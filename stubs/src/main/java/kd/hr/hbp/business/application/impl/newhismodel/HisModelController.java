/*
 * Stand-in for the HR base platform's history model: a batch version change. Each row handed in is
 * a new business object. The row is saved as its current version, keeping its id as its id and as
 * its boid, and a first history version is saved beside it under a new id, with the row's dates.
 * Both are effecting. A row without an end date gets the open end, 2999-12-31, and one without
 * firstbsed gets its bsed.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<BatchVersionChangeRespData> batchHisVersionChange(HisVersionParamListBo paramList) {
        Long eventId = paramList.getEventId() != null ? paramList.getEventId() : ORM.create().genLongId("hbp_event");
        for (HisVersionParamBo param : paramList.getListHisVersionParamBo()) {
            String entityNumber = param.getEntityNumber();
            for (DynamicObject row : param.getHisDyns()) {
                if (row.getLong("id") == 0L) {
                    row.set("id", ORM.create().genLongId(entityNumber));
                }
                row.set("boid", row.getLong("id"));
                row.set("iscurrentversion", true);
                row.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
                if (row.getDate("bsled") == null) {
                    row.set("bsled", HRDateTimeUtils.getSysMaxDate());
                }
                if (row.getDate("firstbsed") == null) {
                    row.set("firstbsed", row.getDate("bsed"));
                }
                DynamicObject version = EntityStore.newObject(entityNumber);
                HRDynamicObjectUtils.copy(row, version);
                version.set("id", ORM.create().genLongId(entityNumber));
                version.set("iscurrentversion", false);
                EntityStore.save(entityNumber, row);
                EntityStore.save(entityNumber, version);
            }
        }
        return new HisResponse<>(new BatchVersionChangeRespData(eventId));
    }
}
