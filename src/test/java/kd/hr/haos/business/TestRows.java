/*
 * Seeding helpers of the tests: rows of an entity from name/value pairs, saved or not, and days.
 */
package kd.hr.haos.business;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TestRows {

    private TestRows() {
    }

    /** A new, unsaved row of the entity with the given name/value pairs set in order. */
    public static DynamicObject row(String entity, Object... namesAndValues) {
        DynamicObject row = EntityStore.newObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /** The row of {@link #row}, saved to the store. */
    public static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject row = row(entity, namesAndValues);
        EntityStore.save(entity, row);
        return row;
    }

    /** The start of a "yyyy-MM-dd" day in the system zone. */
    public static Date day(String yyyyMMdd) {
        return Date.from(LocalDate.parse(yyyyMMdd).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A date as "yyyy-MM-dd". */
    public static String day(Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
