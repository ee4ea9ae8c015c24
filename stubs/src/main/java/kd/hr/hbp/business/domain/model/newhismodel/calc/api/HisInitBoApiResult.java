/*
 * Stand-in for the HR base platform: the rows saved for one initialized business object, its
 * current row first and then its versions.
 */
package kd.hr.hbp.business.domain.model.newhismodel.calc.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisInitBoApiResult {
    private final List<DynamicObject> dynamicObjectList;

    public HisInitBoApiResult(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }
}
