/*
 * The history of the existing parents of an import, keyed by parent BOID: org versions, admin
 * structure, sort code and team structure versions. The maps are handed back as given (the lists
 * are sorted in place by their readers).
 */
package kd.hr.haos.business.servicehelper.model.upgrade;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class InitHisData {

    private final Map<Long, List<DynamicObject>> orgHisDyn;

    private final Map<Long, List<DynamicObject>> orgHisStruct;

    private final Map<Long, List<DynamicObject>> orgHisSortCode;

    private final Map<Long, List<DynamicObject>> orgTeamHisStruct;

    public InitHisData(Map<Long, List<DynamicObject>> orgHisDyn, Map<Long, List<DynamicObject>> orgHisStruct,
                       Map<Long, List<DynamicObject>> orgHisSortCode, Map<Long, List<DynamicObject>> orgTeamHisStruct) {
        this.orgHisDyn = orgHisDyn;
        this.orgHisStruct = orgHisStruct;
        this.orgHisSortCode = orgHisSortCode;
        this.orgTeamHisStruct = orgTeamHisStruct;
    }

    public Map<Long, List<DynamicObject>> getOrgHisDyn() {
        return orgHisDyn;
    }

    public Map<Long, List<DynamicObject>> getOrgHisStruct() {
        return orgHisStruct;
    }

    public Map<Long, List<DynamicObject>> getOrgHisSortCode() {
        return orgHisSortCode;
    }

    public Map<Long, List<DynamicObject>> getOrgTeamHisStruct() {
        return orgTeamHisStruct;
    }
}
