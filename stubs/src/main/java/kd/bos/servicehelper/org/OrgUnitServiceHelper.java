/*
 * Stand-in for the host platform's organization update: each parameter updates the name and the
 * description of its bos_org row, and the parent of the org in view 01 of bos_adminorg_structure.
 * An org that does not exist on the platform fails the call.
 */
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    public static void update(List<OrgParam> orgParams) {
        for (OrgParam orgParam : orgParams) {
            DynamicObject org = EntityStore.load("bos_org", orgParam.getId());
            if (org == null) {
                throw new KDBizException("Organization " + orgParam.getId() + " does not exist.");
            }
            Object name = orgParam.getPropertyMap() == null ? null : orgParam.getPropertyMap().get("name");
            org.set("name", name == null ? orgParam.getName() : name);
            org.set("description", orgParam.getDescription());
            EntityStore.save("bos_org", org);
            if (orgParam.getParentId() != 0L) {
                for (DynamicObject structure : EntityStore.query("bos_adminorg_structure", new QFilter[] {
                    new QFilter("org.id", "=", orgParam.getId()), new QFilter("view.number", "=", "01")})) {
                    structure.set("parent", orgParam.getParentId());
                    EntityStore.save("bos_adminorg_structure", structure);
                }
            }
        }
    }
}
