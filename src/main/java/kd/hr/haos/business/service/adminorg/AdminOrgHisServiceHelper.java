/*
 * Index and row helpers of admin-org initialization. Indexes are read from the current
 * haos_adminorgdetail rows under a parent; the next index is one more than the largest. A new
 * group/company/department row copies the org's values and gets a fresh id.
 */
package kd.hr.haos.business.service.adminorg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class AdminOrgHisServiceHelper {

    /**
     * 上级组织下一个可用序号：库中当前版本下级最大序号加1；无下级的上级不在结果中
     */
    public static Map<Long, Integer> batchGetMaxIndexUnderOrg(Set<Long> parentOrgIds) {
        Map<Long, Integer> result = new HashMap<>(parentOrgIds.size());
        // An empty set returns the empty map before any query is made.
        if (parentOrgIds.isEmpty()) {
            return result;
        }
        for (DynamicObject child : queryCurrentChildren(parentOrgIds)) {
            String index = child.getString("index");
            // Children with a null or empty index are skipped and add nothing.
            if (HRStringUtils.isNotEmpty(index)) {
                // Keeps the largest index plus one for each parent: child indexes 2 and 5 under
                // parent 10 give 3, then max(3, 6) = 6. An index that is not an integer makes
                // Integer.parseInt throw NumberFormatException.
                result.merge(child.getLong("parentorg.id"), Integer.parseInt(index) + 1, Math::max);
            }
        }
        return result;
    }

    /**
     * 当前组织在上级下的下一个可用序号，无上级或上级无下级时为"1"
     */
    public static String getCurOrgIndex(DynamicObject org) {
        long parentId = org.getLong("parentorg.id");
        // A parent id of 0 means the org has no parent, so no query runs.
        if (parentId == 0L) {
            return "1";
        }
        // Reuses the batch lookup with a single parent; a null entry means no child had an index.
        Integer next = batchGetMaxIndexUnderOrg(Collections.singleton(parentId)).get(parentId);
        return String.valueOf(next == null ? 1 : next);
    }

    public static DynamicObject buildNewHisDynamicObject(DynamicObject org, String entityNumber) {
        // Starts from an empty object of the target entity's type, then fills it from the org with
        // the copy utility.
        DynamicObject dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber));
        HRDynamicObjectUtils.copy(org, dyn);
        // Only the company entity gets companyname, which is taken from the org's name.
        if (HRStringUtils.equals(entityNumber, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey())) {
            dyn.set("companyname", org.get("name"));
        }
        dyn.set("adminorg", org);
        // boid由历史版本框架生成
        dyn.set("boid", null);
        // Replaces any id copied from the org with a new id generated for the target entity.
        dyn.set("id", ORM.create().genLongId(entityNumber));
        return dyn;
    }

    private static DynamicObject[] queryCurrentChildren(Set<Long> parentOrgIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        // Only current-version children are read, so index values on history rows do not count.
        return helper.query("parentorg.id, index", new QFilter[]{
                new QFilter("parentorg.id", "in", parentOrgIds), new QFilter("iscurrentversion", "=", "1")});
    }
}
