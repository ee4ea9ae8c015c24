/*
 * Builds full organization path names for administrative organizations and looks up the company
 * name linked to each one. A detail row id is resolved to its boid. The boid's structure long
 * number is split on "!" into structure numbers. Each number is mapped to a name, and the names
 * are joined with the configured full-name separator. Both the structure lookup and the name
 * lookup first query rows matching the version and date filters, then query current rows for
 * whatever was not found. A null modifyTime selects current versions throughout.
 */
package kd.hr.haos.business.servicehelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.HaosOrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.constants.HRHisBaseConstants;
import kd.hr.hbp.common.constants.newhismodel.HisFieldNameConstants;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * All methods are static and share only the immutable-by-use QFilter fields below, so there is no
 * per-call state.
 */
public class OrgBatchBillHelper implements HRHisBaseConstants, HRBaseConstants, HisFieldNameConstants {
    private static final Log log = LogFactory.getLog(OrgBatchBillHelper.class);

    /**
     * The version filters pick either the current row (no date given) or a non-current row, which
     * is then also limited to a date range containing the requested time.
     */
    static QFilter isNotCurrent = new QFilter("iscurrentversion", QCP.equals, '0');
    static QFilter isCurrent = new QFilter("iscurrentversion", QCP.equals, "1");
    static QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, Arrays.asList("1", "2"));
    static QFilter dataStatusCurrent = new QFilter("datastatus", QCP.in, Arrays.asList("-3", "0"));
    static QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
    static QFilter initStatusFilter = new QFilter("initstatus", QCP.equals, "2");

    /**
     * Returns a single blank " " when no detail row exists for the id, so callers never receive
     * null here.
     */
    public static String getOrgLongName(Long fId, Date modifyTime,String structType) {
        log.info("[获取行政组织长名称] orgId={}", fId);
        Set<Long> fIds = Stream.of(fId).collect(Collectors.toSet());
        return getOrgLongNameByFid(fIds, modifyTime,structType).values().stream().findFirst().orElse(" ");
    }

    /**
     * The varargs are copied into a new set because the set-based overload removes found ids from
     * the set it receives.
     */
    public static Map<Long, String> getOrgLongName(Date modifyTime,String structType,Long... boIds) {
        return getOrgLongName(Arrays.stream(boIds).collect(Collectors.toSet()), modifyTime,structType);
    }

    /**
     * Keys of the result are detail row ids, not boids; ids with no detail row are simply absent
     * from the map.
     */
    public static Map<Long, String> getOrgLongNameByFid(Set<Long> fIds, Date modifyTime,String structType) {
        HRBaseServiceHelper adminOrg = new HRBaseServiceHelper("haos_adminorgdetail");
        String select = StringUtils.joinWith(",", "id", "name","boid", "datastatus");
        DynamicObjectCollection boIdObjects = adminOrg.queryOriginalCollection(select,
                new QFilter[]{new QFilter("id", QCP.in, fIds)});

        if (CollectionUtils.isEmpty(boIdObjects)) {
            return new HashMap<>();
        }

        log.info("[批量获取行政组织长名称] boIdObjects.size={}", boIdObjects.size());
        // The predicate keeps only the first row per id, which the toMap calls below rely on,
        // since Collectors.toMap throws on duplicate keys.
        Set<DynamicObject> dynamicObjects = boIdObjects.stream()
                .filter(distinctByKey(s -> s.getLong("id")))
                .collect(Collectors.toSet());
        Map<Long, Long> fIdBoIdMap = dynamicObjects.stream()
                .collect(Collectors.toMap(k -> Optional.of(k.getLong("id")).orElse(0L),
                        v -> Optional.of(v.getLong("boid")).orElse(0L)));


        Map<Long, String> fIdNameMap = dynamicObjects.stream()
                .collect(Collectors.toMap(k -> Optional.of(k.getLong("id")).orElse(0L),
                        v -> Optional.ofNullable(v.getString("name")).orElse(" ")));


        // A fresh HashSet is passed so the removals inside getOrgStructObject do not touch
        // fIdBoIdMap's values.
        Map<Long, String> boIdLongNameMap = getOrgLongName(new HashSet<>(fIdBoIdMap.values()), modifyTime,structType);
        Map<Long, String> orgLongNameMap = new HashMap<>();
        fIdBoIdMap.forEach((k, v) -> {
            orgLongNameMap.put(k, boIdLongNameMap.get(v));
        });

        String separator = HaosOrgUnitServiceHelper.getFullNameSep();
        String separator4Regex = HaosOrgUnitServiceHelper.getFullNameSepSep4Regex();
        // append the record's own name and drop the second-to-last segment it replaces
        orgLongNameMap.forEach((k, v) -> {
            // Example with separator "/": boid path "A/B/C" and own name "D" join to "A/B/C/D",
            // split to [A,B,C,D], index 2 is cleared, and the result is "A/B/D". The regex form of
            // the separator is used because String.split takes a pattern.
            String[] split = String.join(separator, v, fIdNameMap.get(k)).split(separator4Regex);
            split[split.length-2] = "";
            // Filtering empty strings removes the cleared slot and also any segment that was
            // already empty.
            String longName = Arrays.stream(split).filter(s -> !s.isEmpty()).collect(Collectors.joining(separator));
            orgLongNameMap.put(k, longName);
        });

        return orgLongNameMap;
    }

    /**
     * Two steps: each admin org id gives its belongcompany id, then rows whose boid equals that id
     * and that are valid at effDate give belongcompany.name. Each id must occur once per query
     * result, since these toMap calls have no merge function.
     */
    public static Map<Long, String> getBelongCompanyByAdId(Set<Long> idList, Date effDate) {
        DynamicObject[] adOrgDys = AdOrgRepository.getInstance().queryOriginalByPks("id, belongcompany.id", idList);
        Map<Long, Long> idVsCompanyBo = Arrays.stream(adOrgDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("belongcompany.id")));

        DynamicObject[] companyOrgDys = AdOrgRepository.getInstance().queryOriginalByBoAndEffDate("boid, belongcompany.name", idVsCompanyBo.values(), effDate);
        Map<Long, String> companyBoVsName = Arrays.stream(companyOrgDys).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy.getString("belongcompany.name")));

        // Every requested id gets an entry, and the value is "" when either lookup found nothing.
        return idList.stream().collect(Collectors.toMap(id -> id, id -> companyBoVsName.getOrDefault(idVsCompanyBo.get(id), ""), (v, v2) -> v));
    }

    /**
     * The given set is modified, because ids found in the first structure query are removed from
     * it.
     */
    public static Map<Long, String> getOrgLongName(Set<Long> boIds, Date modifyTime,String structType) {
        log.info("[批量获取行政组织长名称] boIds={}", boIds.size());
        Map<Long, String> structLongNumberMap  = getOrgStructObject(boIds, modifyTime,structType);

        // All segments from every long number are gathered so their names are fetched in one batch
        // query.
        Set<String> orgStructSet = structLongNumberMap.values()
                .stream().map(s -> s.split("!")).flatMap(Arrays::stream)
                .collect(Collectors.toSet());

        Map<String, String> structNameMap = getStructNumberMap(orgStructSet, modifyTime);
        String nameSeparator = HaosOrgUnitServiceHelper.getFullNameSep();
        Map<Long, String> structLongNameMap = new HashMap<>();
        structLongNumberMap.forEach((k, v) -> {
            Stream<String> structNumber = Arrays.stream(v.split("!"));
            // A segment with no name becomes " ", so the number of separators still matches the
            // path depth.
            String names = structNumber.map(x -> Optional.ofNullable(structNameMap.get(x)).orElse(" "))
                    .collect(Collectors.joining(nameSeparator));
            structLongNameMap.put(k, names);
        });

        return structLongNameMap;
    }

    /**
     * The returned predicate is stateful and keeps the first element seen for each key. A new one
     * must be created per stream. Keys must not be null, because ConcurrentHashMap rejects null
     * keys.
     */
    static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    private static Map<Long, String> getOrgStructObject(Set<Long> boIds, Date modifyTime,String structType) {
        HRBaseServiceHelper adminStruct = new HRBaseServiceHelper("haos_adminorgstruct");
        String selectStruct = StringUtils.joinWith(",", "datastatus", "structlongnumber", "adminorg.id");
        // This uses the default admin-org structure type unless structType is non-empty, in which
        // case it must parse as a long.
        Long structTypeId = AdminOrgConstants.ADMINORG_STRUCT;
        if(HRStringUtils.isNotEmpty(structType)){
            structTypeId = Long.valueOf(structType);
        }
        QFilter structTypeQf = new QFilter("structproject", QCP.equals, structTypeId);
        DynamicObjectCollection objects;
        QFilter structFilter = new QFilter("adminorg", QCP.in, boIds);
        if (Objects.isNull(modifyTime)) {
            structFilter.and(isCurrent);
        } else {
            QFilter effDateFilter = new QFilter("bsed", QCP.less_equals, modifyTime)
                    .and(new QFilter("bsled", QCP.large_equals, modifyTime));
            structFilter.and(isNotCurrent).and(effDateFilter);
        }

        objects = adminStruct.queryOriginalCollection(selectStruct,
                new QFilter[]{structFilter, dataStatusFilter, initStatusFilter,structTypeQf});

        Set<DynamicObject> orgStructObject = new HashSet<>(objects);
        // Rows are grouped by admin org id, and their long numbers are concatenated with no
        // separator.
        Map<Long, String> structLongNumberMap = new HashMap<>(orgStructObject.stream()
                .collect(Collectors.groupingBy(s -> s.getLong("adminorg.id"),
                        Collectors.mapping(y -> y.getString("structlongnumber"), Collectors.joining()))));

        Set<Long> currentBoId = objects.stream().map(s -> s.getLong("adminorg.id")).collect(Collectors.toSet());

        // The ids that remain are the ones with no structure row under the first filters.
        boIds.removeAll(currentBoId);
        if (CollectionUtils.isEmpty(boIds)) {
            return structLongNumberMap;
        }

        // The fallback ignores modifyTime and reads the current version with datastatus -3 or 0.
        structFilter = new QFilter("adminorg", QCP.in, boIds);
        objects = adminStruct.queryOriginalCollection(selectStruct,
                new QFilter[]{structFilter, structTypeQf, isCurrent, dataStatusCurrent, initStatusFilter});

        orgStructObject.addAll(new HashSet<>(objects));
        // The union of both result sets is regrouped; entries from the first query are rebuilt
        // with the same values.
        structLongNumberMap.putAll(orgStructObject.stream()
                .collect(Collectors.groupingBy(s -> s.getLong("adminorg.id"),
                        Collectors.mapping(y -> y.getString("structlongnumber"), Collectors.joining()))));

        return structLongNumberMap;
    }

    /**
     * Maps structure numbers to organization names, with the same two-step pattern as
     * getOrgStructObject, and removes the numbers it finds from the passed set.
     */
    private static Map<String, String> getStructNumberMap(Set<String> structNumberSet, Date modifyTime) {
        HRBaseServiceHelper adminOrg = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] adminOrgNumber;
        QFilter structNumberFilter = new QFilter("structnumber", QCP.in, structNumberSet);
        if (Objects.isNull(modifyTime)) {
            structNumberFilter.and(isCurrent);
        } else {
            QFilter effDateFilter = new QFilter("bsed", QCP.less_equals, modifyTime)
                    .and(new QFilter("bsled", QCP.large_equals, modifyTime));
            structNumberFilter.and(isNotCurrent).and(effDateFilter);
        }

        adminOrgNumber = adminOrg.query("id,structnumber,name",
                new QFilter[]{structNumberFilter, dataStatusFilter,initStatusFilter});

        // When several rows share a structure number, only the first row's name is kept.
        Stream<DynamicObject> dynamicObjectStream = Arrays.stream(adminOrgNumber)
                .filter(distinctByKey(s -> s.getString("structnumber")));

        Map<String, String> structNumberNameMap = dynamicObjectStream
                .collect(Collectors.toMap(dy -> Optional.ofNullable(dy.getString("structnumber")).orElse(""),
                        dy -> Optional.ofNullable(dy.getString("name")).orElse("")));
        structNumberSet.removeAll(structNumberNameMap.keySet());
        // The fallback query runs only for numbers that the first query did not resolve.
        if (structNumberSet.size() == 0) {
            return structNumberNameMap;
        }

        structNumberFilter = new QFilter("structnumber", QCP.in, structNumberSet);

        // The fallback also requires enable = 1, which the first query does not.
        DynamicObject[] adminOrgNumberNot = adminOrg.query("id,structnumber,name",
                new QFilter[]{structNumberFilter, isCurrent, dataStatusCurrent, enableFilter,initStatusFilter});
        dynamicObjectStream = Arrays.stream(adminOrgNumberNot)
                .filter(distinctByKey(s -> s.getString("structnumber")));

        Map<String, String> currentStructNumberNameMap = dynamicObjectStream
                .collect(Collectors.toMap(dy -> Optional.ofNullable(dy.getString("structnumber")).orElse(""),
                        dy -> Optional.ofNullable(dy.getString("name")).orElse("")));
        structNumberNameMap.putAll(currentStructNumberNameMap);

        return structNumberNameMap;
    }

}
