/*
 * Flat queries of admin-org rows (haos_adminorgdetail). Rows hold the selected names verbatim,
 * e.g. belongcompany.id. queryOriginalByBoAndEffDate gives at most one row per boid: the version
 * valid on the date, else the current row; with no date, the current row. Its select must hold
 * boid.
 */
package kd.hr.haos.business.domain.repository.adorg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;

public class AdOrgRepository {

    /**
     * Built eagerly, so every caller of getInstance shares one instance and one helper.
     */
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    /**
     * Every query in this class runs against haos_adminorgdetail through this one helper.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");

    private AdOrgRepository() {
    }

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        // Returns the helper's raw rows as an array, and passes the select string through
        // unchanged.
        return helper.queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalByPks(String selectFields, Collection<Long> pks) {
        return queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject[] queryOriginalByBoAndEffDate(String selectFields, Collection<Long> boIds, Date effDate) {
        QFilter boFilter = new QFilter("boid", "in", boIds);
        List<DynamicObject> rows = new ArrayList<>();
        // Without a date, only the current-version query below runs.
        if (effDate != null) {
            // Selects history rows whose bsed-to-bsled range holds the date, with both ends
            // inclusive, and only those in effecting or invalided status.
            QFilter version = new QFilter("iscurrentversion", "=", "0")
                    .and("bsed", "<=", effDate).and("bsled", ">=", effDate)
                    .and("datastatus", "in", new String[]{EnumHisDataVersionStatus.EFFECTING.getStatus(),
                            EnumHisDataVersionStatus.INVALIDED.getStatus()});
            rows.addAll(Arrays.asList(queryOriginalArray(selectFields, new QFilter[]{boFilter, version})));
        }
        // 无对应日期版本时取当前版本
        rows.addAll(Arrays.asList(queryOriginalArray(selectFields, new QFilter[]{boFilter, new QFilter("iscurrentversion", "=", "1")})));
        Set<Long> found = new HashSet<>();
        // HashSet.add returns false for a boid already seen, so only the first row per boid stays:
        // a boid with both a dated row and a current row keeps the dated one.
        return rows.stream().filter(row -> found.add(row.getLong("boid"))).toArray(DynamicObject[]::new);
    }
}
