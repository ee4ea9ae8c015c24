/*
 * Direct table update after admin-org initialization: copies level and structlongnumber from the
 * current structure rows, and sortcode from the current sort-code rows, onto every row of a target
 * entity whose boid is one of the given org ids (a null id set counts as empty). Each
 * implementation names the target and structure entities.
 */
package kd.hr.haos.business.service.performanceopt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class PerformanceOptimization0804DataHelper {

    /**
     * Defaults to an empty set, so with no setter call the structure lookup is skipped.
     */
    protected Set<Long> updateStructAdminOrgIdSet = Collections.emptySet();

    protected Set<Long> updateSortCodeAdminOrgIdSet = Collections.emptySet();

    public void setUpdateStructAdminOrgIdSet(Set<Long> updateStructAdminOrgIdSet) {
        // A null argument is stored as the empty set, which the lookups below treat as nothing to
        // update.
        this.updateStructAdminOrgIdSet = updateStructAdminOrgIdSet == null ? Collections.emptySet() : updateStructAdminOrgIdSet;
    }

    public void setUpdateSortCodeAdminOrgIdSet(Set<Long> updateSortCodeAdminOrgIdSet) {
        this.updateSortCodeAdminOrgIdSet = updateSortCodeAdminOrgIdSet == null ? Collections.emptySet() : updateSortCodeAdminOrgIdSet;
    }

    public abstract void update();

    /**
     * @param targetEntity   被更新的实体，按boid匹配组织id
     * @param structEntity   结构实体
     * @param structOrgField 结构实体上的组织字段
     * @param structFilter   结构实体的方案过滤
     */
    protected void update(String targetEntity, String structEntity, String structOrgField, QFilter structFilter) {
        Map<Long, DynamicObject> structMap = currentByOrg(structEntity, structOrgField, updateStructAdminOrgIdSet, structFilter);
        // The sort code is read for its own id set and without a project filter.
        Map<Long, DynamicObject> sortCodeMap = currentByOrg("haos_orgsortcode", "adminorg", updateSortCodeAdminOrgIdSet, null);
        Set<Long> orgIds = new HashSet<>(structMap.keySet());
        // The union of both maps' keys decides which target rows are read, so an org with only a
        // sort code still gets its sortcode written.
        orgIds.addAll(sortCodeMap.keySet());
        // If nothing is found for either set, the call ends without touching the target entity.
        if (orgIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(targetEntity);
        DynamicObject[] targets = helper.query("id, boid, level, structlongnumber, sortcode", new QFilter[]{
                new QFilter("boid", "in", orgIds)});
        for (DynamicObject target : targets) {
            // Rows are matched by boid; a target row whose boid is absent from a map keeps its old
            // values for that part.
            DynamicObject struct = structMap.get(target.getLong("boid"));
            if (struct != null) {
                target.set("level", struct.get("level"));
                target.set("structlongnumber", struct.get("structlongnumber"));
            }
            DynamicObject sortCode = sortCodeMap.get(target.getLong("boid"));
            if (sortCode != null) {
                target.set("sortcode", sortCode.get("sortcode"));
            }
        }
        // All changed rows are written in one update call after the loop.
        helper.update(targets);
    }

    private static Map<Long, DynamicObject> currentByOrg(String entity, String orgField, Set<Long> orgIds, QFilter extra) {
        Map<Long, DynamicObject> result = new HashMap<>(orgIds.size());
        if (orgIds.isEmpty()) {
            return result;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // Limits the query to current-version rows of the given orgs; extra, such as the structure
        // project filter, narrows them further.
        QFilter filter = new QFilter(orgField + ".id", "in", orgIds).and("iscurrentversion", "=", "1");
        if (extra != null) {
            filter.and(extra);
        }
        DynamicObject[] rows = helper.query(orgField + ".id, level, structlongnumber, sortcode", new QFilter[]{filter});
        for (DynamicObject row : rows) {
            // putIfAbsent keeps the first row the query returns for an org, so any later current
            // row for the same org is ignored.
            result.putIfAbsent(row.getLong(orgField + ".id"), row);
        }
        return result;
    }
}
