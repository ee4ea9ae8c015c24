/*
 * Hands out new ids from the ORM id generator; the ids are unique across entities, so one creator
 * serves row ids, BOIDs and version ids alike.
 */
package kd.hr.haos.business.util;

import kd.bos.orm.ORM;

public class IdCreator {

    public long getId() {
        return ORM.create().genLongId("haos_adminorgdetail");
    }
}
