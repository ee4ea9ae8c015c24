/*
 * Stand-in for the HR base platform: one batch version change over several history entities.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries an event id and a replaceable, initially empty list of per-entity version parameters.
 */
public class HisVersionParamListBo {
    private boolean atomicTrans = true;
    private Long eventId;
    private List<HisVersionParamBo> listHisVersionParamBo = new ArrayList<>();

    public void setAtomicTrans(boolean atomicTrans) {
        this.atomicTrans = atomicTrans;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public List<HisVersionParamBo> getListHisVersionParamBo() {
        return listHisVersionParamBo;
    }

    public void setListHisVersionParamBo(List<HisVersionParamBo> listHisVersionParamBo) {
        this.listHisVersionParamBo = listHisVersionParamBo;
    }
}
