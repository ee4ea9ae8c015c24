/*
 * Fills the flex-dimension values of headcount-check params from what each param carries in
 * getOther(): a value under a flex dimension code (flexdim1..flexdim20), a row or an id, is also
 * put under <code>_id as the id. Params without such values are left as they are.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;

public class StaffFlexServiceHelper {

    private static final int FLEX_DIM_COUNT = 20;

    public static void setParamFlexValue(List<StaffQueryInParam> staffQueryInParams) {
        for (StaffQueryInParam param : staffQueryInParams) {
            Map<String, Object> other = param.getOther();
            for (int i = 1; i <= FLEX_DIM_COUNT; i++) {
                Object value = other.get("flexdim" + i);
                if (value instanceof DynamicObject) {
                    other.put("flexdim" + i + "_id", ((DynamicObject) value).getLong("id"));
                } else if (value instanceof Number) {
                    other.put("flexdim" + i + "_id", ((Number) value).longValue());
                }
            }
        }
    }
}
