/*
 * Stand-in for the HR base platform: the rows saved by an initialization, per business object.
 */
package kd.hr.hbp.business.domain.model.newhismodel.init;

import java.util.Map;

import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiResult;
import kd.hr.hbp.business.domain.service.impl.newhismodel.init.BoInitGroupKey;

public class HisInitDataAndError {
    private final Map<BoInitGroupKey, HisInitBoApiResult> data;

    public HisInitDataAndError(Map<BoInitGroupKey, HisInitBoApiResult> data) {
        this.data = data;
    }

    public Map<BoInitGroupKey, HisInitBoApiResult> getData() {
        return data;
    }
}
