/*
 * One staffing-detail history operation: the detail entity, the staffing plan (haos_staff) id,
 * the rows, and for change the ids left unchanged and the ids whose only change is the org
 * version. The lists start empty.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class StaffHisParamBO {

    private String entityName;

    private long staffId;

    private List<DynamicObject> dyns = new ArrayList<>();

    private List<Long> noChangeIdList = new ArrayList<>();

    private List<Long> onlyOrgVersionChangeList = new ArrayList<>();

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public List<DynamicObject> getDyns() {
        return dyns;
    }

    public void setDyns(List<DynamicObject> dyns) {
        this.dyns = dyns;
    }

    public List<Long> getNoChangeIdList() {
        return noChangeIdList;
    }

    public void setNoChangeIdList(List<Long> noChangeIdList) {
        this.noChangeIdList = noChangeIdList;
    }

    public List<Long> getOnlyOrgVersionChangeList() {
        return onlyOrgVersionChangeList;
    }

    public void setOnlyOrgVersionChangeList(List<Long> onlyOrgVersionChangeList) {
        this.onlyOrgVersionChangeList = onlyOrgVersionChangeList;
    }
}
