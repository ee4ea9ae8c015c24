/*
 * Stand-in for the HR base platform: the rows of one history entity to be versioned together.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionParamBo {
    private String entityNumber;
    private DynamicObject[] hisDyns;
    private boolean needProcessAttachment = true;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DynamicObject[] getHisDyns() {
        return hisDyns;
    }

    public void setHisDyns(DynamicObject[] hisDyns) {
        this.hisDyns = hisDyns;
    }

    public void setNeedProcessAttachment(boolean needProcessAttachment) {
        this.needProcessAttachment = needProcessAttachment;
    }
}
