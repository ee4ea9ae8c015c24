/*
 * Stand-in for the HR base platform's history model: initializing business objects that already
 * have a history. The rows are grouped by the values of the group fields; each group is one
 * business object whose versions are its rows in bsed order.
 * - The versions are chained: one without an end date, or ending on or after the next one's start,
 *   ends the day before the next one starts; the last one without an end date ends 2999-12-31.
 * - Each row is saved as a history version under its own id, with its boid, or, where that is 0,
 *   with one new boid for the whole group. A version that ended before today is invalided ("2"),
 *   the one covering today effecting ("1"), a later one "0".
 * - The current row has id = boid and copies the version covering today, else the latest one; its
 *   firstbsed is the group's earliest bsed.
 * - A null group field fails the call, and nothing is saved.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiParam;
import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiResult;
import kd.hr.hbp.business.domain.model.newhismodel.init.HisInitDataAndError;
import kd.hr.hbp.business.domain.model.newhismodel.init.HisInitValidateDataAndError;
import kd.hr.hbp.business.domain.service.impl.newhismodel.init.BoInitGroupKey;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class HisModelInitController {
    private static final HisModelInitController INSTANCE = new HisModelInitController();
    private static final String NULL_GROUP_FIELD = "The group fields of the business object are empty.";

    public static HisModelInitController getInstance() {
        return INSTANCE;
    }

    public HrApiResponse<HisInitDataAndError> initBo(HisInitBoApiParam param) {
        if (param.getBoGroupFields().contains(null)) {
            return HrApiResponse.fail(NULL_GROUP_FIELD);
        }
        Date today = new Date();
        Map<BoInitGroupKey, HisInitBoApiResult> data = new LinkedHashMap<>();
        group(param).forEach((key, versions) -> {
            String entityNumber = versions.get(0).getDataEntityType().getName();
            versions.sort(Comparator.comparing(row -> row.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
            long boId = versions.stream().mapToLong(row -> row.getLong("boid")).filter(id -> id != 0L).findFirst()
                .orElseGet(() -> ORM.create().genLongId(entityNumber));
            DynamicObject today4Version = versions.get(versions.size() - 1);
            for (int i = 0; i < versions.size(); i++) {
                DynamicObject version = versions.get(i);
                Date next = i + 1 < versions.size() ? versions.get(i + 1).getDate("bsed") : null;
                Date bsled = version.getDate("bsled");
                if (next != null && (bsled == null || !HRDateTimeUtils.dayBefore(bsled, next))) {
                    version.set("bsled", HRDateTimeUtils.addDay(next, -1));
                } else if (bsled == null) {
                    version.set("bsled", HRDateTimeUtils.getSysMaxDate());
                }
                if (version.getLong("boid") == 0L) {
                    version.set("boid", boId);
                }
                version.set("iscurrentversion", false);
                String status = EnumHisDataVersionStatus.EFFECTING.getStatus();
                if (HRDateTimeUtils.dayBefore(version.getDate("bsled"), today)) {
                    status = EnumHisDataVersionStatus.INVALIDED.getStatus();
                } else if (HRDateTimeUtils.dayAfter(version.getDate("bsed"), today)) {
                    status = "0";
                } else {
                    today4Version = version;
                }
                version.set("datastatus", status);
            }
            DynamicObject current = EntityStore.newObject(entityNumber);
            HRDynamicObjectUtils.copy(today4Version, current);
            current.set("id", boId);
            current.set("boid", boId);
            current.set("iscurrentversion", true);
            current.set("firstbsed", versions.get(0).getDate("bsed"));
            List<DynamicObject> saved = new ArrayList<>();
            saved.add(current);
            saved.addAll(versions);
            saved.forEach(row -> EntityStore.save(entityNumber, row));
            data.put(key, new HisInitBoApiResult(saved));
        });
        return HrApiResponse.success(new HisInitDataAndError(data));
    }

    /** Checks the rows as initBo would group them, saving nothing; errors are given per row id. */
    public HrApiResponse<HisInitValidateDataAndError> initBoValidate(HisInitBoApiParam param) {
        if (param.getBoGroupFields().contains(null)) {
            return HrApiResponse.fail(NULL_GROUP_FIELD);
        }
        Map<Long, List<String>> errors = new LinkedHashMap<>();
        group(param).values().forEach(versions -> {
            List<Date> starts = new ArrayList<>();
            for (DynamicObject version : versions) {
                Date bsed = version.getDate("bsed");
                String error = null;
                if (bsed == null) {
                    error = "The version has no start date.";
                } else if (HRDateTimeUtils.dayAfter(bsed, version.getDate("bsled"))) {
                    error = "The version starts after it ends.";
                } else if (starts.stream().anyMatch(start -> HRDateTimeUtils.dayEquals(start, bsed))) {
                    error = "Two versions of the business object start on the same day.";
                }
                if (error != null) {
                    errors.computeIfAbsent(version.getLong("id"), id -> new ArrayList<>()).add(error);
                }
                starts.add(bsed);
            }
        });
        return HrApiResponse.success(new HisInitValidateDataAndError(errors));
    }

    private static Map<BoInitGroupKey, List<DynamicObject>> group(HisInitBoApiParam param) {
        Map<BoInitGroupKey, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : param.getDynamicObjects()) {
            List<Object> values = new ArrayList<>();
            param.getBoGroupFields().forEach(field -> {
                Object value = row.get(field);
                values.add(value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value);
            });
            groups.computeIfAbsent(new BoInitGroupKey(values), key -> new ArrayList<>()).add(row);
        }
        return groups;
    }
}
