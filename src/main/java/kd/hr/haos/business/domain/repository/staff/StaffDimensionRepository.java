/*
 * Access to the staff-dimension base data (haos_staffdimension): every dimension in id order, and
 * saving them back.
 */
package kd.hr.haos.business.domain.repository.staff;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StaffDimensionRepository {

    private static final StaffDimensionRepository INSTANCE = new StaffDimensionRepository();

    /**
     * Bound to haos_staffdimension; both the loads and the saves go through it.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffdimension");

    private StaffDimensionRepository() {
    }

    public static StaffDimensionRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadAllDynamicObjectArray() {
        // An empty filter array applies no condition, so every dimension row is loaded.
        DynamicObject[] dyns = helper.loadDynamicObjectArray(new QFilter[0]);
        // Sorts the loaded array in place, ascending by id, so callers see a stable order.
        Arrays.sort(dyns, Comparator.comparingLong(dyn -> dyn.getLong("id")));
        return dyns;
    }

    public DynamicObject[] listAllDimension() {
        // Returns the same array as loadAllDynamicObjectArray, sorted by id.
        return loadAllDynamicObjectArray();
    }

    public void saveDyns(DynamicObject[] dyns) {
        helper.save(dyns);
    }
}
