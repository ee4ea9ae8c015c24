/*
 * The result of resolving an import: the parents' history (null for an empty import) and the
 * resolved org rows by import key.
 */
package kd.hr.haos.business.servicehelper.model.upgrade;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class InitDataHolder {

    private final InitHisData initHisData;

    private final Map<Long, DynamicObject> initKeyAdminOrgMap;

    public InitDataHolder(InitHisData initHisData, Map<Long, DynamicObject> initKeyAdminOrgMap) {
        this.initHisData = initHisData;
        this.initKeyAdminOrgMap = initKeyAdminOrgMap;
    }

    /** 供 saveNewWithInvalidHis 使用 */
    public InitHisData getInitHisData() {
        return initHisData;
    }

    public Map<Long, DynamicObject> getInitKeyAdminOrgMap() {
        return initKeyAdminOrgMap;
    }
}
