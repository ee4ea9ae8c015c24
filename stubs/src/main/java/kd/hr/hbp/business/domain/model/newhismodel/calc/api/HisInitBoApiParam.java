/*
 * Stand-in for the HR base platform: the rows to initialize as business objects with history, and
 * the fields whose values group the rows of one business object. initBo checks nothing, so the
 * switches that skip its checks change nothing here.
 */
package kd.hr.hbp.business.domain.model.newhismodel.calc.api;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class HisInitBoApiParam {
    private Set<String> boGroupFields = new LinkedHashSet<>();
    private DynamicObject[] dynamicObjects = new DynamicObject[0];
    private boolean skipBusinessValidate;
    private boolean skipDbValidate;
    private boolean skipHisFieldValidate;

    public Set<String> getBoGroupFields() {
        return boGroupFields;
    }

    public void setBoGroupFields(Set<String> boGroupFields) {
        this.boGroupFields = boGroupFields;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public void setSkipBusinessValidate(boolean skipBusinessValidate) {
        this.skipBusinessValidate = skipBusinessValidate;
    }

    public void setSkipDbValidate(boolean skipDbValidate) {
        this.skipDbValidate = skipDbValidate;
    }

    public void setSkipHisFieldValidate(boolean skipHisFieldValidate) {
        this.skipHisFieldValidate = skipHisFieldValidate;
    }
}
