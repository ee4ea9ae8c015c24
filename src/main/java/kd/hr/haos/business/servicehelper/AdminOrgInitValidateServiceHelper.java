/*
 * Validates the rows of an administrative-organization initialization import and collects
 * localized error messages into a shared map from each row's import key to its list of messages.
 * Each row is a DynamicObject keyed by its import key. Each public validate method works the same
 * way: it takes the row's existing list from the result map or starts a new one, appends messages,
 * and stores the list back only when it is non-empty, so callers can run any number of validators
 * against the same map. Many validators first batch-query haos_adminorgdetail, platform org
 * structures or base-data entities into lookup sets, then check every row against those sets in
 * memory. validateParentOrgInfo reads the errors already collected, so it is meaningful only after
 * the row-level validators have run.
 */
package kd.hr.haos.business.servicehelper;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.haos.business.util.NameSeparatorTipsUtil;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.PatternUtil;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelInitController;
import kd.hr.hbp.business.domain.model.newhismodel.calc.api.HisInitBoApiParam;
import kd.hr.hbp.business.domain.model.newhismodel.init.HisInitValidateDataAndError;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 行政组织初始化数据校验
 */
public class AdminOrgInitValidateServiceHelper {
    /**
     * Resource project name passed to every ResManager.loadKDString call, so all messages here
     * resolve from the same resource bundle.
     */
    public static final String HRMP_HAOS_BUSINESS = "hrmp-haos-business";
    private static final Log LOG = LogFactory.getLog(AdminOrgInitValidateServiceHelper.class);
    /**
     * Shared query helper over haos_adminorgdetail, used for number clashes, name history, current
     * versions and id lookups.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    /**
     * Standard type ids. They are compared with the adminorgtypestd.id of a row's type and of its
     * parent's type in validateLevel4Model and validateAdminorgType.
     */
    private static final Long NUMBER_ORGTYPE_GROUP = 1010L;
    private static final Long NUMBER_ORGTYPE_COMPANY = 1020L;
    private static final Long NUMBER_ORGTYPE_AREA = 1030L;
    private static final Long NUMBER_ORGTYPE_DEPARTMENT = 1040L;

    /**
     * 非空校验
     *
     * @param initParams 初始化业务数据
     * @param result     返回提示信息
     * @param pageDataList    页面传递回的数据
     */
    public static void validateIsEmpty(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, List<Map<String, Object>> pageDataList) {
        // Queried once for the whole batch before the per-row loop, so the org-membership test at
        // the end costs no query per row.
        List<String> orgNumberList = getOrgNumber(initParams);
        // Indexes the raw page values by their "id", parsed as a long, and keeps the first map
        // when ids repeat. A null field on the row combined with a non-empty page value means the
        // user typed something that did not resolve to a record, which changes the message chosen.
        Map<Long, Map<String, Object>> initParamsMap = pageDataList.stream().collect(Collectors.toMap(key -> Long.parseLong(key.get("id").toString()), map -> map, (key1, key2) -> key1));
        initParams.forEach((key, dy) -> {
            // If the key already has a list from an earlier validator, that same list is mutated
            // in place. A new list reaches the map only through the non-empty check at the end of
            // the lambda.
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            if (HRObjectUtils.isEmpty(dy.get("name"))) {
                errors.add(ResManager.loadKDString("请按要求填写“行政组织名称”。", "AdminOrgInitValidateServiceHelper_0", HRMP_HAOS_BUSINESS));
            }
            if (HRObjectUtils.isEmpty(dy.get("number"))) {
                errors.add(ResManager.loadKDString("请按要求填写“行政组织编码”。", "AdminOrgInitValidateServiceHelper_1", HRMP_HAOS_BUSINESS));
            }
            if (HRObjectUtils.isEmpty(dy.get("adminorgtype"))) {
                // The type is reported as missing only when both the resolved reference and the
                // page value are empty. A typed but unresolved type is left for
                // validateDatabaseEnable to report.
                if (HRObjectUtils.isEmpty(initParamsMap.getOrDefault(key, new HashMap<>()).get("adminorgtype"))) {
                    errors.add(ResManager.loadKDString("请按要求填写“行政组织类型”。", "AdminOrgInitValidateServiceHelper_2", HRMP_HAOS_BUSINESS));
                }
            }
            // Three outcomes: nothing resolved and nothing typed gives "required"; a typed but
            // unresolved parent gives "does not exist"; a resolved parent whose datastatus is not
            // "1" is also reported as "does not exist".
            if (HRObjectUtils.isEmpty(dy.get("parentorg"))) {
                if (HRObjectUtils.isEmpty(initParamsMap.getOrDefault(key, new HashMap<>()).get("parentorg"))) {
                    errors.add(ResManager.loadKDString("请按要求填写“上级行政组织编码”。", "AdminOrgInitValidateServiceHelper_3", HRMP_HAOS_BUSINESS));
                } else {
                    // 填写了 上级行政组织编码 但是 并不存在
                    errors.add(ResManager.loadKDString("上级行政组织的值不存在，请修改。",
                            "AdminOrgInitValidateServiceHelper_5", HRMP_HAOS_BUSINESS));
                }
            } else if (!HRStringUtils.equals("1", (dy.getDynamicObject("parentorg").getString("datastatus")))) {
                // 上级行政组织的数据状态不为1时，视为不存在
                errors.add(ResManager.loadKDString("上级行政组织的值不存在，请修改。",
                        "AdminOrgInitValidateServiceHelper_5", HRMP_HAOS_BUSINESS));
            }

            if (HRObjectUtils.isEmpty(dy.get("establishmentdate"))) {
                errors.add(ResManager.loadKDString("请按要求填写“成立日期”。", "AdminOrgInitValidateServiceHelper_4", HRMP_HAOS_BUSINESS));
            }

            // Business status "0" requires a disable date. Any other status, including an empty
            // one, forbids a disable date, so the two fields must agree in both directions.
            String enable = dy.getString("enable");
            if (HRStringUtils.isNotEmpty(enable) && HRStringUtils.equals("0", enable)) {
                if (HRObjectUtils.isEmpty(dy.get("disabledate"))) {
                    errors.add(ResManager.loadKDString("业务状态为“停用”时，“停用日期”必填。", "AdminOrgInitValidateServiceHelper_6", HRMP_HAOS_BUSINESS));
                }
            } else {
                if (!(HRObjectUtils.isEmpty(dy.get("disabledate")))) {
                    // 业务状态不为停用时，停用日期必须为空
                    errors.add(ResManager.loadKDString("业务状态为“停用”时，“停用日期”才必填，请修改。", "AdminOrgInitValidateServiceHelper_7", HRMP_HAOS_BUSINESS));
                }
            }

            // The same two-way pairing applies to the pending-disable flag and its date. Both
            // directions report the same message, which states the whole rule.
            boolean tobedisableFlag = dy.getBoolean("tobedisableflag");
            if (tobedisableFlag) {
                if (HRObjectUtils.isEmpty(dy.get("tobedisabledate"))) {
                    errors.add(ResManager.loadKDString("“是否待停用”为“是”，“待停用日期”必填，若为“否”则“待停用日期”为空，请修改。", "AdminOrgInitValidateServiceHelper_8", HRMP_HAOS_BUSINESS));
                }
            } else {
                if (!(HRObjectUtils.isEmpty(dy.get("tobedisabledate")))) {
                    errors.add(ResManager.loadKDString("“是否待停用”为“是”，“待停用日期”必填，若为“否”则“待停用日期”为空，请修改。", "AdminOrgInitValidateServiceHelper_8", HRMP_HAOS_BUSINESS));
                }
            }

            // The org reference must be filled and its number must be among the numbers
            // getOrgNumber returned. When that list is empty, every row with a filled org fails
            // the second test.
            if (HRObjectUtils.isEmpty(dy.get("org"))) {
                errors.add(ResManager.loadKDString("请按要求填写“组织体系管理组织编码”。", "AdminOrgInitValidateServiceHelper_67", HRMP_HAOS_BUSINESS));
            } else if (CollectionUtils.isEmpty(orgNumberList) || !(orgNumberList.contains(dy.getString("org.number")))) {
                errors.add(ResManager.loadKDString("组织体系管理组织编码在“HR基础服务云>HR基础服务>HR业务管理视图”中不存在，请检查。", "AdminOrgInitValidateServiceHelper_68", HRMP_HAOS_BUSINESS));
            }

            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 根据数据中行政组织关联id取字段组织体系组织编码进行查询
     *
     * @param initParams
     * @return
     */
    public static List<String> getOrgNumber(Map<Long, DynamicObject> initParams) {
        // Gathers the distinct org ids referenced by the rows and queries bos_org_structure for
        // enabled entries (enable "1") in view number "21" whose org is one of those ids. It
        // returns their org numbers, and returns an empty list, never null, when no row has an org
        // or nothing matches.
        Set<Long> orgIdList = new HashSet<>();
        initParams.values().forEach(dy -> {
            DynamicObject org = dy.getDynamicObject("org");
            if (!(HRObjectUtils.isEmpty(org))) {
                orgIdList.add(org.getLong("id"));
            }
        });
        List<String> orgNumberList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(orgIdList)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
            QFilter viewFilter = new QFilter("view.number", "=", "21");
            QFilter enableFilter = new QFilter("enable", "=", "1");
            QFilter orgFilter = new QFilter("org.id", "in", orgIdList);
            // Only the id and org fields are selected; the org number is then read from the
            // returned org reference.
            DynamicObject[] dys = helper.query("id,org", new QFilter[]{viewFilter, enableFilter, orgFilter});
            if (dys != null && dys.length > 0) {
                orgNumberList = Arrays.stream(dys).map(dy -> dy.getString("org.number")).collect(Collectors.toList());
            }
        }
        return orgNumberList;
    }

    /**
     * 验证导入数据，行政组织编码是否重复
     *
     * @param initParams 初始化需要操作的数据
     * @param result     返回错误提示集合
     */
    public static void validateUniqueNumber(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, boolean isRoot) {
        // 需要校验的导入编码和其数量
        Map<String, Integer> numberSizeMap = new HashMap<>();
        // 需要校验的编码集合
        Set<String> numberSet = new HashSet<>();
        // Fills numberSizeMap with how many rows carry each non-empty number and numberSet with
        // the distinct numbers used in the queries below.
        getNumberCollect(initParams, numberSizeMap, numberSet);

        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter statusFilter = new QFilter("status", "=", "A");
        QFilter statusNotAFilter = new QFilter("status", "!=", "A");
        // The two queries split haos_adminorgdetail rows with these numbers by status. Status
        // other than "A" feeds masterNumberSet, and status "A" feeds saveCollect for the
        // pending-bill message.
        DynamicObject[] masterDy = HELPER.query("number", new QFilter[]{numberFilter, statusNotAFilter});
        // 需要校验的编码存在在途单据
        DynamicObject[] saveDy = HELPER.query("number", new QFilter[]{statusFilter, numberFilter});
        List<String> saveCollect = new ArrayList<>();
        if (saveDy != null && saveDy.length > 0) {
            saveCollect = Arrays.stream(saveDy).map(dy -> dy.getString("number")).collect(Collectors.toList());
        }
        // 需要校验的编码 存在与正式数据 的编码
        Set<String> masterNumberSet = new HashSet<>();
        if (masterDy != null && masterDy.length > 0) {
            masterNumberSet = Arrays.stream(masterDy).map(dy -> dy.getString("number")).collect(Collectors.toSet());
        }
        // 获取对应组织编码集合的平台组织id，平台名称，平台上级组织编码
        Map<String, DynamicObject> baseOrgInfoMap = AdminOrgInitServiceHelper.getBaseOrgInfoMap(numberSet, true);
        // 查询基础服务云编码重复 的集合
        Set<String> unitNumber = AdminOrgInitServiceHelper.queryBosOrgNumbers(numberSet);
        // 保存临时变量
        List<String> finalSaveCollect = saveCollect;
        // Effectively final copies are needed because saveCollect and masterNumberSet are
        // reassigned above, and the forEach lambda can only capture variables that are never
        // reassigned.
        Set<String> finalMasterNumberSet = masterNumberSet;
        // 执行逐条校验
        initParams.forEach((key, dy) -> {
            String number = dy.getString("number");
            if (HRStringUtils.isNotEmpty(number)) {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                // Every row that shares a number is flagged, not just the later ones. For example,
                // two rows with the same number both have a count of 2, so both get the message.
                if (numberSizeMap.getOrDefault(number, 0) > 1) {
                    errors.add(ResManager.loadKDString("行政组织编码在导入模板中已存在，请修改。", "AdminOrgInitValidateServiceHelper_9", HRMP_HAOS_BUSINESS));
                }
                if (finalMasterNumberSet.size() > 0 && finalMasterNumberSet.contains(number)) {
                    errors.add(ResManager.loadKDString("行政组织编码已存在，请修改。", "AdminOrgInitValidateServiceHelper_10", HRMP_HAOS_BUSINESS));
                }
                // The business-unit clash is reported only when no imported number at all matched
                // existing data. A single match anywhere in the batch suppresses this check for
                // every row.
                if (finalMasterNumberSet.size() == 0 && unitNumber.size() > 0 && unitNumber.contains(number)) {
                    errors.add(ResManager.loadKDString("该编码在“基础服务云-企业建模-业务单元”下已存在，请调整HR行政组织的编码或业务单元的编码。", "AdminOrgInitValidateServiceHelper_77", HRMP_HAOS_BUSINESS));
                }
                if (finalSaveCollect.size() > 0 && finalSaveCollect.contains(number)) {
                    errors.add(ResManager.loadKDString("行政组织编码已存在在途单据中，请修改。", "AdminOrgInitValidateServiceHelper_11", HRMP_HAOS_BUSINESS));
                }
                // 只有同编码中生效日期最晚的数据才校验平台组织
                if (isCurDyn(initParams, dy)) {
                    // Only the row whose bsed is the latest among rows with the same number is
                    // compared with the platform org, so the earlier versions of an org are not
                    // held to the platform's current name and parent.
                    checkBaseNumber(isRoot, baseOrgInfoMap, dy, number, errors);
                }
                // Rejects both the ASCII and the full-width exclamation mark.
                if (number.contains("!") || number.contains("！")) {
                    errors.add(ResManager.loadKDString("行政组织编码不允许有特殊的分隔符（!），请修改。", "AdminOrgInitValidateServiceHelper_71", HRMP_HAOS_BUSINESS));
                }
                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            }
        });

    }

    /**
     * 判断当前数据是否为此次录入数据中同编码生效日期最晚的数据
     *
     * @param initParams
     * @param curDyn
     * @return
     */
    public static boolean isCurDyn(Map<Long, DynamicObject> initParams, DynamicObject curDyn) {
        // Filters the batch to rows with the current row's number, sorts them by bsed ascending
        // and compares the current row's bsed with the last one by day. For example, with bsed
        // days D1 < D2 only the D2 row returns true, and every row dated on the latest day returns
        // true. It returns false when no row matches.
        List<DynamicObject> inDynList = initParams.values().stream().collect(Collectors.toList());
        List<DynamicObject> dynList = inDynList.stream().filter(dyn -> dyn.getString("number").equals(curDyn.getString("number"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(dynList)) {
            return false;
        }
        dynList.sort(Comparator.comparing(obj -> obj.getDate("bsed")));
        return HRDateTimeUtils.dayEquals(curDyn.getDate("bsed"), dynList.get(dynList.size() - 1).getDate("bsed"));
    }

    /**
     * Runs the same number checks as validateUniqueNumber but without the in-template duplicate
     * count and the business-unit check. Several rows may therefore share one number, while
     * existing data, pending bills, the platform mapping and the "!" rule still apply.
     */
    public static void validateVersionUniqueNumber(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, boolean isRoot) {
        // 需要校验的导入编码和其数量
        Map<String, Integer> numberSizeMap = new HashMap<>();
        // 需要校验的编码集合
        Set<String> numberSet = new HashSet<>();
        getNumberCollect(initParams, numberSizeMap, numberSet);

        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter statusFilter = new QFilter("status", "=", "A");
        QFilter statusNotAFilter = new QFilter("status", "!=", "A");
        DynamicObject[] masterDy = HELPER.query("number", new QFilter[]{numberFilter, statusNotAFilter});
        // 需要校验的编码存在在途单据
        DynamicObject[] saveDy = HELPER.query("number", new QFilter[]{statusFilter, numberFilter});
        List<String> saveCollect = new ArrayList<>();
        if (saveDy != null && saveDy.length > 0) {
            saveCollect = Arrays.stream(saveDy).map(dy -> dy.getString("number")).collect(Collectors.toList());
        }
        // 需要校验的编码 存在与正式数据 的编码
        Set<String> masterNumberSet = new HashSet<>();
        if (masterDy != null && masterDy.length > 0) {
            masterNumberSet = Arrays.stream(masterDy).map(dy -> dy.getString("number")).collect(Collectors.toSet());
        }

        // 获取对应组织编码集合的平台组织id，平台名称，平台上级组织编码
        Map<String, DynamicObject> baseOrgInfoMap = AdminOrgInitServiceHelper.getBaseOrgInfoMap(numberSet, true);

        // 保存临时变量
        List<String> finalSaveCollect = saveCollect;
        Set<String> finalMasterNumberSet = masterNumberSet;
        // 执行逐条校验
        initParams.forEach((key, dy) -> {
            String number = dy.getString("number");
            if (HRStringUtils.isNotEmpty(number)) {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                if (finalMasterNumberSet.size() > 0 && finalMasterNumberSet.contains(number)) {
                    errors.add(ResManager.loadKDString("行政组织编码已存在，请修改。", "AdminOrgInitValidateServiceHelper_10", HRMP_HAOS_BUSINESS));
                }
                if (finalSaveCollect.size() > 0 && finalSaveCollect.contains(number)) {
                    errors.add(ResManager.loadKDString("行政组织编码已存在在途单据中，请修改。", "AdminOrgInitValidateServiceHelper_11", HRMP_HAOS_BUSINESS));
                }
                // 只有同编码中生效日期最晚的数据才校验平台组织
                if (isCurDyn(initParams, dy)) {
                    checkBaseNumber(isRoot, baseOrgInfoMap, dy, number, errors);
                }
                if (number.contains("!") || number.contains("！")) {
                    errors.add(ResManager.loadKDString("行政组织编码不允许有特殊的分隔符（!），请修改。", "AdminOrgInitValidateServiceHelper_71", HRMP_HAOS_BUSINESS));
                }
                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            }
        });
    }

    /**
     * Skipped for root imports and when no platform info was found. It needs the row's name, the
     * parent number and a platform entry for the number, and reports a mismatch only when the
     * platform name and parent number are both non-empty and either differs from the row.
     */
    private static void checkBaseNumber(boolean isRoot, Map<String, DynamicObject> baseOrgInfoMap, DynamicObject dy, String number, List<String> errors) {
        // 非根节点，基础组织信息也不为空，校验 组织名称和上级组织编码映射 是否和云平台一致
        if (!isRoot && baseOrgInfoMap.size() > 0) {
            String name = dy.getString("name");
            String parentOrgNumber = dy.getString("parentorg.number");
            DynamicObject baseOrgDy = baseOrgInfoMap.get(number);
            if (HRStringUtils.isNotEmpty(name) && HRStringUtils.isNotEmpty(parentOrgNumber) && baseOrgDy != null) {
                String baseName = baseOrgDy.getString("org.name");
                String baseParentOrgNumber = baseOrgDy.getString("parent.number");
                if (HRStringUtils.isNotEmpty(baseName) && HRStringUtils.isNotEmpty(baseParentOrgNumber)
                        && (!HRStringUtils.equals(name, baseName) || !HRStringUtils.equals(parentOrgNumber, baseParentOrgNumber))) {
                    errors.add(ResManager.loadKDString("组织名称和上级行政组织编码与平台组织不一致，请修改。", "AdminOrgInitValidateServiceHelper_47", HRMP_HAOS_BUSINESS));
                }
            }
        }
    }

    /**
     * Returns true only when a platform entry exists, both sides have a parent, and the platform's
     * parent number and org name are non-empty and equal to the row's parent number and name. It
     * returns false in every other case, including null arguments on the platform side.
     */
    public static boolean checkNumber(DynamicObject dy, DynamicObject baseOrgDy) {
        if (baseOrgDy == null || dy.get("parentorg") == null || baseOrgDy.get("parent") == null) {
            return false;
        }
        String parentOrgNumber = dy.getString("parentorg.number");
        String baseParentOrgNumber = baseOrgDy.getString("parent.number");
        String baseName = baseOrgDy.getString("org.name");
        String name = dy.getString("name");
        return !StringUtils.isEmpty(baseParentOrgNumber) && !StringUtils.isEmpty(baseName) && baseParentOrgNumber.equals(parentOrgNumber) && baseName.equals(name);
    }

    /**
     * 根据需要校验数据集 获取对应的 导入编码集合、导入编码统计数量集合
     *
     * @param initParams
     * @param numberSiseMap
     * @param numberSet
     */
    private static void getNumberCollect(Map<Long, DynamicObject> initParams, Map<String, Integer> numberSiseMap, Set<String> numberSet) {
        // Rows with an empty number are left out of both the counts and the set, so they never
        // reach the queries or the duplicate test.
        initParams.forEach((key, dy) -> {
            String number = dy.getString("number");
            if (HRStringUtils.isNotEmpty(number)) {
                numberSiseMap.put(number, numberSiseMap.getOrDefault(number, 0) + 1);
                numberSet.add(number);
            }
        });
    }

    /**
     * 行政组织名称校验
     * 1、名称不能有特殊字符
     * 2、在同一个上级部门下，不能已经存在相同名称的行政组织
     *
     * @param initParams
     * @param result
     */
    public static void validateName(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // 需要校验id的集合 平台组织id:导入数据key
        Map<Long, Long> initBaseOrgIdMap = new HashMap<>();
        // 存在名称和上级组织的编码 校验数量 集合
        Map<String, Integer> nameSizeMap = new HashMap<>();
        // 存在校验的名称集合
        Set<String> nameSet = new HashSet<>();
        // Counts rows by name concatenated directly with the parent number and collects the names
        // used for the queries. Rows missing either value are not counted.
        getNameCollection(initParams, nameSizeMap, nameSet);

        QFilter nameFilter = new QFilter("name", "in", nameSet);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // History rows (iscurrentversion "0") feed the per-parent groups used for the date-overlap
        // check. Current-version rows (iscurrentversion "1") feed currentNameSet, keyed as name
        // plus parent number. Both queries keep only enabled rows (enable "1").
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter notCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // 查询行政组织中的全部历史
        DynamicObject[] dys = HELPER.query("name,number,parentorg,bsed,bsled", new QFilter[]{nameFilter, enableFilter, notCurrentVersionFilter});
        // 查询行政组织中的当前版本
        DynamicObject[] currentDys = HELPER.query("name,number,parentorg", new QFilter[]{nameFilter, enableFilter, currentVersionFilter});
        // 名称和其所关联的上级行政组织编码集合
        Set<String> currentNameSet = Arrays.stream(currentDys).map(dy -> dy.getString("name") + dy.getString("parentorg.number")).collect(Collectors.toSet());
        // 获取平台中组织名称对应的行政组织平台信息
        Map<String, List<DynamicObject>> baseOrgInfoMapByName = AdminOrgInitServiceHelper.getBaseOrgInfoMapByName(nameSet);
        // 上级行政组织编码 和 其子节点组织的集合
        Map<String, Set<DynamicObject>> parentOrgNumberAndChildOrgNamesMap = new HashMap<>(dys.length);
        // Groups historical versions by parent number so that each import row is compared only
        // with its siblings. Versions without a parent number are dropped.
        for (DynamicObject dy : dys) {
            String parentOrgNumber = dy.getString("parentorg.number");
            if (!StringUtils.isEmpty(parentOrgNumber)) {
                Set<DynamicObject> childOrg = parentOrgNumberAndChildOrgNamesMap.getOrDefault(parentOrgNumber, new HashSet<>());
                childOrg.add(dy);
                parentOrgNumberAndChildOrgNamesMap.put(parentOrgNumber, childOrg);
            }
        }
        // validName4Config returning true is reported as a forbidden separator, and the message
        // lists every separator that NameSeparatorTipsUtil supplies.
        PatternUtil patternUtil = new PatternUtil();
        NameSeparatorTipsUtil nameSeparatorTipsUtil = new NameSeparatorTipsUtil();
        initParams.forEach((key, dy) -> {
            String name = dy.getString("name");
            String parentNumber = dy.getString("parentorg.number");
            if (HRStringUtils.isNotEmpty(name)) {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                if (patternUtil.validName4Config(name)) {
                    errors.add(ResManager.loadKDString("行政组织名称不允许有特殊的分隔符（%s）,请修改。", "AdminOrgInitValidateServiceHelper_12", HRMP_HAOS_BUSINESS, new Object[]{nameSeparatorTipsUtil.getAllSeparator()}));
                }
                String enable = dy.getString("enable");
                // The sibling-name checks run only for rows that have a parent number and whose
                // status is empty or "1". Disabled rows may reuse a sibling's name.
                if (HRStringUtils.isNotEmpty(parentNumber) && (HRStringUtils.isEmpty(enable) || HRStringUtils.equals("1", enable))) {
                    if (nameSizeMap.size() > 0 && nameSizeMap.getOrDefault(name + parentNumber, 0) > 1) {
                        errors.add(ResManager.loadKDString("在同一上级部门，行政组织名称，导入模板中已存在，请修改。", "AdminOrgInitValidateServiceHelper_13", HRMP_HAOS_BUSINESS));
                    }
                    // 获取当前上级编码下的 组织集合
                    Set<DynamicObject> childOrg = parentOrgNumberAndChildOrgNamesMap.getOrDefault(parentNumber, new HashSet<>());
                    // 校验是否和历史组织创建日期重叠冲突
                    boolean isExist = checkHisName(childOrg, dy, name, errors);
                    // The current-version clash is reported only when checkHisName did not already
                    // add the same message, so one row never receives it twice.
                    if (!isExist && currentNameSet.size() > 0 && currentNameSet.contains(name + parentNumber)) {
                        String parentName = dy.getString("parentorg.name");
                        String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下已存在行政组织“%2$s”，请修改。", "AdminOrgInitValidateServiceHelper_14", HRMP_HAOS_BUSINESS), parentName, name);
                        errors.add(errorMessage);
                    }
                }

                // Platform orgs sharing this name are recorded in initBaseOrgIdMap, mapped from
                // platform org id to import key, when their parent number matches and their view
                // number is "01". If two rows map to one platform id, the later row wins.
                List<DynamicObject> baseOrgInfoList = baseOrgInfoMapByName.get(name);
                // 当前组织名称存在于平台中，记录其id一一对应关系
                if (baseOrgInfoList != null && baseOrgInfoList.size() > 0) {
                    // 当前组织上级编码
                    String parentOrgNumber = dy.getString("parentorg.number");
                    for (DynamicObject baseOrgInfo : baseOrgInfoList) {
                        String baseParentOrgNumber = baseOrgInfo.getString("parent.number");
                        // 名称、上级行政组织编码与平台一致且平台组织属于行政组织视图时，记录需要校验id的平台组织
                        if (HRStringUtils.equals(parentOrgNumber, baseParentOrgNumber) && HRStringUtils.equals("01", baseOrgInfo.getString("view.number"))) {
                            long baseOrgId = baseOrgInfo.getLong("org.id");
                            initBaseOrgIdMap.put(baseOrgId, key);
                        }
                    }
                }
                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            }
        });

        // Runs after the loop because it needs the complete id mapping built from all rows.
        checkBaseOrgId(initParams, result, initBaseOrgIdMap);
    }

    /**
     * 行政组织名称校验
     * 1、名称不能有特殊字符
     * 2、在同一个上级部门下，不能已经存在相同名称的行政组织
     *
     * @param initParams
     * @param result
     */
    public static void validateNameNew(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // 需要校验id的集合 平台组织id:导入数据key
        Map<Long, Long> initBaseOrgIdMap = new HashMap<>();
        // 存在校验的名称集合
        Set<String> nameSet = new HashSet<>();
        // 在Excel中数据重叠的名称
        Set<Long> errorIds = getNameCollectionNew(initParams);
        // 存在名称和上级组织的编码 校验数量 集合
        Map<String, Integer> nameSizeMap = new HashMap<>();
        // Still fills nameSet, which drives the history query. In this method the in-template
        // duplicates come from errorIds rather than from the name counts.
        getNameCollection(initParams, nameSizeMap, nameSet);
        QFilter nameFilter = new QFilter("name", "in", nameSet);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter notCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        // 查询行政组织中的全部历史
        DynamicObject[] dys = HELPER.query("name,number,parentorg,bsed,bsled", new QFilter[]{nameFilter, enableFilter, notCurrentVersionFilter});

        // 上级行政组织编码 和 其子节点组织的集合
        Map<String, Set<DynamicObject>> parentOrgNumberAndChildOrgNamesMap = new HashMap<>(dys.length);
        for (DynamicObject dy : dys) {
            String parentOrgNumber = dy.getString("parentorg.number");
            if (!StringUtils.isEmpty(parentOrgNumber)) {
                Set<DynamicObject> childOrg = parentOrgNumberAndChildOrgNamesMap.getOrDefault(parentOrgNumber, new HashSet<>());
                childOrg.add(dy);
                parentOrgNumberAndChildOrgNamesMap.put(parentOrgNumber, childOrg);
            }
        }
        PatternUtil patternUtil = new PatternUtil();
        NameSeparatorTipsUtil nameSeparatorTipsUtil = new NameSeparatorTipsUtil();
        // Unlike validateName, no current-version query is made. Clashes are judged only by
        // overlapping effective periods of same-named siblings that carry a different number.
        initParams.forEach((key, dy) -> {
            String number = dy.getString("number");
            String name = dy.getString("name");
            String parentNumber = dy.getString("parentorg.number");
            Date bsed = dy.getDate("bsed");
            Date bsled = dy.getDate("bsled");
            if (HRStringUtils.isNotEmpty(name)) {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                if (patternUtil.validName4Config(name)) {
                    errors.add(ResManager.loadKDString("行政组织名称不允许有特殊的分隔符（%s）,请修改。", "AdminOrgInitValidateServiceHelper_12", HRMP_HAOS_BUSINESS, new Object[]{nameSeparatorTipsUtil.getAllSeparator()}));
                }
                String enable = dy.getString("enable");
                if (HRStringUtils.isNotEmpty(parentNumber) && (HRStringUtils.isEmpty(enable) || HRStringUtils.equals("1", enable))) {
                    if (errorIds.contains(key)) {
                        errors.add(ResManager.loadKDString("在同一上级部门，行政组织名称，导入模板中已存在，请修改。", "AdminOrgInitValidateServiceHelper_13", HRMP_HAOS_BUSINESS));
                    }
                    // 获取当前上级编码下的 组织集合
                    Set<DynamicObject> childOrgDys = parentOrgNumberAndChildOrgNamesMap.getOrDefault(parentNumber, new HashSet<>());
                    // 校验是否和历史组织的生效期间重叠冲突
                    for (DynamicObject childOrg : childOrgDys) {
                        String existName = childOrg.getString("name");
                        String existNumber = childOrg.getString("number");
                        // Versions of the same org share a number and are skipped, so an org's own
                        // history never clashes with it.
                        if (!HRStringUtils.equals(number, existNumber) && HRStringUtils.equals(name, existName)) {
                            Date existBsed = childOrg.getDate("bsed");
                            Date existBsled = childOrg.getDate("bsled");
                            boolean isNotEmpty = existBsed != null && existBsled != null;
                            // A closed-interval overlap test: the row's bsed must not be after the
                            // existing bsled, and the row's bsled must not be before the existing
                            // bsed. For example, a row effective from day 3 to day 8 overlaps an
                            // existing one from day 5 to day 10, because 3 <= 10 and 8 >= 5.
                            // Existing rows with either date missing never clash.
                            if (isNotEmpty && bsed.compareTo(existBsled) <= 0 && bsled.compareTo(existBsed) >= 0) {
                                String parentName = dy.getString("parentorg.name");
                                String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下已存在行政组织“%2$s”，请修改。", "AdminOrgInitValidateServiceHelper_14", HRMP_HAOS_BUSINESS), parentName, name);
                                errors.add(errorMessage);
                            }
                        }
                    }
                }
                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            }
        });

        checkBaseOrgId(initParams, result, initBaseOrgIdMap);
    }

    /**
     * Looks up haos_adminorgdetail rows whose id equals one of the recorded platform org ids. Each
     * hit means that id is already used by an admin org, and the clash is reported against the
     * import key mapped to it.
     */
    private static void checkBaseOrgId(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, Map<Long, Long> initBaseOrgIdMap) {
        // 校验 平台id与组织编码、名称对应关系是否正确
        if (initBaseOrgIdMap.size() > 0) {
            Long[] baseOrgIds = initBaseOrgIdMap.keySet().toArray(new Long[0]);
            // 存在校验id的行政组织
            DynamicObject[] dynamicObjects = getAdminOrgIds(baseOrgIds);
            if (!ArrayUtils.isEmpty(dynamicObjects)) {
                Stream.of(dynamicObjects).forEach(dy -> {
                    long orgId = dy.getLong("id");
                    Long key = initBaseOrgIdMap.get(orgId);
                    List<String> errors = result.getOrDefault(key, new ArrayList<>());
                    String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”与“%2$s%3$sID”重复，请修改组织编码和组织名称。", "AdminOrgInitValidateServiceHelper_64", HRMP_HAOS_BUSINESS), initParams.get(key).getString("name"), dy.getString("number"), dy.getString("name"));
                    errors.add(errorMessage);
                    result.put(key, errors);
                });
            }
        }
    }

    /**
     * Returns true after recording the first same-named history row whose bsled is not earlier
     * than the establishment date, meaning HRDateTimeUtils.dayAfter(establishmentdate, bsled) is
     * false. It returns false with no message when there are no rows or no establishment date.
     */
    private static boolean checkHisName(Set<DynamicObject> dys, DynamicObject dy, String name, List<String> errors) {
        Date date = dy.getDate("establishmentdate");
        if (!(dys == null || dys.size() <= 0 || HRObjectUtils.isEmpty(date))) {
            for (DynamicObject dynamicObject : dys) {
                String hisName = dynamicObject.getString("name");
                Date bsledDate = dynamicObject.getDate("bsled");
                if (HRStringUtils.equals(name, hisName) && !(HRDateTimeUtils.dayAfter(date, bsledDate))) {
                    String parentName = dy.getString("parentorg.name");
                    String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”下已存在行政组织“%2$s”，请修改。", "AdminOrgInitValidateServiceHelper_14", HRMP_HAOS_BUSINESS), parentName, name);
                    errors.add(errorMessage);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds import rows whose name clashes, within the same parent, with another import row that
     * carries a different number and has an overlapping effective period. Both rows of a clashing
     * pair are returned, because each one sees the other. The inner return ends the current row's
     * scan at the first clash.
     */
    private static Set<Long> getNameCollectionNew(Map<Long, DynamicObject> initParams) {
        Set<Long> ids = Sets.newHashSet();
        // Rows without a parent are filtered out before grouping by parent number. A row with no
        // parent number therefore looks up an absent key and gets an empty sibling list.
        Map<String, List<DynamicObject>> parentNumberToDysMap = initParams.values().stream().filter(dy -> dy.get("parentorg") != null).collect(Collectors.groupingBy(dy -> dy.getString("parentorg.number")));
        initParams.forEach((key, dy) -> {
            String number = dy.getString("number");
            String name = dy.getString("name");
            String parentNumber = dy.getString("parentorg.number");
            Date bsed = dy.getDate("bsed");
            Date bsled = dy.getDate("bsled");
            // 获取当前上级编码下的 组织集合
            List<DynamicObject> childOrgDys = parentNumberToDysMap.getOrDefault(parentNumber, new ArrayList<>());
            // 校验是否和其他组织的生效期间重叠冲突
            for (DynamicObject childOrg : childOrgDys) {
                String existName = childOrg.getString("name");
                String existNumber = childOrg.getString("number");
                if (!HRStringUtils.equals(number, existNumber) && HRStringUtils.equals(name, existName)) {
                    Date existBsed = childOrg.getDate("bsed");
                    Date existBsled = childOrg.getDate("bsled");
                    boolean isNotEmpty = existBsed != null && existBsled != null;
                    if (isNotEmpty && bsed.compareTo(existBsled) <= 0 && bsled.compareTo(existBsed) >= 0) {
                        ids.add(key);
                        return;
                    }
                }
            }
        });
        return ids;
    }

    /**
     * 根据需要校验数据集 获取对应的 导入名称集合、名称加上级编码统计数量集合
     *
     * @param initParams
     * @param nameSizeMap
     * @param nameSet
     */
    private static void getNameCollection(Map<Long, DynamicObject> initParams, Map<String, Integer> nameSizeMap, Set<String> nameSet) {
        // The key is the name directly followed by the parent number, with no separator. A row is
        // counted only when both values are non-empty.
        initParams.forEach((key, dy) -> {
            String name = dy.getString("name");
            String parentNumber = dy.getString("parentorg.number");
            if (HRStringUtils.isNotEmpty(name) && HRStringUtils.isNotEmpty(parentNumber)) {
                String nameAndNumber = name + parentNumber;
                nameSizeMap.put(nameAndNumber, nameSizeMap.getOrDefault(nameAndNumber, 0) + 1);
                nameSet.add(name);
            }
        });
    }

    /**
     * 长度校验
     *
     * @param initParams
     * @param result
     */
    public static void validateLength(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // Limits are checked with String.length, so they count UTF-16 code units. Empty values are
        // never checked, and a row may collect several length errors at once.
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            String simpleName = dy.getString("simplename");
            if (HRStringUtils.isNotEmpty(simpleName) && simpleName.length() > 100) {
                errors.add(ResManager.loadKDString("简称内容超长，只支持填写100个字符，请修改。", "AdminOrgInitValidateServiceHelper_15", HRMP_HAOS_BUSINESS));
            }
            String detailAddress = dy.getString("detailaddress");
            if (HRStringUtils.isNotEmpty(detailAddress) && detailAddress.length() > 255) {
                errors.add(ResManager.loadKDString("详细地址内容超长，只支持填写255个字符，请修改。", "AdminOrgInitValidateServiceHelper_16", HRMP_HAOS_BUSINESS));
            }
            String groupvision = dy.getString("groupvision");
            if (HRStringUtils.isNotEmpty(groupvision) && groupvision.length() > 255) {
                errors.add(ResManager.loadKDString("集团愿景内容超长，只支持填写255个字符，请修改。", "AdminOrgInitValidateServiceHelper_17", HRMP_HAOS_BUSINESS));
            }
            String groupmission = dy.getString("groupmission");
            if (HRStringUtils.isNotEmpty(groupmission) && groupmission.length() > 100) {
                errors.add(ResManager.loadKDString("集团使命内容超长，只支持填写100个字符，请修改。", "AdminOrgInitValidateServiceHelper_18", HRMP_HAOS_BUSINESS));
            }
            String positioning = dy.getString("positioning");
            if (HRStringUtils.isNotEmpty(positioning) && positioning.length() > 2000) {
                errors.add(ResManager.loadKDString("定位内容超长，只支持填写2000个字符，请修改。", "AdminOrgInitValidateServiceHelper_19", HRMP_HAOS_BUSINESS));
            }
            String mainduty = dy.getString("mainduty");
            if (HRStringUtils.isNotEmpty(mainduty) && mainduty.length() > 2000) {
                errors.add(ResManager.loadKDString("主要职责内容超长，只支持填写2000个字符，请修改。", "AdminOrgInitValidateServiceHelper_20", HRMP_HAOS_BUSINESS));
            }
            String safedescription = dy.getString("safedescription");
            if (HRStringUtils.isNotEmpty(safedescription) && safedescription.length() > 255) {
                errors.add(ResManager.loadKDString("保密描述内容超长，只支持填写255个字符，请修改。", "AdminOrgInitValidateServiceHelper_21", HRMP_HAOS_BUSINESS));
            }
            String description = dy.getString("description");
            if (HRStringUtils.isNotEmpty(description) && description.length() > 255) {
                errors.add(ResManager.loadKDString("描述内容超长，只支持填写255个字符，请修改。", "AdminOrgInitValidateServiceHelper_22", HRMP_HAOS_BUSINESS));
            }
            String name = dy.getString("name");
            if (HRStringUtils.isNotEmpty(name) && name.length() > 100) {
                errors.add(ResManager.loadKDString("行政组织名称超长，只支持填写100个字符，请修改。", "AdminOrgInitValidateServiceHelper_43", HRMP_HAOS_BUSINESS));
            }
            String number = dy.getString("number");
            if (HRStringUtils.isNotEmpty(number) && number.length() > 60) {
                errors.add(ResManager.loadKDString("行政组织编码超长，只支持填写60个字符，请修改。", "AdminOrgInitValidateServiceHelper_44", HRMP_HAOS_BUSINESS));
            }
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 上级行政组织逻辑校验
     *
     * @param initParams 初始化需要操作的数据
     * @param result     返回错误提示集合
     */
    public static void validateParentOrg(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // Runs only when the parent resolved and its datastatus is "1". Other parents were already
        // reported by validateIsEmpty.
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            DynamicObject parentOrg = dy.getDynamicObject("parentorg");
            if (!(HRObjectUtils.isEmpty(parentOrg)) && HRStringUtils.equals("1", (dy.getDynamicObject("parentorg").getString("datastatus")))) {
                String parentNumber = parentOrg.getString("number");
                String parentEnable = parentOrg.getString("enable");
                // A disabled parent (enable "0") forces the child to be disabled too. A child
                // whose status is empty or anything other than "0" is rejected.
                if (HRStringUtils.isNotEmpty(parentEnable) && HRStringUtils.equals("0", parentEnable)) {
                    String enable = dy.getString("enable");
                    if (HRStringUtils.isEmpty(enable) || !HRStringUtils.equals("0", enable)) {
                        errors.add(ResManager.loadKDString("上级行政组织已停用，请修改。", "AdminOrgInitValidateServiceHelper_24", HRMP_HAOS_BUSINESS));
                    }
                }
                String number = dy.getString("number");
                if (HRStringUtils.isNotEmpty(number) && HRStringUtils.isNotEmpty(parentNumber) && HRStringUtils.equals(number, parentNumber)) {
                    errors.add(ResManager.loadKDString("上级行政组织的编码不能与该行政组织的编码相同，请修改。", "AdminOrgInitValidateServiceHelper_42", HRMP_HAOS_BUSINESS));
                }
                // The virtual-org flag is compared as the string "true".
                if ("true".equals(parentOrg.getString("isvirtualorg"))) {
                    errors.add(ResManager.loadKDString("上级行政组织不允许为虚拟组织，请修改。", "AdminOrgInitValidateServiceHelper_72", HRMP_HAOS_BUSINESS));
                }

                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            }
        });
    }

    /**
     * 日期逻辑校验
     *
     * @param initParams 初始化需要操作的数据
     * @param result     返回错误提示集合
     */
    public static void validateDate(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // dayBefore(now, date) being true means the date falls on a later day than today. The
        // disable date is checked only for disabled rows, and it must be strictly after the
        // establishment date, so the same day fails.
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            Date establishmentdate = dy.getDate("establishmentdate");
            if (!(HRObjectUtils.isEmpty(establishmentdate)) && HRDateTimeUtils.dayBefore(new Date(), establishmentdate)) {
                errors.add(ResManager.loadKDString("成立日期必须早于或等于当前日期，请修改。", "AdminOrgInitValidateServiceHelper_26", HRMP_HAOS_BUSINESS));
            }

            String enable = dy.getString("enable");
            Date disabledate = dy.getDate("disabledate");
            if (HRStringUtils.isNotEmpty(enable) && HRStringUtils.equals("0", enable)) {
                if (!(HRObjectUtils.isEmpty(disabledate)) && HRDateTimeUtils.dayBefore(new Date(), disabledate)) {
                    errors.add(ResManager.loadKDString("停用日期必须早于等于当前日期，请修改。", "AdminOrgInitValidateServiceHelper_45", HRMP_HAOS_BUSINESS));
                }
                if (!(HRObjectUtils.isEmpty(disabledate)) && !(HRObjectUtils.isEmpty(establishmentdate)) && !(HRDateTimeUtils.dayBefore(establishmentdate, disabledate))) {
                    errors.add(ResManager.loadKDString("停用日期必须晚于成立日期，请修改。", "AdminOrgInitValidateServiceHelper_46", HRMP_HAOS_BUSINESS));
                }
            }
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 日期逻辑校验
     *
     * @param initParams  初始化需要操作的数据
     * @param errorMsgMap 返回错误提示集合
     * @param result      用于比对同编码成立日期的数据
     */
    public static void validateDate(Map<Long, DynamicObject> initParams, Map<Long, List<String>> errorMsgMap, List<DynamicObject> result) {
        // 按编码分组，找出编码相同但成立日期不同的数据
        Map<String, List<DynamicObject>> numberToDysMap = result.stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("number")));

        // Groups the comparison rows by number and marks a number when any row's establishment
        // date differs from the first row's, compared to the millisecond. For example, dates D1,
        // D1, D2 under one number mark it at the third row. Null dates on either side are ignored.
        Set<String> diffEstablishmentDateNumbers = Sets.newHashSet();
        numberToDysMap.forEach((key, val) -> {
            if (val.size() == 1) {
                return;
            }
            DynamicObject firstDy = val.get(0);
            Date firstDate = firstDy.getDate("establishmentdate");
            for (int i = 1, size = val.size(); i < size; i++) {
                Date currentDate = val.get(i).getDate("establishmentdate");
                if (firstDate != null && currentDate != null && firstDate.compareTo(currentDate) != 0) {
                    diffEstablishmentDateNumbers.add(firstDy.getString("number"));
                    return;
                }
            }
        });

        // Beyond the date rules in the other overload, this one also requires establishment on or
        // before bsed, bsed not later than today, and for disabled rows a disable date on or after
        // bsed.
        initParams.forEach((key, dy) -> {
            List<String> errors = errorMsgMap.getOrDefault(key, new ArrayList<>());

            if (diffEstablishmentDateNumbers.contains(dy.getString("number"))) {
                errors.add(ResManager.loadKDString("相同组织编码的成立日期必须一致。", "AdminOrgInitValidateServiceHelper_73", HRMP_HAOS_BUSINESS));
            }
            Date establishmentdate = dy.getDate("establishmentdate");
            Date bsed = dy.getDate("bsed");
            if (!(HRObjectUtils.isEmpty(establishmentdate)) && HRDateTimeUtils.dayBefore(new Date(), establishmentdate)) {
                errors.add(ResManager.loadKDString("成立日期必须早于或等于当前日期，请修改。", "AdminOrgInitValidateServiceHelper_26", HRMP_HAOS_BUSINESS));
            }
            if (!(HRObjectUtils.isEmpty(establishmentdate)) && !HRObjectUtils.isEmpty(bsed) && HRDateTimeUtils.dayBefore(bsed, establishmentdate)) {
                errors.add(ResManager.loadKDString("成立日期必须早于等于生效日期，请修改。", "AdminOrgInitValidateServiceHelper_74", HRMP_HAOS_BUSINESS));
            }
            if (!HRObjectUtils.isEmpty(bsed) && HRDateTimeUtils.dayBefore(new Date(), bsed)) {
                // 生效日期早于或等于当前日期
                errors.add(ResManager.loadKDString("生效日期必须早于或等于当前日期，请修改。", "AdminOrgInitValidateServiceHelper_76", HRMP_HAOS_BUSINESS));
            }
            String enable = dy.getString("enable");
            Date disabledate = dy.getDate("disabledate");
            if (HRStringUtils.isNotEmpty(enable) && HRStringUtils.equals("0", enable)) {
                if (!(HRObjectUtils.isEmpty(disabledate)) && HRDateTimeUtils.dayBefore(new Date(), disabledate)) {
                    errors.add(ResManager.loadKDString("停用日期必须早于等于当前日期，请修改。", "AdminOrgInitValidateServiceHelper_45", HRMP_HAOS_BUSINESS));
                }
                if (!(HRObjectUtils.isEmpty(disabledate)) && !(HRObjectUtils.isEmpty(establishmentdate)) && !(HRDateTimeUtils.dayBefore(establishmentdate, disabledate))) {
                    errors.add(ResManager.loadKDString("停用日期必须晚于成立日期，请修改。", "AdminOrgInitValidateServiceHelper_46", HRMP_HAOS_BUSINESS));
                }
                // Same-day bsed and disable date is allowed; only a bsed on a later day than the
                // disable date fails.
                if (!(HRObjectUtils.isEmpty(disabledate)) && !(HRObjectUtils.isEmpty(bsed)) && HRDateTimeUtils.dayAfter(bsed, disabledate)) {
                    errors.add(ResManager.loadKDString("停用日期必须大于等于生效日期，请修改。", "AdminOrgInitValidateServiceHelper_75", HRMP_HAOS_BUSINESS));
                }
            }
            if (errors != null && errors.size() > 0) {
                errorMsgMap.put(key, errors);
            }
        });
    }

    /**
     * 4类模型逻辑校验， 只有非根节点才校验
     * <p>
     * 当行政组织类型为“集团”时，上级行政组织类型可以是“集团”、“区域”，且只能是“集团/区域”，否则报错：
     * 行政组织类型为“集团”的上级行政组织类型只能为“集团/区域”。
     * 当行政组织类型为“公司”时，上级行政组织类型可以是“集团”、“公司”、“区域”， 且只能是“集团/区域/公司”，否则报错：
     * 行政组织类型为“公司”的上级行政组织类型只能为“集团/区域/公司”。
     *
     * @param initParams
     * @param result
     */
    public static void validateLevel4Model(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // 查询上级行政组织对应的行政组织类型的标准Id
        Map<Long, Long> parentOrgTypeMap = getParentOrgTypeMap(initParams);
        // getParentOrgTypeMap returns null when no parent type resolves, so the whole check is
        // skipped and no row receives a type-level error.
        if (!(parentOrgTypeMap == null || parentOrgTypeMap.size() <= 0)) {
            initParams.forEach((key, dy) -> {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                DynamicObject adminorgtype = dy.getDynamicObject("adminorgtype");
                DynamicObject parentorg = dy.getDynamicObject("parentorg");
                if (!(HRObjectUtils.isEmpty(adminorgtype)) && !HRObjectUtils.isEmpty(parentorg) && HRStringUtils.equals("1", (dy.getDynamicObject("parentorg").getString("datastatus")))) {
                    // The row's standard type comes straight from its type reference, while the
                    // parent's standard type is looked up through the map by the parent's type id.
                    // A parent whose type is not in the map is skipped.
                    Long orgtypeStdNumber = adminorgtype.getLong("adminorgtypestd.id");
                    Long parentorgTypeNumber = parentOrgTypeMap.get(parentorg.getLong("adminorgtype.id"));
                    if (!(parentorgTypeNumber == null)) {
                        // Only group and company rows are restricted: a group needs a group or
                        // area parent, and a company needs a group, company or area parent. Area
                        // and department rows have no parent rule here.
                        if (NUMBER_ORGTYPE_GROUP.equals(orgtypeStdNumber)
                                && !(Arrays.asList(new Long[]{NUMBER_ORGTYPE_GROUP, NUMBER_ORGTYPE_AREA}).contains(parentorgTypeNumber))) {
                            errors.add(ResManager.loadKDString("行政组织类型为“集团”的上级行政组织类型只能为“集团/区域”， "
                                    + "请修改。", "AdminOrgInitValidateServiceHelper_27", HRMP_HAOS_BUSINESS));
                        } else if (NUMBER_ORGTYPE_COMPANY.equals(orgtypeStdNumber)
                                && !(Arrays.asList(new Long[]{NUMBER_ORGTYPE_GROUP, NUMBER_ORGTYPE_COMPANY, NUMBER_ORGTYPE_AREA})
                                .contains(parentorgTypeNumber))) {
                            errors.add(ResManager.loadKDString("行政组织类型为“公司”的上级行政组织类型只能为“集团/区域/公司”， "
                                    + "请修改。", "AdminOrgInitValidateServiceHelper_28", HRMP_HAOS_BUSINESS));
                        }
                    }
                }
                if (errors != null && errors.size() > 0) {
                    result.put(key, errors);
                }
            });
        }
    }

    /**
     * 根据行政组织类型标准分类，校验该类型无需填写的字段是否已填写；
     * 根节点的行政组织类型只能为“集团”或“公司”。
     *
     * @param initParams
     * @param result
     */
    public static void validateAdminorgType(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, boolean isRoot) {
        // For each standard type, lists the fields that must stay empty. The area and department
        // branches apply only to non-root imports, so a root area or department falls through to
        // the final branch and is rejected outright.
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());

            DynamicObject adminorgtype = dy.getDynamicObject("adminorgtype");
            if (!(HRObjectUtils.isEmpty(adminorgtype))) {
                Long orgtypeStdNumber = adminorgtype.getLong("adminorgtypestd.id");
                if (NUMBER_ORGTYPE_COMPANY.equals(orgtypeStdNumber)) {
                    if (HRStringUtils.isNotEmpty(dy.getString("groupvision"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“公司”时，“集团愿景”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_29", HRMP_HAOS_BUSINESS));
                    }
                    if (HRStringUtils.isNotEmpty(dy.getString("groupmission"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“公司”时，“集团使命”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_30", HRMP_HAOS_BUSINESS));
                    }
                    if (!HRObjectUtils.isEmpty(dy.get("departmenttype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“公司”时，“部门类型”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_61", HRMP_HAOS_BUSINESS));
                    }
                } else if (NUMBER_ORGTYPE_AREA.equals(orgtypeStdNumber) && !isRoot) {
                    if (!HRObjectUtils.isEmpty(dy.get("companytype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“区域”时，“公司类型”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_31", HRMP_HAOS_BUSINESS));
                    }
                    if (!HRObjectUtils.isEmpty(dy.get("industrytype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“区域”时，“行业类别”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_32", HRMP_HAOS_BUSINESS));
                    }
                    if (HRStringUtils.isNotEmpty(dy.getString("groupvision"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“区域”时，“集团愿景”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_33", HRMP_HAOS_BUSINESS));
                    }
                    if (HRStringUtils.isNotEmpty(dy.getString("groupmission"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“区域”时，“集团使命”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_34", HRMP_HAOS_BUSINESS));
                    }
                    if (!HRObjectUtils.isEmpty(dy.get("departmenttype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“区域”时，“部门类型”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_62", HRMP_HAOS_BUSINESS));
                    }
                } else if (NUMBER_ORGTYPE_DEPARTMENT.equals(orgtypeStdNumber) && !isRoot) {
                    if (!HRObjectUtils.isEmpty(dy.get("companytype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“部门”时，“公司类型”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_35", HRMP_HAOS_BUSINESS));
                    }
                    if (!HRObjectUtils.isEmpty(dy.get("industrytype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“部门”时，“行业类别”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_36", HRMP_HAOS_BUSINESS));
                    }
                    if (HRStringUtils.isNotEmpty(dy.getString("groupvision"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“部门”时，“集团愿景”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_37", HRMP_HAOS_BUSINESS));
                    }
                    if (HRStringUtils.isNotEmpty(dy.getString("groupmission"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“部门”时，“集团使命”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_38", HRMP_HAOS_BUSINESS));
                    }
                } else if (NUMBER_ORGTYPE_GROUP.equals(orgtypeStdNumber)) {
                    if (!HRObjectUtils.isEmpty(dy.get("departmenttype"))) {
                        errors.add(ResManager.loadKDString("行政组织类型为“集团”，“部门类型”无需填写，请修改。", "AdminOrgInitValidateServiceHelper_63", HRMP_HAOS_BUSINESS));
                    }
                } else if (isRoot && (NUMBER_ORGTYPE_AREA.equals(orgtypeStdNumber) || NUMBER_ORGTYPE_DEPARTMENT.equals(orgtypeStdNumber))) {
                    // Reached only for root imports whose type is area or department, because root
                    // group and company rows are caught by the earlier branches.
                    errors.add(ResManager.loadKDString("行政组织根节点， 行政组织类型必须为“集团”或“公司”，请修改。", "AdminOrgInitValidateServiceHelper_65", HRMP_HAOS_BUSINESS));
                }
            }
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 数据有效性校验
     *
     * @param initParams 初始化需要操作的数据
     * @param result     返回错误提示集合
     */
    public static void validateDataEffective(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // Maps city number to country number, which supports the city-belongs-to-country check.
        Map<String, String> countryNumberMap = getCountryNumber(initParams);
        // The pattern accepts only digits, or an empty string, when used with matches. Combined
        // with the length test, this limits a sort number to at most five digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            String enable = dy.getString("enable");
            if (HRStringUtils.isNotEmpty(enable) && !(Arrays.asList(new String[]{"0", "1"}).contains(enable))) {
                errors.add(ResManager.loadKDString("业务状态只能填“已启用”或“已停用”。", "AdminOrgInitValidateServiceHelper_39", HRMP_HAOS_BUSINESS));
            }
            String index = dy.getString("index");
            if (HRStringUtils.isNotEmpty(index)) {
                if (index.length() > 5) {
                    errors.add(ResManager.loadKDString("排序号只能填写1-99999之间的整数。", "AdminOrgInitValidateServiceHelper_40", HRMP_HAOS_BUSINESS));
                } else if (!pattern.matcher(index).matches()) {
                    errors.add(ResManager.loadKDString("排序号只能填写1-99999之间的整数。", "AdminOrgInitValidateServiceHelper_40", HRMP_HAOS_BUSINESS));
                }
            }
            if (countryNumberMap.size() > 0) {
                DynamicObject companyarea = dy.getDynamicObject("companyarea");
                DynamicObject city = dy.getDynamicObject("city");
                // If the city's number has no entry in the map, the lookup yields null, the
                // comparison fails, and a mismatch is reported for that city.
                if (!(HRObjectUtils.isEmpty(companyarea)) && !(HRObjectUtils.isEmpty(city)) && !HRStringUtils.equals(companyarea.getString("number"), countryNumberMap.get(city.getString("number")))) {
                    String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("所在城市“%1$s”不属于国家/地区“%2$s”，请修改。", "AdminOrgInitValidateServiceHelper_41", HRMP_HAOS_BUSINESS), city.getString("name"), companyarea.getString("name"));
                    errors.add(errorMessage);
                }
            }
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 基础资料启用状态校验
     *
     * @param initParams 初始化需要操作的数据
     * @param result     返回错误提示集合
     * @param pageDataList    页面传递回的数据
     */
    public static void validateDatabaseEnable(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result, List<Map<String, Object>> pageDataList) {
        // Page values are indexed exactly as in validateIsEmpty, so a field that is empty on the
        // row but filled on the page can be reported as not existing.
        Map<Long, Map<String, Object>> initParamsMap = pageDataList.stream().collect(Collectors.toMap(key -> Long.parseLong(key.get("id").toString()), map -> map, (key1, key2) -> key1));
        // 基础资料字段 和 其中已停用数据id的集合
        Map<String, Set<Long>> nameToIdMap = new HashMap<>();
        // One query per field collects the ids of disabled records (enable "0") among the
        // references used by the rows. Each field always gets an entry in nameToIdMap, even when
        // that entry is an empty set.
        getDatabaseEnable(initParams, "adminorgtype", new HRBaseServiceHelper("haos_adminorgtype"), nameToIdMap);
        getDatabaseEnable(initParams, "corporateorg", new HRBaseServiceHelper("hbss_lawentity"), nameToIdMap);
        getDatabaseEnable(initParams, "adminorglayer", new HRBaseServiceHelper("haos_adminorglayer"), nameToIdMap);
        getDatabaseEnable(initParams, "adminorgfunction", new HRBaseServiceHelper("haos_adminorgfunction"), nameToIdMap);
        getDatabaseEnable(initParams, "companyarea", new HRBaseServiceHelper("bd_country"), nameToIdMap);
        getDatabaseEnable(initParams, "city", new HRBaseServiceHelper("bd_admindivision"), nameToIdMap);
        getDatabaseEnable(initParams, "workplace", new HRBaseServiceHelper("hbss_workplace"), nameToIdMap);
        getDatabaseEnable(initParams, "companytype", new HRBaseServiceHelper("haos_companytype"), nameToIdMap);
        getDatabaseEnable(initParams, "industrytype", new HRBaseServiceHelper("hbss_industrytype"), nameToIdMap);
        getDatabaseEnable(initParams, "departmenttype", new HRBaseServiceHelper("haos_departmenttype"), nameToIdMap);
        getDatabaseEnable(initParams, "safelevel", new HRBaseServiceHelper("haos_safelevel"), nameToIdMap);
        getDatabaseEnable(initParams, "safetype", new HRBaseServiceHelper("haos_safetype"), nameToIdMap);
        // The "enable" variant adds country, city and industry type to the base nine fields, so
        // all twelve queried fields are checked.
        Map<String, String> databaseName = getDatabaseName("enable");
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            databaseName.forEach((field, value) -> {
                DynamicObject dynamicObject = dy.getDynamicObject(field);
                Set<Long> idSet = nameToIdMap.get(field);
                // Two cases produce the same message: the reference resolved to a disabled record,
                // or nothing resolved although the page carried a value.
                if (!(HRObjectUtils.isEmpty(dynamicObject)) && !(HRObjectUtils.isEmpty(idSet)) && idSet.contains(dynamicObject.getLong("id"))) {
                    String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%s”的值不存在，请修改。", "AdminOrgInitValidateServiceHelper_60", HRMP_HAOS_BUSINESS), value);
                    errors.add(errorMessage);
                } else if (HRObjectUtils.isEmpty(dynamicObject) && !(HRObjectUtils.isEmpty(initParamsMap.getOrDefault(key, new HashMap<>()).get(field)))) {
                    // 页面填写了值，但未匹配到基础资料
                    String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("“%s”的值不存在，请修改。", "AdminOrgInitValidateServiceHelper_60", HRMP_HAOS_BUSINESS), value);
                    errors.add(errorMessage);
                }
            });
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 需要校验的基础资料字段和其显示名称
     *
     * @param eventName 为enable时额外包含国家地区、所在城市、行业类别
     * @return
     */
    private static Map<String, String> getDatabaseName(String eventName) {
        // Returns field to display name. Any event name other than "enable", such as "range", gets
        // only the nine fields that getDatabaseToOrg has entities for.
        Map<String, String> nameMap = new HashMap<>();
        nameMap.put("adminorgtype", ResManager.loadKDString("行政组织类型", "AdminOrgInitValidateServiceHelper_48", HRMP_HAOS_BUSINESS));
        nameMap.put("corporateorg", ResManager.loadKDString("法律实体", "AdminOrgInitValidateServiceHelper_49", HRMP_HAOS_BUSINESS));
        nameMap.put("adminorglayer", ResManager.loadKDString("行政组织层级", "AdminOrgInitValidateServiceHelper_50", HRMP_HAOS_BUSINESS));
        nameMap.put("adminorgfunction", ResManager.loadKDString("行政组织职能", "AdminOrgInitValidateServiceHelper_51", HRMP_HAOS_BUSINESS));
        nameMap.put("workplace", ResManager.loadKDString("工作地", "AdminOrgInitValidateServiceHelper_54", HRMP_HAOS_BUSINESS));
        nameMap.put("companytype", ResManager.loadKDString("公司类型", "AdminOrgInitValidateServiceHelper_55", HRMP_HAOS_BUSINESS));
        nameMap.put("departmenttype", ResManager.loadKDString("部门类型", "AdminOrgInitValidateServiceHelper_57", HRMP_HAOS_BUSINESS));
        nameMap.put("safelevel", ResManager.loadKDString("保密等级", "AdminOrgInitValidateServiceHelper_58", HRMP_HAOS_BUSINESS));
        nameMap.put("safetype", ResManager.loadKDString("保密类型", "AdminOrgInitValidateServiceHelper_59", HRMP_HAOS_BUSINESS));
        if (HRStringUtils.equals("enable", eventName)) {
            nameMap.put("companyarea", ResManager.loadKDString("国家地区", "AdminOrgInitValidateServiceHelper_52", HRMP_HAOS_BUSINESS));
            nameMap.put("city", ResManager.loadKDString("所在城市", "AdminOrgInitValidateServiceHelper_53", HRMP_HAOS_BUSINESS));
            nameMap.put("industrytype", ResManager.loadKDString("行业类别", "AdminOrgInitValidateServiceHelper_56", HRMP_HAOS_BUSINESS));
        }
        return nameMap;
    }

    /**
     * 查询导入数据中该基础资料字段已停用的数据id
     *
     * @param initParams  初始化需要操作的数据
     * @param field       基础资料字段
     * @param helper      基础资料查询helper
     * @param nameToIdMap 基础资料字段 和 已停用数据id的集合
     */
    private static void getDatabaseEnable(Map<Long, DynamicObject> initParams, String field, HRBaseServiceHelper helper, Map<String, Set<Long>> nameToIdMap) {
        Set<Long> disabledIdSet = new HashSet<>();
        // Distinct ids referenced by this field across all rows; rows without a reference are
        // skipped.
        Set<Long> referencedIds = initParams.values().stream()
                .filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject(field)))
                .map(dy -> dy.getDynamicObject(field).getLong("id"))
                .collect(Collectors.toSet());
        if (referencedIds.size() > 0) {
            QFilter idFilter = new QFilter("id", "in", referencedIds);
            QFilter enableFilter = new QFilter("enable", "=", "0");
            DynamicObject[] query = helper.query("id,number,enable", new QFilter[]{idFilter, enableFilter});
            for (DynamicObject object : query) {
                disabledIdSet.add(object.getLong("id"));
            }
        }
        // Put even when empty, which keeps the later idSet lookup non-null for every checked
        // field.
        nameToIdMap.put(field, disabledIdSet);
    }

    /**
     * 从初始化数据中取所在城市，查询其所属国家地区
     * 然后以<所在城市编码,国家地区编码> 的Map返回
     *
     * @param initParams
     * @return
     */
    private static Map<String, String> getCountryNumber(Map<Long, DynamicObject> initParams) {
        // 用<城市编码，国家地区编码> 代表城市和国家地区关系
        Map<String, String> countryNumber = new HashMap<>();
        // 导入数据中的所在城市
        Set<Long> cityIds = initParams.values().stream()
                .filter(dy -> !HRObjectUtils.isEmpty(dy.getDynamicObject("city")))
                .map(dy -> dy.getLong("city.id"))
                .collect(Collectors.toSet());
        // Queries bd_admindivision by the rows' city ids and maps each city's number to its
        // country number. It returns an empty map when no row has a city.
        if (cityIds.size() > 0) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
            QFilter idFilter = new QFilter("id", "in", cityIds);
            DynamicObject[] cityDy = helper.query("id,number,country", new QFilter[]{idFilter});
            for (DynamicObject dy : cityDy) {
                countryNumber.put(dy.getString("number"), dy.getString("country.number"));
            }
        }
        return countryNumber;
    }

    /**
     * 查询上级对应的行政组织类型和其标准Id关联
     * Long 代表的上级行政组织的行政组织类型id  Long 代表的是 行政组织类型的标准数据id
     *
     * @param initParams 要校验的导入数据
     * @return
     */
    private static Map<Long, Long> getParentOrgTypeMap(Map<Long, DynamicObject> initParams) {
        // 导入数据中的上级组织对应的行政组织类型id
        Set<Long> parentOrgTypeIds = new HashSet<>(16);
        // <行政组织类型id,行政组织类型标准id>集合
        Map<Long, Long> parentOrgTypeMap = new HashMap<>(16);

        // Collects the type ids of the rows' parents, then fully loads those haos_adminorgtype
        // records to map each type id to its standard type id.
        initParams.forEach((key, dy) -> {
            DynamicObject parentorg = dy.getDynamicObject("parentorg");
            if (!(HRObjectUtils.isEmpty(parentorg))) {
                parentOrgTypeIds.add(parentorg.getLong("adminorgtype.id"));
            }
        });
        if (parentOrgTypeIds.size() > 0) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgtype");
            QFilter idFilter = new QFilter("id", "in", parentOrgTypeIds);
            DynamicObject[] parentOrgTypeDy = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
            if (!(parentOrgTypeDy == null || parentOrgTypeDy.length <= 0)) {
                for (DynamicObject dynamicObject : parentOrgTypeDy) {
                    parentOrgTypeMap.put(dynamicObject.getLong("id"), dynamicObject.getLong("adminorgtypestd.id"));
                }
                return parentOrgTypeMap;
            }
        }
        // Returns null instead of an empty map when no parent type id was collected or none
        // loaded, so callers must check for null.
        return null;
    }

    /**
     * Selects only id, name and number, which is all the duplicate-id message needs.
     */
    private static DynamicObject[] getAdminOrgIds(Long[] orgIds) {
        QFilter idFilter = new QFilter("id", "in", orgIds);
        return HELPER.query("id,name,number", new QFilter[]{idFilter});
    }

    /**
     * 校验上级行政组织的错误信息传递下去（多级）
     *
     * @param initKeyAdminOrgMap 初始化的行政组织数据键值对
     * @param validateResult     校验的错误信息集合
     */
    public static void validateParentOrgInfo(Map<Long, DynamicObject> initKeyAdminOrgMap, Map<Long, List<String>> validateResult) {
        // Returns at once when no row has errors, since there is nothing to propagate.
        if (CollectionUtils.isEmpty(validateResult)) {
            return;
        }
        Map<Long, Long> orgIdInitIdMap = new HashMap<>();
        // Maps each row's own id to its import key, so a parent reference can be traced back to
        // the row that defines it. If ids repeat, the last row wins.
        initKeyAdminOrgMap.forEach((key, value) -> orgIdInitIdMap.put(value.getLong("id"), key));

        //新的错误信息集合
        Map<Long, List<String>> newValidateResult = new HashMap<>();
        // Propagated messages for rows that had no errors go into a separate map that is merged
        // only after the loop. containsKey on validateResult therefore sees only the original
        // errors. For example, with chain C under B under A, where only A has errors, B and C both
        // get a message naming A, because C's walk passes over the still error-free B.
        initKeyAdminOrgMap.keySet().forEach(id -> {
            processParentOrg(initKeyAdminOrgMap, validateResult, newValidateResult, id, id, orgIdInitIdMap);
        });
        if (newValidateResult.size() > 0) {
            validateResult.putAll(newValidateResult);
        }
    }

    /**
     * 处理上级错误信息
     *
     * @param initKeyAdminOrgMap 初始化行政组织数据键值对
     * @param validateResult     已经存在的校验结果集合
     * @param newValidateResult  新的校验结果集合
     * @param parentId           上级行政组织id
     * @param id                 行政组织id
     * @param orgIdInitIdMap     行政组织id，初始化行政组织id映射关系集合
     */
    private static void processParentOrg(Map<Long, DynamicObject> initKeyAdminOrgMap, Map<Long, List<String>> validateResult,
                                         Map<Long, List<String>> newValidateResult, Long parentId, Long id,
                                         Map<Long, Long> orgIdInitIdMap) {
        // parentId is the row whose parent is inspected at this step, while id is the row that
        // receives the message. The two are equal on the first call.
        DynamicObject parentorg = initKeyAdminOrgMap.get(parentId).getDynamicObject("parentorg");
        if (!(HRObjectUtils.isEmpty(parentorg))) {
            // A parent outside the batch maps to 0L, which normally matches no import key, so the
            // walk stops there.
            Long parentorgId = orgIdInitIdMap.getOrDefault(parentorg.getLong("id"), 0L);
            if (validateResult.containsKey(parentorgId)) {
                String number = initKeyAdminOrgMap.get(parentorgId).getString("number");
                String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("上级行政组织“%s”有错误信息，请重新检查。", "AdminOrgInitValidateServiceHelper_66", HRMP_HAOS_BUSINESS), number);
                // Rows that already had errors get the message appended to their existing list;
                // the others get a new list in newValidateResult.
                if (validateResult.containsKey(id)) {
                    List<String> list = validateResult.get(id);
                    list.add(errorMessage);
                } else {
                    List<String> errors = new ArrayList<>();
                    errors.add(errorMessage);
                    newValidateResult.put(id, errors);
                }
            } else {
                if (initKeyAdminOrgMap.containsKey(parentorgId)) {
                    // Recurses one level up while the parent is itself an import row, so the
                    // message names the nearest ancestor that has original errors.
                    processParentOrg(initKeyAdminOrgMap, validateResult, newValidateResult, parentorgId, id, orgIdInitIdMap);
                }
            }
        }
    }

    /**
     * 使用范围校验
     *
     * @param initParams 初始化行政组织数据键值对
     * @param result     校验的错误信息集合
     */
    public static void validateDatabaseUseRange(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        // Uses the nine-field "range" set, because only those fields have entities registered in
        // getDatabaseToOrg.
        Map<String, String> databaseName = getDatabaseName("range");
        LOG.info("validateDatabaseUseRange databaseName data: " + databaseName.toString());
        Map<String, Map<Long, List<Long>>> databaseToOrg = getDatabaseToOrg(initParams, databaseName);
        LOG.info("validateDatabaseUseRange databaseToCreateOrg data:" + databaseToOrg.toString());
        initParams.forEach((key, dy) -> {
            List<String> errors = result.getOrDefault(key, new ArrayList<>());
            databaseName.forEach((field, value) -> {
                DynamicObject dynamicObject = dy.getDynamicObject(field);
                DynamicObject org = dy.getDynamicObject("org");
                // Checked only when both the field and the org are filled. A missing field map, a
                // missing org entry, or an id absent from the org's list all yield the same
                // out-of-range message.
                if (!(HRObjectUtils.isEmpty(dynamicObject)) && !(HRObjectUtils.isEmpty(org))) {
                    Map<Long, List<Long>> orgMap = databaseToOrg.get(field);
                    if (!CollectionUtils.isEmpty(orgMap)) {
                        LOG.info("validateDatabaseUseRange orgMap data:" + orgMap.toString());
                        List<Long> databaseIds = orgMap.get(org.getLong("id"));
                        if (databaseIds == null || !databaseIds.contains(dynamicObject.getLong("id"))) {
                            String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("%1$s：“%2$s”不在组织体系管理组织“%3$s”的使用范围内，请检查。", "AdminOrgInitValidateServiceHelper_69", HRMP_HAOS_BUSINESS), value, dynamicObject.getString("name"), org.getString("name"));
                            errors.add(errorMessage);
                        }
                    } else {
                        String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("%1$s：“%2$s”不在组织体系管理组织“%3$s”的使用范围内，请检查。", "AdminOrgInitValidateServiceHelper_69", HRMP_HAOS_BUSINESS), value, dynamicObject.getString("name"), org.getString("name"));
                        errors.add(errorMessage);
                    }
                }
            });
            if (errors != null && errors.size() > 0) {
                result.put(key, errors);
            }
        });
    }

    /**
     * 查询每个基础资料字段在各组织体系管理组织下可用的基础资料id
     *
     * @param initParams   初始化行政组织数据键值对
     * @param databaseName 待校验的基础资料字段名称集合
     * @return 基础资料字段 -> (组织id -> 可用基础资料id)
     */
    private static Map<String, Map<Long, List<Long>>> getDatabaseToOrg(Map<Long, DynamicObject> initParams, Map<String, String> databaseName) {
        // Fixed map from field to base-data entity name. It holds exactly the nine fields of the
        // "range" field set.
        Map<String, Map<Long, List<Long>>> databaseToOrg = new HashMap<>();
        Map<String, String> helperMap = new HashMap<>();
        helperMap.put("adminorgtype", "haos_adminorgtype");
        helperMap.put("corporateorg", "hbss_lawentity");
        helperMap.put("adminorglayer", "haos_adminorglayer");
        helperMap.put("adminorgfunction", "haos_adminorgfunction");
        helperMap.put("workplace", "hbss_workplace");
        helperMap.put("companytype", "haos_companytype");
        helperMap.put("departmenttype", "haos_departmenttype");
        helperMap.put("safelevel", "haos_safelevel");
        helperMap.put("safetype", "haos_safetype");

        databaseName.keySet().forEach(key -> {
            // Org ids are gathered again for each field. When no row has an org, no field gets an
            // entry and the check above reports nothing, because it also requires an org.
            Set<Long> orgIds = initParams.values().stream().filter(dy -> !(HRObjectUtils.isEmpty(dy.getDynamicObject("org")))).map(dy -> dy.getDynamicObject("org").getLong("id")).collect(Collectors.toSet());
            if (orgIds.size() > 0) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(helperMap.get(key));
                Map<Long, List<Long>> orgIdToDatabaseIds = new HashMap<>();
                orgIds.forEach(org -> {
                    // Issues one query per field and org pair, for example nine fields and three
                    // orgs make 27 queries. Each query combines the platform base-data range
                    // filter for that org with enable "1", and only orgs with at least one hit get
                    // an entry.
                    QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(helperMap.get(key), org);
                    QFilter filter = new QFilter("enable", "=", "1");
                    DynamicObject[] query = helper.query("id", new QFilter[]{filter, orgFilter});
                    if (query != null && query.length > 0) {
                        List<Long> databaseId = Arrays.stream(query).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                        orgIdToDatabaseIds.put(org, databaseId);
                    }
                });
                databaseToOrg.put(key, orgIdToDatabaseIds);
            }
        });
        return databaseToOrg;
    }

    /**
     * Users with permission on all orgs skip the check. Otherwise each row's org number must be
     * among the numbers of the permitted orgs.
     */
    public static void validateOrg(Map<Long, DynamicObject> initParams, Map<Long, List<String>> result) {
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg();
        if (!permOrg.hasAllOrgPerm()) {
            List<String> orgNumberList = AdminOrgInitServiceHelper.getPermOrgNumber(permOrg.getHasPermOrgs());
            initParams.forEach((key, dy) -> {
                List<String> errors = result.getOrDefault(key, new ArrayList<>());
                if (!orgNumberList.contains(dy.getString("org.number"))) {
                    errors.add(ResManager.loadKDString("组织体系管理组织不在权限范围内。", "AdminOrgInitValidateServiceHelper_70", HRMP_HAOS_BUSINESS));
                }
                if (!CollectionUtils.isEmpty(errors)) {
                    result.put(key, errors);
                }
            });
        }
    }

    /**
     * 调用历史模型组件校验，取出响应结果
     *
     * @param validateResult     报错信息结果集
     * @param initKeyAdminOrgMap 待校验的信息
     */
    public static void validateHisBo(Map<Long, List<String>> validateResult, Map<Long, DynamicObject> initKeyAdminOrgMap) {
        // Sends every row to the history-model validator grouped by "number", then maps errors
        // keyed by platform id back to import keys. If two rows share an id, the first row keeps
        // the mapping.
        DynamicObject[] resultArray = initKeyAdminOrgMap.values().toArray(new DynamicObject[0]);
        // 平台id : 导入id映射集合
        Map<Long, Long> idToInitKeyMap = initKeyAdminOrgMap.entrySet().stream().collect(Collectors.toMap(mapEntry -> mapEntry.getValue().getLong("id"), Map.Entry::getKey, (a, b) -> a));
        LinkedHashSet<String> linkedHashSet = Sets.newLinkedHashSetWithExpectedSize(16);
        linkedHashSet.add("number");
        HisInitBoApiParam hisInitBoApiParam = new HisInitBoApiParam();
        hisInitBoApiParam.setDynamicObjects(resultArray);
        hisInitBoApiParam.setBoGroupFields(linkedHashSet);
        HrApiResponse<HisInitValidateDataAndError> response = HisModelInitController.getInstance().initBoValidate(hisInitBoApiParam);
        if (response != null) {
            // Code "200", or code "500" that still carries a per-row error map, is read row by
            // row. Any other "500" puts the response's error message on every row, and all other
            // codes, or a null response, add nothing.
            if ("200".equals(response.getCode()) || ("500".equals(response.getCode()) && response.getData() != null && response.getData().getErrorMessageListMap() != null)) {
                Map<Long, List<String>> errorMessageListMap = response.getData().getErrorMessageListMap();
                if (!(errorMessageListMap == null || errorMessageListMap.size() <= 0)) {
                    for (Map.Entry<Long, List<String>> errorMessageMapEntry : errorMessageListMap.entrySet()) {
                        Long initKey = idToInitKeyMap.get(errorMessageMapEntry.getKey());
                        List<String> messageList = validateResult.getOrDefault(initKey, new ArrayList<>());
                        messageList.addAll(errorMessageMapEntry.getValue());
                        if (kd.bos.util.CollectionUtils.isNotEmpty(messageList)) {
                            validateResult.put(initKey, messageList);
                        }
                    }
                }
            } else if ("500".equals(response.getCode())) {
                // 组件整体报错时，每条数据都记录该错误
                String errorMessage = response.getErrorMessage();
                // The same component-level message is appended to each row, keyed through the
                // id-to-import-key map.
                for (DynamicObject dynamicObject : resultArray) {
                    Long id = dynamicObject.getLong("id");
                    Long initKey = idToInitKeyMap.get(id);
                    List<String> messageList = validateResult.getOrDefault(initKey, new ArrayList<>());
                    messageList.add(errorMessage);
                    if (kd.bos.util.CollectionUtils.isNotEmpty(messageList)) {
                        validateResult.put(initKey, messageList);
                    }
                }
            }
        }
    }

}
