/*
 * Prepares imported administrative-organisation rows for first-time initialisation and turns them
 * into history-version parameters for the organisation, its group/company/department records,
 * structure, sort code, team, team structure and business file. toAdminOrgDynamicObjectWithParent
 * resolves each row's parent, checking existing current organisations, then the same import, then
 * a remote mid-table, and resolves its type by name. It also loads the non-current history of
 * existing parents into an InitHisData. buildAddNewHisVersionParamWithInvalidHis then assigns ids,
 * BOIDs, structure numbers and indexes. getAllVersionList walks breadth-first from the existing
 * parents and clips each child's date range against every parent version. The simpler builders
 * make one version per row without clipping, and the remaining methods query platform organisation
 * tables.
 */
package kd.hr.haos.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgParam;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.service.adminorg.AdminOrgHisDynKey;
import kd.hr.haos.business.service.adminorg.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.service.adminorg.AdminOrgHisServiceHelper;
import kd.hr.haos.business.service.adminorg.bean.Pair;
import kd.hr.haos.business.service.adminorg.bean.TeamCoopRelBO;
import kd.hr.haos.business.service.orgteam.OrgTeamSynService;
import kd.hr.haos.business.servicehelper.model.upgrade.InitDataHolder;
import kd.hr.haos.business.servicehelper.model.upgrade.InitHisData;
import kd.hr.haos.business.servicehelper.model.upgrade.InitTreeNode;
import kd.hr.haos.business.util.IdCreator;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgType;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.haos.common.util.PlatformRootUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织初始化数据相关方法
 */
public class AdminOrgInitServiceHelper {
    
    /**
     * Shared by all static methods; the builders log the size of every list they hand on.
     */
    private static final Log LOGGER = LogFactory.getLog(AdminOrgInitServiceHelper.class);

    /**
     * 初始化原始行政组织时调用，直接使用infohis的id作为orgid，不进行新增
     * @param orgDyns  需要初始化的原始组织infohis数据
     * @param orgMaps  创建时需要提前保存到行政组织的数据
     * @return  map 例如: ( orgId = bizDO )
     */
    public static Map<Long, DynamicObject> toAdminOrgDynamicObject(List<DynamicObject> orgDyns, List<Map<String, Object>> orgMaps,Long batchNumber) {
        // The parent history carried by the holder is dropped here, so a caller that needs
        // clipping against existing parents has to use toAdminOrgDynamicObjectWithParent directly.
        return toAdminOrgDynamicObjectWithParent(orgDyns, orgMaps,batchNumber).getInitKeyAdminOrgMap();
    }

    /**
     * 旧的处理逻辑，暂时保留兼容
     * @param orgDyns  需要初始化的原始组织infohis数据
     * @param orgMaps  创建时需要提前保存到行政组织的数据
     * @return  map 例如: ( orgId = bizDO )
     */
    public static Map<Long, DynamicObject> toAdminOrgDynamicObjectOld(List<DynamicObject> orgDyns, List<Map<String, Object>> orgMaps,Long batchNumber) {
        // Same as toAdminOrgDynamicObject but resolves rows by number alone, so only one version
        // per organisation number can be handled.
        return toAdminOrgDynamicObjectWithParentOld(orgDyns, orgMaps,batchNumber).getInitKeyAdminOrgMap();
    }

    /**
     * 初始化原始行政组织时调用，直接使用infohis的id作为orgid，不进行新增
     * 旧的处理逻辑，暂时保留兼容
     * @param orgDyns  需要初始化的原始组织infohis数据
     * @param orgMaps  创建时需要提前保存到行政组织的数据
     * @return  初始化数据及上级组织的历史数据
     */
    public static InitDataHolder toAdminOrgDynamicObjectWithParentOld(List<DynamicObject> orgDyns, List<Map<String, Object>> orgMaps,Long batchNumber) {
        // A plain HashMap, so the order of the result does not follow orgMaps, unlike the
        // LinkedHashMap used by the newer variant.
        Map<Long, DynamicObject>  initKeyAdminOrgMap = new HashMap<>();
        // With either input empty, the holder's history part is null and its map is empty, so
        // callers must not read history from it in that case.
        if (CollectionUtils.isEmpty(orgDyns) || CollectionUtils.isEmpty(orgMaps)) {
            return new InitDataHolder(null,initKeyAdminOrgMap);
        }
        Map<String, DynamicObject> numberOrgMap = new HashMap<>();
        Map<String, String> numberParentNumberMap = new HashMap<>();
        Map<Long, String> idNumberMap = new HashMap<>();
        Set<String> adminorgTypeNames = new HashSet<>();
        // Every entry must carry id, number and adminorgtype, since each is read with toString; a
        // second entry with the same number overwrites the first one's parent mapping.
        orgMaps.forEach(map -> {
            idNumberMap.put(Long.parseLong(map.get("id").toString()), map.get("number").toString());
            if(map.get("parentorg") != null) {
                numberParentNumberMap.put(map.get("number").toString(), map.get("parentorg").toString());
            }
            adminorgTypeNames.add(map.get("adminorgtype").toString());
        });
        // Rows are matched purely by number, so a number repeated in orgDyns keeps only its last
        // row.
        orgDyns.forEach(dy -> {
            numberOrgMap.put(dy.getString("number"), dy);
        });
        //行政组织类型
        Map<String, DynamicObject> adminorgTypeMap = getAdminorgTypes(adminorgTypeNames);
        //父级组织--上级组织
        Map<String, DynamicObject> parentNumberParentOrgMap  = getParentOrgs(numberParentNumberMap.values());
        // BOID
        Set<Long> parentOrgBoIds = new HashSet<>();
        // Existing parents are gathered by BOID because the four history queries below are keyed
        // by BOID; each of them returns an empty map when no existing parent was found.
        parentNumberParentOrgMap.values().forEach(dyn -> parentOrgBoIds.add(dyn.getLong("boid")));
        // 历史数据
        Map<Long, List<DynamicObject>> orgHisDyn = getOrgHisDyn(parentOrgBoIds);
        // 历史数据对应的行政组织历史
        Map<Long, List<DynamicObject>> orgHisStruct = getOrgHisStruct(parentOrgBoIds);
        // 行政组排序代码
        Map<Long, List<DynamicObject>> orgHisSortCode = getOrgHisSortCode(parentOrgBoIds);
        // 历史数据对应的行政组织团队历史
        Map<Long, List<DynamicObject>> orgHisOrgTeamStruct = getOrgHisOrgTeamStruct(parentOrgBoIds);
        //中间表-上级组织--上级组织
        Map<String, DynamicObject> numberInitMidTableParentOrgMap = getInitMidTableParentOrg(numberParentNumberMap.values(),numberOrgMap.keySet(),parentNumberParentOrgMap.keySet(),batchNumber);
        //组装行政组织、上级组织，匹配好行政组织类型
        idNumberMap.forEach((id, number) -> {
            // An id from orgMaps with no orgDyns row of that number is skipped, so the result can
            // hold fewer entries than orgMaps.
            DynamicObject dynamicObject = numberOrgMap.get(number);
            if (dynamicObject != null) {
                // A row without a parent number keeps whatever parentorg it arrived with.
                String parentNumber = numberParentNumberMap.get(number);
                if (!StringUtils.isEmpty(parentNumber)) {
                    //优先使用已经存在的上级组织，如果不存在，则使用新创建的上级组织，如果也不存在，则使用中间表查询出来的上级组织
                    DynamicObject parentOrg = parentNumberParentOrgMap.get(parentNumber);
                    // The current database version of the parent wins whenever one exists, even if
                    // the same number is also in this import.
                    if (parentOrg != null) {
                        dynamicObject.set("parentorg",parentNumberParentOrgMap.get(parentNumber));
                    }else {
                        // Fallback order is a row of this import with that number, then the
                        // mid-table row; if neither exists, getOrDefault yields null and parentorg
                        // is cleared.
                        dynamicObject.set("parentorg",numberOrgMap.getOrDefault(parentNumber,numberInitMidTableParentOrgMap.get(parentNumber)));
                    }
                }
                // The type is looked up by the name already on the row; an unknown or disabled
                // name leaves the row's own type value in place.
                String adminorgtypeName = dynamicObject.getString("adminorgtype.name");
                DynamicObject adminorgtype = adminorgTypeMap.get(adminorgtypeName);
                if (adminorgtype != null) {
                    dynamicObject.set("adminorgtype",adminorgtype);
                }
                // Both start dates are taken from the establishment date, so every row's version
                // begins when the organisation was founded.
                dynamicObject.set("bsed",dynamicObject.get("establishmentdate"));
                dynamicObject.set("firstbsed", dynamicObject.get("establishmentdate"));
                // Every resolved row gets datastatus "1", the same value the mid-table parents
                // receive.
                dynamicObject.set("datastatus", "1");
                initKeyAdminOrgMap.put(id,dynamicObject);
            }
        });
        // The parents' history maps travel with the rows so that later version building can clip
        // new children against the parents' past versions.
        return new InitDataHolder(new InitHisData(orgHisDyn, orgHisStruct, orgHisSortCode, orgHisOrgTeamStruct),initKeyAdminOrgMap);
    }

    /**
     * 初始化原始行政组织时调用，直接使用infohis的id作为orgid，不进行新增
     * @param orgDyns  需要初始化的原始组织infohis数据
     * @param orgMaps  创建时需要提前保存到行政组织的数据
     * @return  初始化数据及上级组织的历史数据
     */
    public static InitDataHolder toAdminOrgDynamicObjectWithParent(List<DynamicObject> orgDyns, List<Map<String, Object>> orgMaps,Long batchNumber) {
        // LinkedHashMap keeps orgMaps order in the result, which the later id and index assignment
        // walks in sequence.
        Map<Long, DynamicObject> initKeyAdminOrgMap = new LinkedHashMap<>();
        // Empty input gives the same null-history holder as the old variant.
        if (CollectionUtils.isEmpty(orgDyns) || CollectionUtils.isEmpty(orgMaps)) {
            return new InitDataHolder(null,initKeyAdminOrgMap);
        }
        Map<String, DynamicObject> numberAndBsedToDyMap = new LinkedHashMap<>();
        // Keys combine number and business start date so that several dated versions of one
        // organisation can coexist; two rows with the same number on the same day collapse to the
        // last one.
        orgDyns.forEach(dy -> numberAndBsedToDyMap.put(getNumberAndBsedStr(dy.getString("number"), dy.getDate("bsed")), dy));
        // 按 number 分组
        Map<String, List<DynamicObject>> numberToDysMap = orgDyns.stream().collect(Collectors.groupingBy(dy -> dy.getString("number")));
        // 每一组都只要一条数据(最新生效的)
        List<DynamicObject> effectDys = numberToDysMap.values().stream().map(dys -> {
            // Sorting ascending by bsed and taking the last element picks the latest-starting
            // version; for versions starting 2020-01-01 and 2022-03-01 the 2022 row is kept. Only
            // the grouped lists are reordered, not orgDyns.
            dys.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
            return dys.get(dys.size() - 1);
        }).collect(Collectors.toList());
        // 新生效number 与 Dy 的关系
        Map<String, DynamicObject> effectNumberToDyMap = effectDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), (dy -> dy),(a,b) ->a));
        // number + bsed (新生效)
        Set<String> numberAndBsedSet = effectDys.stream().map(dy -> getNumberAndBsedStr(dy.getString("number"), dy.getDate("bsed"))).collect(Collectors.toSet());
        // Keyed by number plus date like the rows, so each version can name its own parent; the
        // values are plain parent numbers used for the lookups below.
        Map<String, String> numberParentNumberMap = new LinkedHashMap<>();
        Map<Long, String> idToNumberAndBsedMap = new LinkedHashMap<>();
        orgMaps.forEach(map -> {
            // bsed in orgMaps must already be a java.util.Date because it is cast directly, and
            // the key format must match the one used for orgDyns for the lookup below to find the
            // row.
            String numberAndBsed = getNumberAndBsedStr(map.get("number"), (Date) map.get("bsed"));
            idToNumberAndBsedMap.put(Long.parseLong(map.get("id").toString()), numberAndBsed);
            if (map.get("parentorg") != null) {
                numberParentNumberMap.put(numberAndBsed, map.get("parentorg").toString());
            }
        });
        // Every orgMaps entry must carry an adminorgtype value, as it is read with toString.
        Set<String> adminOrgTypeNames = orgMaps.stream().map(map -> map.get("adminorgtype").toString()).collect(Collectors.toSet());
        // 行政组织类型
        Map<String, DynamicObject> adminOrgTypeMap = getAdminorgTypes(adminOrgTypeNames);
        // 父级组织--上级组织
        Map<String, DynamicObject> parentNumberParentOrgMap = getParentOrgs(numberParentNumberMap.values());
        // 上级组织's BOID
        Set<Long> parentOrgBoIds = parentNumberParentOrgMap.values().stream().map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
        // 已存在的上级组织的历史数据
        Map<Long, List<DynamicObject>> orgHisDyn = getOrgHisDyn(parentOrgBoIds);
        // 已存在的上级组织的历史数据的行政组织历史
        Map<Long, List<DynamicObject>> orgHisStruct = getOrgHisStruct(parentOrgBoIds);
        // 已存在的上级组织的历史数据的行政组织排序代码
        Map<Long, List<DynamicObject>> orgHisSortCode = getOrgHisSortCode(parentOrgBoIds);
        // 已存在的上级组织的历史数据的行政组织团队
        Map<Long, List<DynamicObject>> orgHisOrgTeamStruct = getOrgHisOrgTeamStruct(parentOrgBoIds);
        // 中间表-上级组织部分,中间表的上级组织且在原来数据中不存在的
        Map<String, DynamicObject> numberInitMidTableParentOrgMap = getInitMidTableParentOrg(numberParentNumberMap.values(),
                numberAndBsedToDyMap.keySet(), parentNumberParentOrgMap.keySet(), batchNumber);
        // 组装行政组织、上级组织，匹配好行政组织类型
        idToNumberAndBsedMap.forEach((id, numberAndBsed) -> {
            // A map entry whose number and date match no imported row is skipped.
            DynamicObject dynamicObject = numberAndBsedToDyMap.get(numberAndBsed);
            if (dynamicObject != null) {
                // Rows without a parent number keep their imported parentorg.
                String parentNumber = numberParentNumberMap.get(numberAndBsed);
                if (!StringUtils.isEmpty(parentNumber)) {
                    // 优先使用已经存在的上级组织 --> 使用新创建的上级组织 --> 使用中间表查询出来的上级组织
                    DynamicObject parentOrg = parentNumberParentOrgMap.get(parentNumber);
                    // An existing current parent in the database still takes precedence over any
                    // row of this import.
                    if (parentOrg != null) {
                        dynamicObject.set("parentorg", parentNumberParentOrgMap.get(parentNumber));
                    } else {
                        // The fallback uses the latest imported version of the parent number, so a
                        // child points at the parent's newest row even when older versions of it
                        // were imported too; failing that, the mid-table row, else null.
                        dynamicObject.set("parentorg", effectNumberToDyMap.getOrDefault(parentNumber,
                                numberInitMidTableParentOrgMap.get(parentNumber)));
                    }
                }
                String adminorgtypeName = dynamicObject.getString("adminorgtype.name");
                DynamicObject adminorgtype = adminOrgTypeMap.get(adminorgtypeName);
                if (adminorgtype != null) {
                    dynamicObject.set("adminorgtype", adminorgtype);
                }
                // Only the latest version of each number is marked with datastatus "1"; older
                // versions keep the status they arrived with. Unlike the old variant, bsed and
                // firstbsed are left as imported.
                if (numberAndBsedSet.contains(getNumberAndBsedStr(dynamicObject.getString("number"),
                        dynamicObject.getDate("bsed")))) {
                    // 只处理新生效的
                    dynamicObject.set("datastatus", "1");
                }
                initKeyAdminOrgMap.put(id, dynamicObject);
            }
        });
        return new InitDataHolder(new InitHisData(orgHisDyn, orgHisStruct, orgHisSortCode, orgHisOrgTeamStruct),initKeyAdminOrgMap);
    }

    /**
     * 编码日期拼接一个全局唯一字符串
     */
    private static String getNumberAndBsedStr(Object number, Date bsed){
        // Example: number "A01" with bsed 2023-05-01 gives "A012023-05-01". The date is cut to the
        // day, so two versions on the same day produce the same key.
        String bsedStr = HRDateTimeUtils.format(bsed, "yyyy-MM-dd");
        return number +bsedStr;
    }

    /**
     * Looks up, in the remote initialisation mid-table for this batch, the parent numbers not
     * already present among the given current keys or existing organisations, and shapes the rows
     * found like resolved import rows.
     */
    private static Map<String, DynamicObject> getInitMidTableParentOrg(Collection<String> parentNumbers, Collection<String> currentOrgNumbers, Collection<String> orgNumbers,Long batchNumber) {
        Map<String, DynamicObject> numberInitMidTableParentOrgMap = Maps.newHashMap();
        if(CollectionUtils.isEmpty(parentNumbers)){
            return numberInitMidTableParentOrgMap;
        }
        // Works on a copy so the caller's collection is untouched; removeAll drops every
        // occurrence, duplicates included.
        List<String> newParentNumbers = new ArrayList<>(parentNumbers);
        newParentNumbers.removeAll(currentOrgNumbers);
        newParentNumbers.removeAll(orgNumbers);
        // When every parent is already known, no remote call is made.
        if(CollectionUtils.isEmpty(newParentNumbers)){
            return numberInitMidTableParentOrgMap;
        }
        Map<String, List<String>> paramMap = Maps.newHashMap();
        paramMap.put("number",newParentNumbers);
        // Calls getBizDOBySpecifyConditions of IInitMidTableService through DispatchServiceHelper
        // with the batch number and a map from field name to the wanted values; the rows are read
        // from the result's "data" entry.
        Map<String, Object> midTableResult = (Map)DispatchServiceHelper.invokeBizService("hrmp","hric","IInitMidTableService","getBizDOBySpecifyConditions",new Object[]{batchNumber,paramMap});
        List<DynamicObject>  dynamicObjects = (List<DynamicObject> )midTableResult.get("data");
        if(CollectionUtils.isEmpty(dynamicObjects)){
            return numberInitMidTableParentOrgMap;
        }
        // peek runs because collect is the terminal step, so every returned row gets bsed,
        // firstbsed and datastatus before mapping; when two rows share a number the later one
        // wins.
        return  dynamicObjects.stream()
                .peek(dynamicObject -> {
                    dynamicObject.set("bsed", dynamicObject.get("establishmentdate"));
                    dynamicObject.set("firstbsed", dynamicObject.get("establishmentdate"));
                    dynamicObject.set("datastatus", "1");
                }).collect(Collectors.toMap(dy -> dy.getString("number"), dt -> dt,(v1,v2) ->v2));

    }

    /**
     * 将用户有权限的组织转换为编码
     *
     * @param permOrgIds       用户有权限的组织主键id
     * @return 组织的编码
     */
    public static List<String> getPermOrgNumber(List<Long> permOrgIds) {
        List<String> orgNumbers = new ArrayList<>();
        if (CollectionUtils.isEmpty(permOrgIds)) {
            return orgNumbers;
        }
        // Only enabled structure rows of view number "21" are read, so an organisation id absent
        // from that view yields no number and the result can be shorter than the input.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
        QFilter viewFilter = new QFilter("view.number", "=", "21");
        QFilter idFilter = new QFilter("org.id", "in", permOrgIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] orgStructures = helper.query("org.number",
                new QFilter[]{viewFilter, enableFilter, idFilter});
        if (ArrayUtils.isEmpty(orgStructures)) {
            return orgNumbers;
        }
        Stream.of(orgStructures).forEach(dy -> orgNumbers.add(dy.getString("org.number")));
        return orgNumbers;
    }

    /**
     * 获取父级组织-编码
     *
     * @param parentNumbers 父级组织的编码集合
     * @return map
     */
    private static Map<String, DynamicObject> getParentOrgs(Collection<String> parentNumbers) {
        if (CollectionUtils.isEmpty(parentNumbers)) {
            return new HashMap<>();
        }
        // Only current versions whose datastatus is invalided or effecting count; toMap has no
        // merge function, so two such rows with one number throw IllegalStateException.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] adminorgs = adminorgServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("number", "in", parentNumbers),
                new QFilter("iscurrentversion", "=", "1") , new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        return Stream.of(adminorgs).collect(Collectors.toMap(dy -> dy.getString("number"), dt -> dt));
    }

    /**
     * 获取上级组织的历史数据-用于导入
     *
     * @param orgBoIds 行政组织boid
     * @return 历史数据
     */
    private static Map<Long, List<DynamicObject>> getOrgHisDyn(Collection<Long> orgBoIds) {
        if (CollectionUtils.isEmpty(orgBoIds)) {
            return new HashMap<>();
        }
        // iscurrentversion "0" selects the past versions of each parent, and grouping by boid puts
        // a parent's whole past timeline into one list.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] adminorgs = adminorgServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", orgBoIds),
                new QFilter("iscurrentversion", "=", "0") , new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        return  Arrays.stream(adminorgs).collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
    }

    /**
     * 根据上级组织的boid获取对应的历史结构数据
     * @param orgBoIds 上级组织的 boid
     * @return 历史数据对应的历史结构信息
     */
    private static Map<Long, List<DynamicObject>> getOrgHisStruct(Collection<Long> orgBoIds) {
        if (CollectionUtils.isEmpty(orgBoIds)) {
            return new HashMap<>();
        }
        // Structure history is linked through adminorg and limited by ORG_STRUCT_FILTER; grouping
        // by adminorg.id yields the same BOID keys as getOrgHisDyn, which getAllVersionList relies
        // on to pair the maps.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObject[] adminorgs = adminorgServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("adminorg", "in", orgBoIds),
                StructProjectConstants.ORG_STRUCT_FILTER.get(),
                new QFilter("iscurrentversion", "=", "0"),
                new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        return Arrays.stream(adminorgs).collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id")));
    }

    /**
     * 获取行政组织排序代码
     *
     * @param orgBoIds 上级组织boid集合
     * @return 行政组织排序代码
     */
    private static Map<Long, List<DynamicObject>> getOrgHisSortCode(Collection<Long> orgBoIds) {
        if (CollectionUtils.isEmpty(orgBoIds)) {
            return new HashMap<>();
        }
        // Sort-code history uses the same BOID keys and status filter as the organisation history.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_orgsortcode");
        DynamicObject[] adminorgs = adminorgServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("adminorg.id", "in", orgBoIds),
                new QFilter("iscurrentversion", "=", "0") , new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        return  Arrays.stream(adminorgs).collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id")));
    }

    /**
     * 获取上级组织历史数据对应的行政组织团队（历史）
     *
     * @param orgBoIds 上级组织boid集合
     * @return 行政组织团队的历史数据------- 上级组织boid(key)：行政组织团队（历史）
     */
    private static Map<Long, List<DynamicObject>> getOrgHisOrgTeamStruct(Collection<Long> orgBoIds) {
        if (CollectionUtils.isEmpty(orgBoIds)) {
            return new HashMap<>();
        }
        // Team structures are filtered on orgteam.id using organisation BOIDs: the team versions
        // built in generateChildrenOrgTeamVersionList take the organisation's id and boid, so the
        // two share keys.
        HRBaseServiceHelper adminorgServiceHelper = new HRBaseServiceHelper("haos_adminorgstructure");
        DynamicObject[] adminorgs = adminorgServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("orgteam.id", "in", orgBoIds),
                StructProjectConstants.ORG_STRUCTURE_FILTER.get(),
                new QFilter("iscurrentversion", "=", "0"),
                StructProjectConstants.ORG_STRUCT_FILTER.get(),
                new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        return  Arrays.stream(adminorgs).collect(Collectors.groupingBy(dyn -> dyn.getLong("orgteam.id")));
    }

    /**
     * Maps organisation number to its current version for every organisation whose own
     * structnumber is in the set, which turns the segments of a structure long number back into
     * organisations; duplicate numbers make toMap throw.
     */
    private static Map<String, DynamicObject> getOrgInfoByStructNumber(Collection<String> structNumbers){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] adminorgs = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("structnumber", "in", structNumbers),
                new QFilter("iscurrentversion", "=", "1")});
        return Stream.of(adminorgs).collect(Collectors.toMap(dy -> dy.getString("number"), dt -> dt));
    }

    /**
     * 行政组织类型
     *
     * @param adminorgTypeNames 行政组织类型的名称集合
     * @return map
     */
    private static Map<String, DynamicObject> getAdminorgTypes(Set<String> adminorgTypeNames) {
        if (CollectionUtils.isEmpty(adminorgTypeNames)) {
            return new HashMap<>();
        }
        HRBaseServiceHelper adminorgTypeServiceHelper = new HRBaseServiceHelper("haos_adminorgtype");
        // Only enabled types match; if two enabled types share a name, the first returned is kept.
        DynamicObject[] adminorgTypes = adminorgTypeServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("name", "in", adminorgTypeNames),
                new QFilter("enable", "=", "1")});
        return Stream.of(adminorgTypes).collect(Collectors.toMap(dy -> dy.getString("name"), dt -> dt,(d1,d2) ->d1));
    }

    /**
     * 设置默认值
     *
     * @param entityDycList 需要设置默认值的数据
     * @param initbatch 初始化批次
     */
    public static void setInitDefaultValue(DynamicObject[] entityDycList, long initbatch) {
        // Every row receives the same three values; nothing depends on the row's own content.
        Stream.of(entityDycList).forEach(dy -> {
            dy.set("initdatasource", "1");
            dy.set("initbatch", initbatch);
            dy.set("initstatus", "0");
        });
    }

    /**
     * Converts organisation rows into platform OrgParam objects, one per row in input order,
     * leaving out the platform root organisation.
     */
    public static List<OrgParam> assembleOrgParamByAdminOrg(DynamicObject[] dynamicObjects) {
        List<OrgParam> paramList = new ArrayList<>(4);
        for (DynamicObject adminOrgDynObj : dynamicObjects) {
            long id = adminOrgDynObj.getLong("id");
            //行政组织根节点不进行同步
            if (id == PlatformRootUtils.getLongRootIdOfPlatform()) {
                continue;
            }
            String adminOrgName = adminOrgDynObj.getString("name");
            String adminOrgNumber = adminOrgDynObj.getString("number");
            DynamicObject adminOrgParentDynObj = (DynamicObject) adminOrgDynObj.get("parentorg");
            // A parentId of 0 stands for a row without parent organisation.
            long parentId = 0;
            if (adminOrgParentDynObj != null) {
                parentId = adminOrgParentDynObj.getLong("id");
            }
            OrgParam orgParam = new OrgParam();
            Map<String, Object> propertyMap = new HashMap<>(4);
            propertyMap.put("name", adminOrgDynObj.get("name"));
            propertyMap.put("fcomment", adminOrgDynObj.get("description"));
            orgParam.setPropertyMap(propertyMap);

            // The organisation id serves both as the platform id and as the custom org id, so both
            // sides share one key.
            orgParam.setId(id);
            orgParam.setCustomOrgId(id);
            orgParam.setName(adminOrgName);
            orgParam.setNumber(adminOrgNumber);
            orgParam.setParentId(parentId);
            // Every parameter gets duty "01" and the sync flag set to true, regardless of the row.
            orgParam.setDuty("01");
            orgParam.setYzjSync(true);
            orgParam.setDescription(adminOrgDynObj.getString("description"));
            paramList.add(orgParam);
        }
        return paramList;
    }

    /**
     * 构造当前批次组织（历史）与上级组织的协作关系BO
     *
     * @param dysArrays 当前批次组织数据
     * @return 组织boid与协作关系BO的映射
     */
    public static Map<Long, List<TeamCoopRelBO>> getCurBatchOrgCoopRelHisBOMap(DynamicObject[] dysArrays) {
        Map<Long, List<TeamCoopRelBO>> orgCoopRelBOMap = new HashMap<>(dysArrays.length);
        for (DynamicObject dynamicObject : dysArrays) {
            // Keyed by boid rather than id, so several versions of one organisation gather into
            // one list.
            long orgTeamId = dynamicObject.getLong("boid");
            List<TeamCoopRelBO> coopRelBOList = new ArrayList<>(4);
            DynamicObject parentOrg = dynamicObject.getDynamicObject("parentorg");
            if (Objects.nonNull(parentOrg)) {
                // The relation type and the index are fixed for every relation built here; the
                // partner is the parent's boid.
                TeamCoopRelBO teamCoopRelBO = new TeamCoopRelBO(orgTeamId, 1010L,
                        parentOrg.getLong("boid"), 0);
                // An empty enable value defaults to "1".
                teamCoopRelBO.setEnable(!HRObjectUtils.isEmpty(dynamicObject.get("enable")) ?
                        dynamicObject.getString("enable") : "1");
                //关系起始日期取与上级有重合的，否则按默认
                Date startDate = dynamicObject.getDate("bsed");
                // The start date is the parent's establishment date when the row's bsed lies a day
                // or more before it, otherwise bsed. Example: bsed 2019-05-01 under a parent
                // established 2020-01-01 gives 2020-01-01; a missing date falls back to bsed.
                Date parentDate = dynamicObject.getDate("parentorg.establishmentdate");
                if (startDate != null && parentDate != null && HRDateTimeUtils.dayBefore(startDate, parentDate)) {
                    teamCoopRelBO.setEffDate(parentDate);
                } else {
                    teamCoopRelBO.setEffDate(startDate);
                }
                coopRelBOList.add(teamCoopRelBO);
            }
            // getOrDefault followed by put appends, so a later version of the same boid adds its
            // relation to the earlier list; rows without a parent still leave an entry, possibly
            // empty.
            List<TeamCoopRelBO> defaultList = orgCoopRelBOMap.getOrDefault(orgTeamId, Lists.newArrayList());
            defaultList.addAll(coopRelBOList);
            orgCoopRelBOMap.put(orgTeamId, defaultList);
        }
        return orgCoopRelBOMap;
    }


    /**
     * 构造当前批次组织与上级组织的协作关系BO
     *
     * @param dysArrays 当前批次组织数据
     * @return 组织id与协作关系BO的映射
     */
    public static Map<Long, List<TeamCoopRelBO>> getCurBatchOrgCoopRelBOMap(DynamicObject[] dysArrays) {
        Map<Long, List<TeamCoopRelBO>> orgCoopRelBOMap = new HashMap<>(dysArrays.length);
        for (DynamicObject dynamicObject : dysArrays) {
            // Keyed by id, and put replaces any earlier list for a repeated id instead of
            // appending, unlike the history variant; the start date comes from the establishment
            // date.
            long orgTeamId = dynamicObject.getLong("id");
            List<TeamCoopRelBO> coopRelBOList = new ArrayList<>(4);
            DynamicObject parentOrg = dynamicObject.getDynamicObject("parentorg");
            if (Objects.nonNull(parentOrg)) {
                TeamCoopRelBO teamCoopRelBO = new TeamCoopRelBO(orgTeamId, 1010L,
                        parentOrg.getLong("id"), 0);
                teamCoopRelBO.setEnable(!HRObjectUtils.isEmpty(dynamicObject.get("enable")) ?
                        dynamicObject.getString("enable") : "1");
                //关系起始日期取与上级有重合的，否则按默认
                setEstablishmentDateForTeamCoopRel(dynamicObject, teamCoopRelBO);
                coopRelBOList.add(teamCoopRelBO);
            }
            orgCoopRelBOMap.put(orgTeamId, coopRelBOList);
        }
        return orgCoopRelBOMap;
    }


    /**
     * 根据协作关系BO创建协作关系数据并加入列表
     *
     * @param orgTeamCoopRelList
     * @param teamCoopRelBO
     */
    private static void constructAndAddNewCoopRelDyn(List<DynamicObject> orgTeamCoopRelList,
                                                     TeamCoopRelBO teamCoopRelBO) {
        DynamicObject dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_orgteamcooprel"));
        // Each relation gets a fresh ORM id, status "C" and initstatus "2"; the record is appended
        // to the given list rather than returned.
        long id = ORM.create().genLongId("haos_orgteamcooprel");
        dyn.set("id", id);
        dyn.set("enable", teamCoopRelBO.getEnable());
        dyn.set("status", "C");
        dyn.set("bsed", teamCoopRelBO.getEffDate());
        dyn.set("org", teamCoopRelBO.getOrgTeamId());
        dyn.set("coopreltype", teamCoopRelBO.getCoopTypeId());
        dyn.set("cooporgteam", teamCoopRelBO.getCoopTeamId());
        dyn.set("index", teamCoopRelBO.getIndex());
        dyn.set("initstatus", "2");
        orgTeamCoopRelList.add(dyn);
    }

    /**
     * 设置关系的开始日期
     *
     * @param dynamicObject
     * @param teamCoopRelBO
     */
    private static void setEstablishmentDateForTeamCoopRel(DynamicObject dynamicObject, TeamCoopRelBO teamCoopRelBO) {
        Date establishmentdate = dynamicObject.getDate("establishmentdate");
        Date parentDate = dynamicObject.getDate("parentorg.establishmentdate");
        // Example: establishment 2018-07-01 under a parent established 2020-01-01 gives
        // 2020-01-01; if either date is missing, the row's own establishment date is used, even
        // when null.
        if (establishmentdate != null && parentDate != null && HRDateTimeUtils.dayBefore(establishmentdate, parentDate)){
            teamCoopRelBO.setEffDate(parentDate);
        }else{
            teamCoopRelBO.setEffDate(establishmentdate);
        }
    }


    /**
     * 构造添加历史的dyn
     *
     * @param orgTeamCoopRelMap
     */
    public static HisVersionParamBo buildAddNewHisParam(Map<Long, List<TeamCoopRelBO>> orgTeamCoopRelMap) {
        // Flattens every relation list regardless of its key into new haos_orgteamcooprel records
        // and wraps them in one history-version parameter; an empty map yields a parameter over an
        // empty array.
        Set<Map.Entry<Long, List<TeamCoopRelBO>>> entrySet = orgTeamCoopRelMap.entrySet();
        Iterator<Map.Entry<Long, List<TeamCoopRelBO>>> iterator = entrySet.iterator();
        List<DynamicObject> orgTeamCoopRelList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<TeamCoopRelBO>> orgTeamCoopRelEntry = iterator.next();
            List<TeamCoopRelBO> teamCoopRelBOList = orgTeamCoopRelEntry.getValue();
            for (TeamCoopRelBO teamCoopRelBO : teamCoopRelBOList) {
                constructAndAddNewCoopRelDyn(orgTeamCoopRelList, teamCoopRelBO);
            }
        }
        return AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                orgTeamCoopRelList.toArray(new DynamicObject[0]), "haos_orgteamcooprel", false);
    }

    /**
     * 构造行政组织结构历史
     *
     * @param dynamicObjects
     * @return
     */
    public static HisVersionParamBo buildAddNewHisParam(DynamicObject[] dynamicObjects) {
        // Null or empty input returns null instead of an empty parameter, so callers must check
        // the result.
        if (HRObjectUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // 所有父级组织的code
        Map<String, List<DynamicObject>> parentNumberOrgsMap = Stream.of(dynamicObjects)
                .filter(dy -> dy.get("parentorg") != null)
                .collect(Collectors.groupingBy(dy -> dy.getString("parentorg.number")));
        Map<String, DynamicObject> numberStructLongNumMap = batchGetOrgParentStructDynObj(parentNumberOrgsMap.keySet());
        List<DynamicObject> structDynVersionSaveList = new ArrayList<>(16);
        // One id per row is generated up front and consumed in row order through index.
        long[] ids = ORM.create().genLongIds(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(),dynamicObjects.length);
        // Long numbers are derived for batch rows whose parent chain reaches a current structure
        // record in the database; rows outside such a chain fall back to their own structnumber
        // below.
        Map<String, String> numberOrgStructLongNumberMap = getOrgStructLongNumbers(parentNumberOrgsMap);
        int index = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject adminStruct = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey()));
            // Field values come from the organisation row except multi-language keys; id, project
            // and links are then overwritten.
            HRDynamicObjectUtils.copy(dynamicObject, adminStruct, AdminOrgHisDynamicUtils.getInstance().getMultiLanguageIgnoreKey());
            adminStruct.set("id", ids[index++]);
            adminStruct.set("structproject", AdminOrgConstants.ADMINORG_STRUCT);
            adminStruct.set("adminorg", dynamicObject);
            DynamicObject parentDynObj = dynamicObject.getDynamicObject("parentorg");
            if (Objects.nonNull(parentDynObj)) {
                adminStruct.set("parentorg", parentDynObj);
            }
            // Example: a parent with long number "S1!S2" and a child with structnumber "S7" gives
            // "S1!S2!S7"; a row with no chain uses just "S7".
            String structLongNumber = numberOrgStructLongNumberMap.get(dynamicObject.getString("number"));
            if(StringUtils.isEmpty(structLongNumber)){
                structLongNumber = dynamicObject.getString("structnumber");
            }
            adminStruct.set("structlongnumber", structLongNumber);
            // 根节点
            if (PlatformRootUtils.getLongRootIdOfPlatform() == dynamicObject.getLong("id")) {
                // Only the platform root is marked as root and non-leaf; every other new structure
                // record starts as a leaf.
                adminStruct.set("isroot", "1");
                adminStruct.set("isleaf", "0");
            } else {
                adminStruct.set("isleaf", "1");
            }
            // Level is the count of "!"-separated segments: "S1!S2!S7" gives 3, a bare
            // structnumber gives 1.
            adminStruct.set("level", structLongNumber.split("!").length);
            setEstablishmentDate(dynamicObject, adminStruct);
            structDynVersionSaveList.add(adminStruct);
            numberStructLongNumMap.put(dynamicObject.getString("number"), adminStruct);
        }

        LOGGER.info(String.format(Locale.ROOT, "111111AdminOrgStructService.buildAddNewHisParam() structDynVersionSaveList size = %s", structDynVersionSaveList.size()));
        return AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                structDynVersionSaveList.toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), false);
    }

    /**
     * Gives the structure record the parent's establishment date when the child was established a
     * day or more before the parent, otherwise the child's own, in both bsed and firstbsed.
     * Example: child 2019-03-01 under a parent founded 2020-01-01 starts 2020-01-01.
     */
    private static void setEstablishmentDate(DynamicObject dynamicObject, DynamicObject adminStruct) {
        Date establishmentdate = dynamicObject.getDate("establishmentdate");
        Date parentDate = dynamicObject.getDate("parentorg.establishmentdate");
        if (establishmentdate != null && parentDate != null && HRDateTimeUtils.dayBefore(establishmentdate, parentDate)){
            adminStruct.set("bsed", parentDate);
            adminStruct.set("firstbsed", parentDate);
        }else{
            adminStruct.set("bsed", establishmentdate);
            adminStruct.set("firstbsed", establishmentdate);
        }
    }

    /**
     * 构造行政组织排序代码历史
     *
     * @param dynamicObjects
     * @return
     */
    public static HisVersionParamBo buildSortCodeAddNewHisParam(DynamicObject[] dynamicObjects) {
        // Null or empty input returns null, not an empty parameter.
        if(dynamicObjects == null || dynamicObjects.length == 0){
            return null;
        }
        Map<String, List<DynamicObject>> parentNumberOrgsMap = Stream.of(dynamicObjects)
                .filter(dy -> dy.get("parentorg") != null)
                .collect(Collectors.groupingBy(dy -> dy.getString("parentorg.number")));
        // Filled by position, one sort-code record per input row.
        DynamicObject[] orgSortCodeDynArr = new DynamicObject[dynamicObjects.length];
        long[] ids = ORM.create().genLongIds(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey(),dynamicObjects.length);
        // setSortIndex runs before the chained codes are built, because those codes embed each
        // child's index; indexes assigned here therefore appear in the chains.
        setSortIndex(dynamicObjects);
        Map<String, String> numberOrgSortCodeNumberMap = getOrgSortCodeNumbers(parentNumberOrgsMap);
        int index = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey()));
            DynamicObjectUtils.copy(dynamicObject, dyn, AdminOrgHisDynamicUtils.getInstance().getMultiLanguageIgnoreKey());
            long id = ids[index];
            dyn.set("id", id);
            dyn.set("adminorg", dynamicObject);
            // A row with no chained code falls back to its own padded index, e.g. index 12 gives
            // "00012".
            String sortCodeNumber = numberOrgSortCodeNumberMap.get(dynamicObject.getString("number"));
            if(StringUtils.isEmpty(sortCodeNumber)) {
                 sortCodeNumber = fillIndexWithZero(dynamicObject.getString("index"));
            }
            dyn.set("sortcode", sortCodeNumber);
            orgSortCodeDynArr[index] = dyn;
            index ++;
        }
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildSortCodeAddNewHisParam() orgSortCodeDynArr size = %s", orgSortCodeDynArr.length));
        return AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                orgSortCodeDynArr, AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey(), false);
    }

    /**
     * 为未设置序号的组织按上级组织下的最大序号设置序号
     * @param dynamicObjects 表单数据
     */
    private static void setSortIndex(DynamicObject[] dynamicObjects) {
        // Parents are gathered by id; rows without a parent or with parent id 0 are ignored, and
        // if no row has a parent nothing is changed.
        Set<Long> parentOrgIds = new HashSet<>();
        //先获取该批次组织中的所有parentOrgId，用于后续查询已有的最大序号
        Stream.of(dynamicObjects).forEach(dy -> {
            long parentOrgId = dy.getLong("parentorg.id");
            if (parentOrgId > 0) {
                parentOrgIds.add(parentOrgId);
            }
        });
        if (!CollectionUtils.isEmpty(parentOrgIds)) {
            // 库中上级组织下的最大序号
            Map<Long, Integer> maxIndexUnderOrg = AdminOrgHisServiceHelper.batchGetMaxIndexUnderOrg(parentOrgIds);
            //本批次上级组织下级的序号
            Map<String, Integer> maxIndexUnderOrgMap = new HashMap<>();
            for (DynamicObject org : dynamicObjects) {
                // Only rows whose index is missing or 0 are numbered; rows that already have one
                // keep it and do not advance the counter.
                if (org.get("index") == null || org.getLong("index") == 0) {
                    DynamicObject parentOrg = org.getDynamicObject("parentorg");
                    if (parentOrg != null) {
                        long parentOrgId = parentOrg.getLong("id");
                        String parentOrgNumber = parentOrg.getString("number");
                        // Precedence: a value already advanced within this batch, then the
                        // database value for the parent id, else 1. The batch map is keyed by
                        // parent number, the database map by parent id. Example: database value 7
                        // gives the first new child 7 and the next 8.
                        Integer index = 1;
                        if (maxIndexUnderOrgMap.containsKey(parentOrgNumber)) {
                            index = maxIndexUnderOrgMap.get(parentOrgNumber);
                        } else if (maxIndexUnderOrg.containsKey(parentOrgId)) {
                            index = maxIndexUnderOrg.get(parentOrgId);
                        }
                        // The index is capped at MAX_INDEX; once the cap is reached, the stored
                        // next value exceeds it again, so later siblings also get MAX_INDEX.
                        if (index > AdminOrgConstants.MAX_INDEX) {
                            index = AdminOrgConstants.MAX_INDEX;
                        }
                        org.set("index", index);
                        //记录该上级组织下一个可用的序号
                        maxIndexUnderOrgMap.put(parentOrgNumber, index + 1);
                    }
                }
            }
        }
    }


    /**
     * Maps organisation number to its current sort-code record; empty input skips the query, and a
     * number with two current records makes toMap throw.
     */
    private static Map<String, DynamicObject> batchGetOrgParentSortCode(Collection<String> parentNumbers) {
        if(CollectionUtils.isEmpty(parentNumbers)){
            return new HashMap<>();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey());
        QFilter filter = new QFilter("adminorg.number", "in", parentNumbers);
        filter.and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjectArray = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        return Stream.of(dynamicObjectArray).collect(Collectors.toMap(dyn -> dyn.getString("adminorg.number"), dyn -> dyn));
    }

    /**
     * Left-pads with zeros to five characters: "7" becomes "00007", while "12345" and longer
     * strings come back unchanged. The argument must not be null.
     */
    public static String fillIndexWithZero(String index){
        // 左侧补零至5位
        int length = index.length();
        StringBuilder indexBuilder = new StringBuilder(index);
        for(int i = 0; i < 5 - length; i++){
            indexBuilder.insert(0, "0");
        }
        return indexBuilder.toString();
    }

    /**
     * 获取父级组织序列号
     * @param parentNumberOrgsMap
     * @return
     */
    private static Map<String, String> getOrgStructLongNumbers(Map<String, List<DynamicObject>> parentNumberOrgsMap) {
        // A chain starts from each parent that has a current structure record and extends down
        // through batch rows grouped by parent number; batch children of parents without such a
        // record get no entry.
        Map<String, DynamicObject> numberStructLongNumMap = batchGetOrgParentStructDynObj(parentNumberOrgsMap.keySet());
        Map<String, String> numberOrgStructLongNumberMap = new HashMap<>();
        numberStructLongNumMap.forEach((number, orgStruct) -> {
            getParentOrgStructLongNumber(numberOrgStructLongNumberMap, parentNumberOrgsMap, number, orgStruct.getString("structlongnumber"));
        });
        return numberOrgStructLongNumberMap;
    }

    /**
     * 获取父级组织排序代码
     * @param parentNumberOrgsMap
     * @return
     */
    private static Map<String, String> getOrgSortCodeNumbers(Map<String, List<DynamicObject>> parentNumberOrgsMap) {
        // Same chaining as for structure long numbers, but from the parents' current sort codes
        // and the children's padded indexes.
        Map<String, DynamicObject> numberSortCodeMap = batchGetOrgParentSortCode(parentNumberOrgsMap.keySet());
        Map<String, String> numberOrgSortCodeNumberMap = new HashMap<>();
        numberSortCodeMap.forEach((number, orgStruct) -> {
            getParentOrgSortCodeNumber(numberOrgSortCodeNumberMap, parentNumberOrgsMap, number, orgStruct.getString("sortcode"));
        });
        return numberOrgSortCodeNumberMap;
    }

    /**
     * Depth-first: each child gets the parent's code plus "!" plus its padded index, and its own
     * batch children continue from that code. Example: parent "00001", child index 3 gives
     * "00001!00003"; its child with index 2 gives "00001!00003!00002".
     */
    private static void getParentOrgSortCodeNumber(Map<String, String> numberOrgSortCodeNumberMap, Map<String, List<DynamicObject>> parentNumberOrgsMap, String number, String sortCode) {
        List<DynamicObject> childOrgs = parentNumberOrgsMap.get(number);
        if(!CollectionUtils.isEmpty(childOrgs)){
            childOrgs.forEach(childOrg -> {
                String currentSortCodeNumber = sortCode + "!" + fillIndexWithZero(childOrg.getString("index"));
                numberOrgSortCodeNumberMap.put(childOrg.getString("number"), currentSortCodeNumber);
                getParentOrgSortCodeNumber(numberOrgSortCodeNumberMap, parentNumberOrgsMap, childOrg.getString("number"), currentSortCodeNumber);
            });
        }
    }

    /**
     * Same walk as the sort-code one, appending each child's structnumber instead; parent "S1!S2"
     * and child structnumber "S9" give "S1!S2!S9", and a grandchild continues from that.
     */
    private static void getParentOrgStructLongNumber(Map<String, String> numberOrgStructLongNumberMap, Map<String, List<DynamicObject>> parentNumberOrgsMap, String number, String structLongNumber) {
        List<DynamicObject> childOrgs = parentNumberOrgsMap.get(number);
        if(!CollectionUtils.isEmpty(childOrgs)){
            childOrgs.forEach(childOrg -> {
                String currentOrgstructLongNumber = structLongNumber + "!" + childOrg.getString("structnumber");
                numberOrgStructLongNumberMap.put(childOrg.getString("number"), currentOrgstructLongNumber);
                getParentOrgStructLongNumber(numberOrgStructLongNumberMap, parentNumberOrgsMap, childOrg.getString("number"), currentOrgstructLongNumber);
            });
        }
    }


    /**
     * Current structure records of the given organisation numbers under ORG_STRUCT_FILTER, keyed
     * by number; empty input returns an empty map without querying, and duplicate numbers make
     * toMap throw.
     */
    public static Map<String, DynamicObject> batchGetOrgParentStructDynObj(Collection<String> parentOrgNumbers) {
        if(CollectionUtils.isEmpty(parentOrgNumbers)){
            return new HashMap<>();
        }
        QFilter filter = new QFilter("adminorg.number", "in", parentOrgNumbers);
        filter.and("iscurrentversion", "=", "1");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
        DynamicObject[] dynamicObjectArray = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter, StructProjectConstants.ORG_STRUCT_FILTER.get()});
        return Stream.of(dynamicObjectArray).collect(Collectors.toMap(dyn -> dyn.getString("adminorg.number"), dyn -> dyn));
    }

    /**
     * Builds a number-to-organisation map of every ancestor of the rows' parents plus the rows
     * themselves, which findBelongCompany walks. Each parent's current structlongnumber is split
     * on "!" into its ancestors' structnumbers, e.g. "S1!S2!S3" yields S1, S2 and S3, and those
     * organisations are loaded. putAll runs last, so batch rows override database rows of the same
     * number.
     */
    public static Map<String, DynamicObject> getAllParentOrgs(DynamicObject[] dysArrays) {
        Set<String> parentNumbers = new HashSet<>();
        Map<String,DynamicObject> numberOrgMap = new HashMap<>();
        Stream.of(dysArrays).forEach(org -> {
            numberOrgMap.put(org.getString("number"), org);
            DynamicObject parentOrg = org.getDynamicObject("parentorg");
            if(parentOrg != null) {
                parentNumbers.add(parentOrg.getString("number"));
            }
        });
        HRBaseServiceHelper adminorgTypeServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObject[] adminorgStructs = adminorgTypeServiceHelper.query("structlongnumber", new QFilter[]{
                new QFilter("adminorg.number", "in", parentNumbers),
                new QFilter("iscurrentversion", "=", "1"),
                StructProjectConstants.ORG_STRUCT_FILTER.get(),
                new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()})});
        Set<String> allStrucNumbers = new HashSet<>();
        // No structure records found leaves the set empty, and then only the batch rows end up in
        // the map.
        if(!ArrayUtils.isEmpty(adminorgStructs)) {
            Stream.of(adminorgStructs).forEach(adminorgStruct -> {
                allStrucNumbers.addAll(Arrays.asList(adminorgStruct.getString("structlongnumber").split("!")));
            });
        }
        Map<String, DynamicObject> parentOrgs = getOrgInfoByStructNumber(allStrucNumbers);
        parentOrgs.putAll(numberOrgMap);
        return parentOrgs;
    }

    /**
     * 追加为新增历史
     * @param dysArrays need to add history, not included in the version history
     * @return dyn;
     */
    public static List<HisVersionParamBo> buildAddNewHisVersionParam(DynamicObject[] dysArrays) {
        // add history
        List<DynamicObject> groupDynList =  new ArrayList<>();
        List<DynamicObject> companyDynList =  new ArrayList<>();
        List<DynamicObject> departmentDynList =  new ArrayList<>();
        // boIdToFirstVid maps each final id to the version id created for it; boIdToVidPair also
        // remembers the row's position so the version ids can be laid out by array index.
        Map<Long, Long> boIdToFirstVid = Maps.newHashMapWithExpectedSize(dysArrays.length);
        Map<Long, Pair<Integer, Long>> boIdToVidPair = Maps.newHashMapWithExpectedSize(dysArrays.length);
        // An id is generated for every position, but only rows arriving with id 0 take the one at
        // their own position.
        long[] ids = ORM.create().genLongIds("haos_adminorgdetail" , dysArrays.length);
        IdCreator idCreator = new IdCreator();
        // Every row gets a newly generated structnumber, replacing any it came with.
        String[] structNumbers = ORM.create().genStringIds("haos_adminorgdetail", dysArrays.length);
        Map<String, DynamicObject> allParentOrgMap = getAllParentOrgs(dysArrays);
        for(int i = 0; i < dysArrays.length; i++) {
            DynamicObject dynamicObject = dysArrays[i];
            long id = dynamicObject.getLong("id");
            if(id == 0) {
                id = ids[i];
            }
            long vid = idCreator.getId();
            dynamicObject.set("id", id);

            // 历史记录中的VID
            boIdToFirstVid.put(id, vid);

            boIdToVidPair.put(id, new Pair<>(i, vid));
            dynamicObject.set("enable", !HRObjectUtils.isEmpty(dynamicObject.get("enable")) ?
                    dynamicObject.get("enable") : "1");
            dynamicObject.set("status", "C");
            dynamicObject.set("bsled", AdminOrgHisDynamicUtils.getDefaultBsled());
            String structNumber = structNumbers[i];
            dynamicObject.set("structnumber", structNumber);

            // An index that is empty or "0" counts as unset and is computed by getCurOrgIndex from
            // the row.
            String index = dynamicObject.getString("index");
            //未设置index时手动设置index
            if (HRStringUtils.isEmpty(index) || "0".equals(index)) {
                // 计算序号
                index = AdminOrgHisServiceHelper.getCurOrgIndex(dynamicObject);
                dynamicObject.set("index", index);
            }
            // Called after id, structnumber and index are set on the row, so the row handed over
            // already carries them.
            addGroupCompDepDynByOrgType(dynamicObject, groupDynList, companyDynList, departmentDynList,
                    allParentOrgMap);

        }
        // For each recorded id, the position stored with it receives its version id; with distinct
        // ids, position i ends up holding the version id made for row i.
        if (boIdToVidPair.size() != 0) {
            long[] firstVersionIds =new long[dysArrays.length];
            for(Map.Entry<Long, Pair<Integer, Long>> entry : boIdToVidPair.entrySet()) {
                Long key = entry.getKey();
                Pair<Integer, Long> value = entry.getValue();
                for(int idx = 0; idx < dysArrays.length;idx++) {
                    if(key.equals(dysArrays[idx].getLong("id"))) {
                        firstVersionIds[value.getKey()] = value.getValue();
                    }
                }
            }
            // 设置对应boID的对应第一版本id
            AdminOrgHisDynamicUtils.FIRST_VERSION_IDS.set(firstVersionIds);
        }
        // Both results are stored in AdminOrgHisDynamicUtils fields rather than returned; the
        // array is stored only when there is at least one row, while the map is always stored,
        // possibly empty.
        AdminOrgHisDynamicUtils.FIRST_VERSION_IDS_MAP.set(boIdToFirstVid);

        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() groupDynList size = %s", groupDynList.size()));
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() companyDynList size = %s", companyDynList.size()));
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() departmentDynList size = %s", departmentDynList.size()));
        // The rows themselves become the organisation versions, each with the default end date set
        // above.
        return constructOrgBasicInfoHisParam(dysArrays, groupDynList, companyDynList, departmentDynList);
    }

    //构建包含所有版本的新增历史参数
    public static List<HisVersionParamBo> buildAddNewHisVersionParamWithInvalidHis(DynamicObject[] dysArrays, InitHisData initHisData) {
        // initHisData must be present, since its history drives both setIndex and the tree walk;
        // the holder from toAdminOrgDynamicObjectWithParent has null history only when its inputs
        // were empty.
        Map<Long, List<DynamicObject>> orgHisDyn = initHisData.getOrgHisDyn();
        // 父级组织的最大序号
        Map<Long, Integer> parentBoIdToIndex = new HashMap<>(16);
        // 父级组织中的最大的序号
        Map<Long, Integer> parentInDbBoIdToIndex = new HashMap<>(16);
        List<DynamicObject> groupDynList =  new ArrayList<>(dysArrays.length);
        List<DynamicObject> companyDynList =  new ArrayList<>(dysArrays.length);
        List<DynamicObject> departmentDynList =  new ArrayList<>(dysArrays.length);
        // Distinct numbers only, so every version of one organisation shares one structnumber.
        Set<String> numbers = Arrays.stream(dysArrays).map(dy -> dy.getString("number")).collect(Collectors.toSet());
        IdCreator idCreator = new IdCreator();
        String[] structNumbers = ORM.create().genStringIds("haos_adminorgdetail", numbers.size());
        Map<String, String> numberToStructNumberMap = new HashMap<>(16);
        int index = 0;
        for (String number : numbers) {
            // If fewer ids came back than there are numbers, the numbers left over get no
            // structnumber.
            if(index == structNumbers.length) {
               break;
            }
            numberToStructNumberMap.put(number, structNumbers[index]);
            index++ ;
        }
        Map<String, DynamicObject> allParentOrgMap = getAllParentOrgs(dysArrays);
        // 同一编码取最新版本，其BOID如果存在则使用，不存在则生成新的,只生成一个
        BinaryOperator<DynamicObject> mergeFun = (pre, next) -> {
            // Keeps the version with the later bsed; on equal dates the first one met stays.
            // Example: rows of one number starting 2020-01-01 and 2021-07-01 resolve to the 2021
            // row.
            Date preBsed = pre.getDate("bsed");
            Date nextBsed = next.getDate("bsed");
            return nextBsed.after(preBsed) ? next : pre;
        };
        Map<String, DynamicObject> numberVsDyMap = Arrays.stream(dysArrays).collect(Collectors.toMap(dyn -> dyn.getString("number"), dyn -> dyn, mergeFun));
        Map<String, Long> numberToBoIdMap = Maps.newHashMapWithExpectedSize(dysArrays.length);
        for(Map.Entry<String, DynamicObject> numberVsBoIdEntry : numberVsDyMap.entrySet()) {
            String number = numberVsBoIdEntry.getKey();
            // The latest version decides: a stored boid is reused for every version of that
            // number, while 0 marks a new organisation whose versions all share one fresh id from
            // idCreator.
            Long boId = numberVsBoIdEntry.getValue().getLong("boid");
            if(boId == 0L) {
                // 重新生成一个boId
                numberToBoIdMap.put(number, idCreator.getId());
            } else {
                numberToBoIdMap.put(number, boId);
            }
        }

        for(int i = 0; i < dysArrays.length; i++) {
            DynamicObject dynamicObject = dysArrays[i];
            // Ids and BOIDs come from the same IdCreator, so a new row's id differs from the BOID
            // generated for its number.
            long id = dynamicObject.getLong("id");
            if(id == 0) {
                id = idCreator.getId();
            }
            dynamicObject.set("id", id);
            dynamicObject.set("enable", !HRObjectUtils.isEmpty(dynamicObject.get("enable")) ?
                    dynamicObject.get("enable") : "1");
            dynamicObject.set("status", "C");
            // 新增版本的日期为默认日期
            dynamicObject.set("bsled", AdminOrgHisDynamicUtils.getDefaultBsled());
            // 使用已经生成的structNumber
            String structNumber = numberToStructNumberMap.get(dynamicObject.getString("number"));
            dynamicObject.set("structnumber", structNumber);
            // 设置顺序号
            setIndex(orgHisDyn, parentBoIdToIndex, parentInDbBoIdToIndex, dynamicObject);
            // Group, company and department records come one per form row, and belongcompany and
            // belongdept are set to BOIDs from numberToBoIdMap.
            addGroupCompDepDynByOrgType(dynamicObject, groupDynList, companyDynList, departmentDynList, allParentOrgMap, numberToBoIdMap);

        }
        // 生成所有版本的生效表单数据和生效的历史版本数据
        Map<String, List<DynamicObject>> dynamicObjects = getAllVersionList(dysArrays, initHisData, idCreator, numberToBoIdMap);
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() groupDynList size = %s", groupDynList.size()));
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() companyDynList size = %s", companyDynList.size()));
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.buildAddNewHisVersionParam() departmentDynList size = %s", departmentDynList.size()));
        // The organisation parameter is built from the versions generated by the tree walk, not
        // from the form rows; only the group, company and department lists come straight from the
        // rows.
        List<HisVersionParamBo> hisVersionParamBos = constructOrgBasicInfoHisParam(dynamicObjects.get("adminorg").toArray(new DynamicObject[0]), groupDynList, companyDynList, departmentDynList);
        // The five remaining entities are appended after the organisation-side parameters, giving
        // the order organisation, group, company, department (each when non-empty), then sort
        // code, structure, team, team structure and business file.
        effectingVersionGenerate(dynamicObjects, hisVersionParamBos);
        return hisVersionParamBos;
    }

    /**
     * Fills a missing or "0" index. Children of parents with stored history start from
     * getCurOrgIndex and then count up from the last value used, while other parents start at 1
     * within this batch. Example: three unnumbered children of a parent without history get 1, 2
     * and 3. A result longer than five digits becomes MAX_INDEX.
     */
    private static void setIndex(Map<Long, List<DynamicObject>> orgHisDyn, Map<Long, Integer> parentBoIdToIndex, Map<Long, Integer> parentInDbBoIdToIndex, DynamicObject dynamicObject) {
        String index = dynamicObject.getString("index");
        //未设置index时手动设置index
        if (HRStringUtils.isEmpty(index) || "0".equals(index)) {
            // 上级组织有历史
            if (orgHisDyn.containsKey(dynamicObject.getLong("parentorg.id"))) {
                Integer lastIndex = parentInDbBoIdToIndex.get(dynamicObject.getLong("parentorg.id"));
                if (lastIndex != null) {
                    // Pre-increments the last index used under this parent, e.g. 4 becomes "5".
                    index = ++lastIndex + "";
                } else {
                    index = AdminOrgHisServiceHelper.getCurOrgIndex(dynamicObject);
                }
                parentInDbBoIdToIndex.put(dynamicObject.getLong("parentorg.id"), Integer.valueOf(index));
            } else {
                Integer nextIndex = parentBoIdToIndex.getOrDefault(dynamicObject.getLong("parentorg.id"), 1);
                index = nextIndex + "";
                // Stores the next free value, so the following sibling under the same parent gets
                // one more.
                parentBoIdToIndex.put(dynamicObject.getLong("parentorg.id"), ++nextIndex);
            }
            if (index.length() > 5) {
                dynamicObject.set("index", String.valueOf(AdminOrgConstants.MAX_INDEX));
            } else {
                dynamicObject.set("index", index);
            }
        }
    }

    /**
     * 将排序代码、结构、团队、团队结构、业务档案的版本数据构造为历史参数
     * @param dynamicObjects
     * @param hisVersionParamBos
     */
    private static void effectingVersionGenerate(Map<String, List<DynamicObject>> dynamicObjects, List<HisVersionParamBo> hisVersionParamBos) {
        // filterRepeatData always puts all six keys, possibly with empty lists, so none of these
        // lookups returns null.
        HisVersionParamBo sortCodeParamBo = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                dynamicObjects.get("adminorgsortcode").toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey(), false);
        hisVersionParamBos.add(sortCodeParamBo);
        HisVersionParamBo adminstructParamBo = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                dynamicObjects.get("adminorgstruct").toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), false);
        hisVersionParamBos.add(adminstructParamBo);
        HisVersionParamBo orgteamParamBo = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                dynamicObjects.get("orgteam").toArray(new DynamicObject[0]), "haos_adminorgteam", false);
        hisVersionParamBos.add(orgteamParamBo);
        HisVersionParamBo orgteamstructParamBo = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                dynamicObjects.get("orgteamstruct").toArray(new DynamicObject[0]),  "haos_adminorgstructure", false);
        hisVersionParamBos.add(orgteamstructParamBo);
        HisVersionParamBo businessfileParamBo = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                dynamicObjects.get("businessfile").toArray(new DynamicObject[0]),  "haos_orgbusinessfile", false);
        hisVersionParamBos.add(businessfileParamBo);

    }

    /**
     * 计算所有数据
     * @param dysArrays  当前表单所有组织数据
     * @param initHisData  当前组织历史数据
     * @param idCreator  ID生成器
     * @param numberToBoIdMap 组织编码到boid的映射，如果在库里存在，则为库里的boid，否则为本次新生成的boid
     * @return  Map<String, List<DynamicObject>>
     */
    private static Map<String, List<DynamicObject>> getAllVersionList(DynamicObject[] dysArrays, InitHisData initHisData, IdCreator idCreator, Map<String, Long> numberToBoIdMap) {
        // Collects generated versions per entity key: adminorg, orgteam, adminorgstruct,
        // adminorgsortcode, orgteamstruct and businessfile.
        Map<String, List<DynamicObject>> resultMap = new HashMap<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        HRBaseServiceHelper adminStructServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        HRBaseServiceHelper orgServiceHelper = new HRBaseServiceHelper("haos_adminorgteam");
        HRBaseServiceHelper orgTeamStructServiceHelper = new HRBaseServiceHelper("haos_adminorgstructure");
        HRBaseServiceHelper businessfileServiceHelper = new HRBaseServiceHelper("haos_orgbusinessfile");
        // Key-BOID ；value-历史数据
        Map<Long, List<DynamicObject>> orgHisDyn = initHisData.getOrgHisDyn();
        // 历史数据对应的行政组织历史
        Map<Long, List<DynamicObject>> orgHisStruct = initHisData.getOrgHisStruct();
        // 历史数据对应的行政组织排序代码历史
        Map<Long, List<DynamicObject>> orgHisSortCode = initHisData.getOrgHisSortCode();
        // 历史数据对应的行政组织团队历史
        Map<Long, List<DynamicObject>> orgTeamHisStruct = initHisData.getOrgTeamHisStruct();
        LOGGER.info("ckftest.getAllVersionList1");
        // 根节点
        InitTreeNode virtualRoot = new InitTreeNode();
        // The virtual root only holds the existing parents as children and is never processed
        // itself.
        virtualRoot.setId(0L);
        // These maps start with the sorted history of each existing parent and grow as children
        // are processed, because each child's generated versions are stored under its BOID to
        // serve as parent history for its own children.
        Map<Long, List<DynamicObject>> parentBoIdVsHisListMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, List<DynamicObject>> parentBoIdVsAdminStructHisListMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, List<DynamicObject>> parentBoIdVsAdminSortCodeHisListMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, List<DynamicObject>> parentBoIdVsOrgTeamStructHisListMap = Maps.newHashMapWithExpectedSize(16);
        // 获取所有根节点数据
        orgHisDyn.forEach((key, orgHisList) -> {
            InitTreeNode initTreeNode = new InitTreeNode();
            initTreeNode.setId(key);
            initTreeNode.setBoId(key);

            // 历史数据
            Collections.sort(orgHisList, Comparator.comparing(dyn -> dyn.getDate("bsed")));
            initTreeNode.setHisList(orgHisList);
            parentBoIdVsHisListMap.put(key,orgHisList);

            // 历史结构
            List<DynamicObject> orgStruct = orgHisStruct.getOrDefault(key, Lists.newArrayListWithExpectedSize(16));
            Collections.sort(orgStruct, Comparator.comparing(dyn -> dyn.getDate("bsed")));
            initTreeNode.setAdminStructHisList(orgStruct);
            parentBoIdVsAdminStructHisListMap.put(key,orgStruct);

            // 排序代码
            List<DynamicObject> orgSortCode = orgHisSortCode.getOrDefault(key, Lists.newArrayListWithExpectedSize(16));
            Collections.sort(orgSortCode, Comparator.comparing(dyn -> dyn.getDate("bsed")));
            initTreeNode.setAdminSortCodeHisList(orgSortCode);
            parentBoIdVsAdminSortCodeHisListMap.put(key,orgSortCode);

            // 团队结构
            List<DynamicObject> orgTeamStruct = orgTeamHisStruct.getOrDefault(key, Lists.newArrayListWithExpectedSize(16));
            Collections.sort(orgTeamStruct, Comparator.comparing(dyn -> dyn.getDate("bsed")));
            initTreeNode.setOrgTeamStructHisList(orgTeamStruct);
            parentBoIdVsOrgTeamStructHisListMap.put(key,orgTeamStruct);

            virtualRoot.getChildren().add(initTreeNode);
        });
        // 表单上的数据按照编码分组,按照BSED进行升序
        Map<String, List<DynamicObject>> numberToDysMap = Arrays.stream(dysArrays).collect(Collectors.groupingBy(dy -> dy.getString("number")));
        for(Map.Entry<String, List<DynamicObject>> mapEntry : numberToDysMap.entrySet()) {
            List<DynamicObject> value = mapEntry.getValue();
            value.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
            for(int i = 0;i<value.size(); i++) {
                LOGGER.info("ckftest.getAllVersionList2");
                DynamicObject currentDy = value.get(i);
                // 获取boid
                currentDy.set("boid", numberToBoIdMap.get(currentDy.getString("number")));
                String parentOrgNumber = currentDy.getString("parentorg.number");
                // Parent links are rewritten to BOIDs only for parents inside this batch; rows
                // under an existing organisation keep the parentorg_id they arrived with.
                if(numberToBoIdMap.containsKey(parentOrgNumber)) {
                    // 获取parentBoid
                    currentDy.set("parentorg_id", numberToBoIdMap.get(parentOrgNumber));
                }
                // Within one number, each version ends the day before the next begins and the last
                // ends at the system maximum date. Example: starts 2020-01-01 and 2021-07-01 give
                // ends 2021-06-30 and the maximum date.
                if(i == value.size() - 1) {
                    // is last value,bsled set to max date
                    currentDy.set("bsled", HRDateTimeUtils.getSysMaxDate());
                } else {
                    // 如果不是最后一个，则取下一版本开始日期的前一天
                    currentDy.set("bsled", HRDateTimeUtils.addDay(value.get(i+1).getDate("bsed"), -1L));
                    LOGGER.info("ckftest.getAllVersionList3");
                }
            }
        }

        // Grouping by the parent ids set above must come after that loop; every version row of a
        // child is a separate entry in its parent's list.
        Map<Long, List<DynamicObject>> parentVsChildrenMap = Arrays.stream(dysArrays).collect(Collectors.groupingBy(dyn -> dyn.getLong("parentorg_id")));
        // Breadth-first from the existing parents: a child is processed only once its parent's
        // generated versions are stored under the parent's BOID.
        Queue<InitTreeNode> queue = new LinkedList<>();
        Set<Long> companyFromParentTypeIds = new HashSet<>();
        // Organisation type standard ids in this set take belongcompany from their parent; every
        // other type points to its own BOID.
        companyFromParentTypeIds.add(AdminOrgType.REGION.getId());
        companyFromParentTypeIds.add(AdminOrgType.DEPARTMENT.getId());
        virtualRoot.getChildren().forEach(node -> queue.offer(node));
        while(!queue.isEmpty()) {
            LOGGER.info("ckftest.getAllVersionList4");
            InitTreeNode parentNode = queue.poll();
            Long parentBoId = parentNode.getBoId();
            // 上级组织的历史数据
            List<DynamicObject> parentHisList = parentBoIdVsHisListMap.getOrDefault(parentBoId, Lists.newArrayListWithExpectedSize(16));
            // 行政组织的历史结构
            List<DynamicObject> parentStructHisList = parentBoIdVsAdminStructHisListMap.getOrDefault(parentBoId, Lists.newArrayListWithExpectedSize(16));
            // 行政组织的排序代码
            List<DynamicObject> parentAdminSortCodeHisList = parentBoIdVsAdminSortCodeHisListMap.getOrDefault(parentBoId, Lists.newArrayListWithExpectedSize(16));
            // 行政组织-团队结构
            List<DynamicObject> parentOrgTeamStructHisList = parentBoIdVsOrgTeamStructHisListMap.getOrDefault(parentBoId, Lists.newArrayListWithExpectedSize(16));
            // 当前行政组织的子节点
            List<DynamicObject> childrenDyn = parentVsChildrenMap.get(parentBoId);
            // A node with no batch children ends its branch.
            if(childrenDyn == null || childrenDyn.size() == 0) {
                // 当前节点没有子节点，是叶子节点，跳过处理
                continue;
            }
            for(DynamicObject child : childrenDyn) {
                InitTreeNode childNode = new InitTreeNode();
                // The calls below depend on order: team and business-file versions copy the node's
                // organisation versions, levels, long numbers and sort codes are copied after
                // structure and sort-code versions exist, and team history ids are filled only
                // after team versions exist.
                childNode.setId(child.getLong("id"));
                // The node's BOID comes from numberToBoIdMap, so different version rows of one
                // organisation share a BOID and their generated versions pile into the same
                // parent-history lists.
                childNode.setBoId(numberToBoIdMap.get(child.getString("number")));
                // 生成行政组织版本
                generateChildrenAdminOrgVerionList(idCreator, serviceHelper, companyFromParentTypeIds, child, childNode, parentHisList, parentBoIdVsHisListMap);
                // 生成团队
                generateChildrenOrgTeamVersionList(orgServiceHelper, childNode);
                // 生成组织结构
                generateAdminStructVersionList(idCreator, adminStructServiceHelper, child, childNode, parentStructHisList, parentBoIdVsAdminStructHisListMap);
                // 生成排序代码
                generateAdminSortCodeVersionList(idCreator, child, childNode, parentAdminSortCodeHisList, parentBoIdVsAdminSortCodeHisListMap);
                // 生成组织团队结构
                generateOrgTeamStructVersionList(idCreator, orgTeamStructServiceHelper, child, childNode, parentOrgTeamStructHisList, parentBoIdVsOrgTeamStructHisListMap);
                // 生成业务档案
                generateBusinessVersionList(idCreator, businessfileServiceHelper, childNode);
                // 设置为非根版本
                setNoRoot(childNode);
                // 设置日期
                setTime(childNode);
                // 同步排序代码、长编码及层级
                setSortCodeAndStructNumberAndLevel(childNode);
                // 将组织团队历史id赋值到组织团队历史结构
                fillOrgTeamHisId(childNode);
                // 收集结果
                setResultMap(resultMap, childNode);
                // Attaching and queueing the node lets its own batch children be clipped against
                // the versions just generated.
                parentNode.getChildren().add(childNode);
                // 子节点入队
                queue.offer(childNode);
                LOGGER.info("ckftest.getAllVersionList5");
            }
        }
        // Because a parent's several version rows share one BOID, the same children can be
        // generated more than once; filterRepeatData removes those repeats.
        return filterRepeatData(resultMap);
    }
    /**
     * 按实体的唯一键及生效日期过滤重复数据
     *
     * @param resultMap 全部初始化过的数据
     */
    private static Map<String, List<DynamicObject>> filterRepeatData(Map<String, List<DynamicObject>> resultMap) {
        // 实体-对应实体的key
        Map<String, List<DynamicObject>> finalResultMap = Maps.newHashMapWithExpectedSize(16);
        // Each entity is deduplicated on its own link field plus bsed and bsled, keeping the first
        // occurrence in generation order; two structure versions of one organisation with
        // identical ranges keep only the first.
        Map<String, String> entityVsUniqueKeyMap = Maps.newHashMapWithExpectedSize(16);
        entityVsUniqueKeyMap.put("adminorg", "boid");
        entityVsUniqueKeyMap.put("orgteam", "boid");
        entityVsUniqueKeyMap.put("adminorgstruct", "adminorg_id");
        entityVsUniqueKeyMap.put("adminorgsortcode", "adminorg_id");
        entityVsUniqueKeyMap.put("orgteamstruct", "orgteam_id");
        entityVsUniqueKeyMap.put("businessfile", "adminorg_id");
        for(Map.Entry<String, String> entityVsUniqueKey : entityVsUniqueKeyMap.entrySet()) {
            List<DynamicObject> list = Lists.newArrayListWithExpectedSize(16);
            String entity = entityVsUniqueKey.getKey();
            String uniqueKey = entityVsUniqueKey.getValue();
            List<DynamicObject> dataList = resultMap.get(entity);
            if(!CollectionUtils.isEmpty(dataList)) {
                Set<String> combineKeySet = Sets.newLinkedHashSetWithExpectedSize(16);
                for(DynamicObject data : dataList) {
                    String combineKey = data.getString(uniqueKey) + data.getDate("bsed") + data.get("bsled");
                    if(combineKeySet.add(combineKey)) {
                        // 当前不存在
                        list.add(data);
                    }
                }
            }
            // Every entity key is put even when nothing was generated, so later lookups always
            // find a list.
            finalResultMap.put(entity, list);
        }
        return finalResultMap;
    }

    /**
     * All records of one node share a single timestamp taken once.
     */
    private static void setTime(InitTreeNode childNode) {
        Date now = new Date();
        childNode.getHisList().forEach(dyn -> {
            dyn.set("createtime", now);
            dyn.set("modifytime", now);
        });
        childNode.getAdminStructHisList().forEach(dyn -> {
            dyn.set("createtime", now);
            dyn.set("modifytime", now);
        });
        childNode.getAdminSortCodeHisList().forEach(dyn -> {
            dyn.set("createtime", now);
            dyn.set("modifytime", now);
        });
        childNode.getOtHisList().forEach(dyn -> {
            dyn.set("createtime", now);
            dyn.set("modifytime", now);
        });
        childNode.getOrgTeamStructHisList().forEach(dyn -> {
            dyn.set("createtime", now);
            dyn.set("modifytime", now);
        });

    }

    /**
     * isroot is not among the fields excluded when copying from the parent, so a child's structure
     * and team-structure versions could inherit it; it is cleared here.
     */
    private static void setNoRoot(InitTreeNode childNode) {
        // 设置为非根版本
        if(childNode != null && childNode.getAdminStructHisList() != null &&
                childNode.getOrgTeamStructHisList() != null) {
            childNode.getAdminStructHisList().forEach(struct -> struct.set("isroot", "0"));
            childNode.getOrgTeamStructHisList().forEach(otStruct -> otStruct.set("isroot", "0"));
        }
    }

    /**
     * Organisation and team versions take level and structlongnumber from the structure versions
     * and sortcode from the sort-code versions, matched by date in setSameKeyValue.
     */
    private static void setSortCodeAndStructNumberAndLevel(InitTreeNode childNode) {
        // 将各个表间关系型字段进行复制
        List<DynamicObject> adminorgList = childNode.getHisList();
        List<DynamicObject> adminstructList = childNode.getAdminStructHisList();
        List<DynamicObject> sortCodeList = childNode.getAdminSortCodeHisList();
        setSameKeyValue(adminorgList, adminstructList, Arrays.asList("level","structlongnumber"));
        setSameKeyValue(adminorgList, sortCodeList, Collections.singletonList("sortcode"));
        List<DynamicObject> orgteamList = childNode.getOtHisList();
        List<DynamicObject> otstructList = childNode.getOrgTeamStructHisList();
        setSameKeyValue(orgteamList, otstructList, Arrays.asList("level","structlongnumber"));
        setSameKeyValue(orgteamList, sortCodeList, Collections.singletonList("sortcode"));
    }

    /**
     * 将日期范围包含目标版本的源数据字段值复制到目标版本上
     * @param orgList 目标数据，被赋值
     * @param datasourceList 源数据，提供新值
     * @param keyList 赋值时的赋值字段
     */
    private static void setSameKeyValue(List<DynamicObject> orgList, List<DynamicObject> datasourceList, List<String> keyList) {
        // A source applies when its range covers the target's: source start not after target start
        // and source end not before target end. When several sources match, the last in the list
        // wins. Example: target 2021-01-01..2021-06-30 takes values from a source
        // 2020-01-01..2021-12-31.
        for(DynamicObject org : orgList) {
            Date adminorgBsed = org.getDate("bsed");
            Date adminorgBsled = org.getDate("bsled");
            for(DynamicObject source : datasourceList) {
                Date bsed = source.getDate("bsed");
                Date bsled = source.getDate("bsled");
                if(!HRDateTimeUtils.dayBefore(adminorgBsed, bsed) && !HRDateTimeUtils.dayAfter(adminorgBsled, bsled)) {
                    for(String key : keyList) {
                        org.set(key, source.get(key));
                    }
                }
            }
        }
    }

    /**
     * Appends to shared lists, creating each on first use, so results of every processed node
     * accumulate.
     */
    private static void setResultMap(Map<String, List<DynamicObject>> resultMap, InitTreeNode childNode) {
        List<DynamicObject> adminorg = resultMap.computeIfAbsent("adminorg", k -> new ArrayList<>());
        adminorg.addAll(childNode.getHisList());

        List<DynamicObject> orgteam = resultMap.computeIfAbsent("orgteam", k -> new ArrayList<>());
        orgteam.addAll(childNode.getOtHisList());

        List<DynamicObject> adminorgstruct = resultMap.computeIfAbsent("adminorgstruct", k -> new ArrayList<>());
        adminorgstruct.addAll(childNode.getAdminStructHisList());

        List<DynamicObject> adminorgsortcode = resultMap.computeIfAbsent("adminorgsortcode", k -> new ArrayList<>());
        adminorgsortcode.addAll(childNode.getAdminSortCodeHisList());

        List<DynamicObject> orgteamstruct = resultMap.computeIfAbsent("orgteamstruct", k -> new ArrayList<>());
        orgteamstruct.addAll(childNode.getOrgTeamStructHisList());

        List<DynamicObject> businessfile = resultMap.computeIfAbsent("businessfile", k -> new ArrayList<>());
        businessfile.addAll(childNode.getBusinessFileHisList());
    }

    /**
     * Points each team-structure version to the id of the team version whose range covers it, the
     * last match winning; a version no team version covers keeps the 0 set at generation.
     */
    private static void fillOrgTeamHisId(InitTreeNode childNode) {
        List<DynamicObject> otHisList = childNode.getOtHisList();
        List<DynamicObject> orgTeamStructHis = childNode.getOrgTeamStructHisList();
        for(DynamicObject struct : orgTeamStructHis) {
            Date structBsed = struct.getDate("bsed");
            Date structBsled = struct.getDate("bsled");
            for(DynamicObject otHis : otHisList) {
                Date bsed = otHis.getDate("bsed");
                Date bsled = otHis.getDate("bsled");
                if(!HRDateTimeUtils.dayBefore(structBsed, bsed) && !HRDateTimeUtils.dayAfter(structBsled, bsled)) {
                    struct.set("orgteamhisid", otHis.getLong("id"));
                }
            }
        }
    }

    /**
     * Builds the child's team-structure timeline by clipping its range against each parent
     * team-structure version in start order, the same scheme as the organisation versions. Each
     * version links to the parent's team and extends the parent's long number with the child's
     * structnumber. The parent list is sorted in place, which also reorders the list held in the
     * map.
     */
    private static void generateOrgTeamStructVersionList(IdCreator idCreator, HRBaseServiceHelper orgTeamStructServiceHelper, DynamicObject child,
                                                         InitTreeNode childNode, List<DynamicObject> parentOrgTeamStructHisList,
                                                         Map<Long, List<DynamicObject>> parentBoIdVsOrgTeamStructHisListMap) {
        List<DynamicObject> newDynList = new ArrayList<>();
        parentOrgTeamStructHisList.sort(Comparator.comparing(o -> o.getDate("bsed")));
        for(int i = 0; i < parentOrgTeamStructHisList.size(); i++) {
            DynamicObject parentOrgTeamStruct = parentOrgTeamStructHisList.get(i);
            Date parentBsed = parentOrgTeamStruct.getDate("bsed");
            Date parentBsled = parentOrgTeamStruct.getDate("bsled");
            // 父版本日期无效则跳过处理
            if(HRDateTimeUtils.dayAfter(parentBsed, parentBsled)) {
                continue;
            }
            Date childBsed = child.getDate("bsed");
            Date childBsled = child.getDate("bsled");
            if(childBsled.before(parentBsed)) {
                // 子版本在父版本开始前结束，与上级无交集
                if(newDynList.size() == 0) {
                    treatNoCrossWithParentForOrgTeamStruct(orgTeamStructServiceHelper, child, newDynList, parentOrgTeamStruct, childBsed, childBsled);
                }
                // Parent versions are sorted by start, so once the child ends before one begins it
                // cannot overlap any later one.
                break;
            }
            // A parent version ending before the child starts is skipped; every other one overlaps
            // the child.
            if(!childBsed.after(parentBsled)) {
                DynamicObject orgTeamStruct = orgTeamStructServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(parentOrgTeamStruct, orgTeamStruct, getIgnoreFieldsSet(false));
                orgTeamStruct.set("parentorgteam", parentOrgTeamStruct.get("orgteam"));
                orgTeamStruct.set("parentorgteam_id", parentOrgTeamStruct.get("orgteam_id"));
                orgTeamStruct.set("structlongnumber",parentOrgTeamStruct.getString("structlongnumber") + "!" + child.getString("structnumber"));
                if(newDynList.size() == 0) {
                    // 是第一个版本
                    if(HRDateTimeUtils.dayAfter(parentBsed, childBsed)) {
                        // 子版本早于父版本开始，拆分出无上级的首版本
                        treatFirstNoParentVersionForOrgTeamStruct(orgTeamStructServiceHelper, child, newDynList, parentOrgTeamStruct, parentBsed, childBsed, orgTeamStruct);
                    } else {
                        // 子版本开始于父版本内
                        orgTeamStruct.set("bsed", childBsed);
                    }
                } else {
                    // 不是第一版本直接赋值父的日期
                    orgTeamStruct.set("bsed", parentBsed);
                }
                // 设置结束日期
                if(HRDateTimeUtils.dayAfter(parentBsled, childBsled)) {
                    orgTeamStruct.set("bsled", childBsled);
                } else {
                    orgTeamStruct.set("bsled", parentBsled);
                }
                newDynList.add(orgTeamStruct);
            }
        }
        // Fields shared by every version, including a fresh id; orgteamhisid stays 0 until
        // fillOrgTeamHisId matches it to a team version.
        for(DynamicObject dyn : newDynList) {
            dyn.set("structproject", AdminOrgConstants.ADMINORG_STRUCT);
            dyn.set("enable", child.getString("enable"));
            dyn.set("disabledate", child.getDate("disabledate"));
            dyn.set("orgteam", child.getLong("boid"));
            dyn.set("orgteam_id", child.getLong("boid"));
            dyn.set("otclassify", 1010L);
            dyn.set("orgteamhisid", 0L);
            // Level counts the long number's segments, so a parentless slice has level 1.
            dyn.set("level", dyn.getString("structlongnumber").split("!").length);
            dyn.set("id", idCreator.getId());
            dyn.set("boid", 0L);
            // A version whose start lies after its end is dropped here, after it has already taken
            // an id.
            if (HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), dyn.getDate("bsled"))) {
                continue;
            }
            // Stored under the child's BOID so the child's own children can clip against these
            // versions.
            List<DynamicObject> orgTeamStructHisList = parentBoIdVsOrgTeamStructHisListMap.getOrDefault(childNode.getBoId(), Lists.newArrayListWithExpectedSize(16));
            orgTeamStructHisList.add(dyn);
            parentBoIdVsOrgTeamStructHisListMap.put(childNode.getBoId(), orgTeamStructHisList);
            childNode.getOrgTeamStructHisList().add(dyn);
        }
    }

    /**
     * 与上级无交集时，生成一条无上级的团队结构版本，日期取子版本日期
     */
    public static void treatNoCrossWithParentForOrgTeamStruct(HRBaseServiceHelper orgTeamStructServiceHelper, DynamicObject child, List<DynamicObject> newDynList,
                                                              DynamicObject parentOrgTeamStruct, Date childBsed, Date childBsled) {
        // Copies the parent's fields except dates and version keys, then clears the parent team
        // and restarts the long number at the child's structnumber.
        DynamicObject orgTeamStruct = orgTeamStructServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(parentOrgTeamStruct, orgTeamStruct, getIgnoreFieldsSet(false));
        orgTeamStruct.set("parentorgteam", null);
        orgTeamStruct.set("structlongnumber", child.getString("structnumber"));
        orgTeamStruct.set("bsed", childBsed);
        orgTeamStruct.set("bsled", childBsled);
        newDynList.add(orgTeamStruct);
    }

    /**
     * 子版本早于上级版本开始时，拆分出一条无上级的首版本，并将当前版本的开始日期设为上级版本的开始日期
     */
    public static void treatFirstNoParentVersionForOrgTeamStruct(HRBaseServiceHelper orgTeamStructServiceHelper, DynamicObject child, List<DynamicObject> newDynList,
                                                                 DynamicObject parentOrgTeamStruct, Date parentBsed, Date childBsed, DynamicObject orgTeamStruct) {

        // Example: a child starting 2019-01-01 under a parent version starting 2020-01-01 gives a
        // parentless slice 2019-01-01..2019-12-31, and the clipped version then starts 2020-01-01.
        DynamicObject firstNoParentVersion = orgTeamStructServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(parentOrgTeamStruct, firstNoParentVersion, getIgnoreFieldsSet(false));
        firstNoParentVersion.set("parentorgteam", null);
        firstNoParentVersion.set("structlongnumber", child.getString("structnumber"));
        firstNoParentVersion.set("bsed", childBsed);
        firstNoParentVersion.set("bsled", HRDateTimeUtils.addDay(parentBsed, -1L));
        newDynList.add(firstNoParentVersion);
        orgTeamStruct.set("bsed", parentBsed);
    }

    /**
     * Sort-code timeline with the same clipping scheme: each overlapping parent version yields a
     * code made of the parent's code, "!" and the child's padded index, e.g. "00001!00004" for
     * index 4, while parentless slices hold only "00004".
     */
    private static void generateAdminSortCodeVersionList(IdCreator idCreator, DynamicObject child, InitTreeNode childNode,
                                                         List<DynamicObject> parentSortCodeHisList,
                                                         Map<Long, List<DynamicObject>> parentBoIdVsAdminSortCodeHisListMap) {
        List<DynamicObject> newDynList = new ArrayList<>();
        parentSortCodeHisList.sort(Comparator.comparing(o -> o.getDate("bsed")));
        // The child's index was filled by setIndex before the walk, so the padding works on the
        // final index.
        String sortCodeNumber = fillIndexWithZero(child.getString("index"));
        for(int i = 0; i < parentSortCodeHisList.size(); i++) {
            DynamicObject parentSortCode = parentSortCodeHisList.get(i);
            Date parentBsed = parentSortCode.getDate("bsed");
            Date parentBsled = parentSortCode.getDate("bsled");
            // 父版本日期无效则跳过处理
            if(HRDateTimeUtils.dayAfter(parentBsed, parentBsled)) {
                continue;
            }
            Date childBsed = child.getDate("bsed");
            Date childBsled = child.getDate("bsled");
            if(childBsled.before(parentBsed)) {
                // 子版本在父版本开始前结束，与上级无交集
                if(newDynList.size() == 0) {
                    treatNoCrossWithParentForAdminSort(newDynList, sortCodeNumber, parentSortCode, childBsed, childBsled);
                }
                break;
            }
            if(!childBsed.after(parentBsled)) {
                DynamicObject childSortCode = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey()));
                DynamicObjectUtils.copy(parentSortCode, childSortCode, getIgnoreFieldsSet(true));
                childSortCode.set("sortcode", parentSortCode.getString("sortcode") + "!" + sortCodeNumber);
                if(newDynList.size() == 0) {
                    // 是第一个版本,处理跨父
                    if(HRDateTimeUtils.dayAfter(parentBsed, childBsed)) {
                        // 子版本早于父版本开始，拆分出无上级的首版本
                        treatFirstNoParentVersionForAdminSort(newDynList, sortCodeNumber, parentSortCode, parentBsed, childBsed, childSortCode);
                    }else {
                        // 子版本开始于父版本内
                        childSortCode.set("bsed", childBsed);
                    }
                } else {
                    // 不是第一版本直接赋值父的日期
                    childSortCode.set("bsed", parentBsed);
                }
                // 设置结束日期
                if(HRDateTimeUtils.dayAfter(parentBsled, childBsled)) {
                    childSortCode.set("bsled", childBsled);
                } else {
                    childSortCode.set("bsled", parentBsled);
                }
                newDynList.add(childSortCode);
            }
        }
        // adminorg links use the child's BOID, and every version carries the form row's index,
        // enable and disable date.
        for(DynamicObject dyn : newDynList) {
            dyn.set("adminorg", child.getLong("boid"));
            dyn.set("adminorg_id", child.getLong("boid"));
            dyn.set("enable", child.getString("enable"));
            dyn.set("disabledate", child.getDate("disabledate"));
            dyn.set("index", child.getString("index"));
            dyn.set("id", idCreator.getId());
            dyn.set("boid", 0L);
            if(HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), dyn.getDate("bsled"))) {
                continue;
            }
            List<DynamicObject> adminSortCodeHisList = parentBoIdVsAdminSortCodeHisListMap.getOrDefault(childNode.getBoId(), Lists.newArrayListWithExpectedSize(16));
            adminSortCodeHisList.add(dyn);
            parentBoIdVsAdminSortCodeHisListMap.put(childNode.getBoId(), adminSortCodeHisList);
            childNode.getAdminSortCodeHisList().add(dyn);
        }
    }


    /**
     * Splits off the part of the child's range before the parent version starts, holding only the
     * child's own code, and moves the clipped version's start to the parent's start.
     */
    public static void treatFirstNoParentVersionForAdminSort(List<DynamicObject> newDynList,
                                                              String sortCodeNumber,
                                                              DynamicObject parentSortCode,
                                                              Date parentBsed,
                                                              Date childBsed,
                                                              DynamicObject childSortCode) {
        DynamicObject firstNoParentVersion = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey()));
        DynamicObjectUtils.copy(parentSortCode, firstNoParentVersion, getIgnoreFieldsSet(true));
        firstNoParentVersion.set("sortcode", sortCodeNumber);
        firstNoParentVersion.set("bsed", childBsed);
        firstNoParentVersion.set("bsled", HRDateTimeUtils.addDay(parentBsed, -1L));
        newDynList.add(firstNoParentVersion);
        childSortCode.set("bsed", parentBsed);
    }

    /**
     * 与上级无交集时，生成一条只含自身序号的排序代码版本
     * @param newDynList
     * @param sortCodeNumber
     * @param parentSortCode
     * @param childBsed
     * @param childBsled
     */
    public static void treatNoCrossWithParentForAdminSort(List<DynamicObject> newDynList, String sortCodeNumber, DynamicObject parentSortCode, Date childBsed, Date childBsled) {

        // Copies the parent's fields except dates, version keys and multi-language keys, then
        // takes the child's own range and code.
        DynamicObject childSortCode = new DynamicObject(MetadataServiceHelper.getDataEntityType(AdminOrgHisDynKey.ADMIN_SORT_KEY.getDynKey()));
        DynamicObjectUtils.copy(parentSortCode, childSortCode, getIgnoreFieldsSet(true));
        childSortCode.set("bsed", childBsed);
        childSortCode.set("bsled", childBsled);
        childSortCode.set("sortcode", sortCodeNumber);
        newDynList.add(childSortCode);
    }

    /**
     * Structure timeline for the child: clipped against each parent structure version, with
     * parentorg_id taken from the child row and the long number extended by the child's
     * structnumber. Level is the segment count, so a child under "S1!S2" gets level 3.
     */
    private static void generateAdminStructVersionList(IdCreator idCreator, HRBaseServiceHelper adminStructServiceHelper, DynamicObject child, InitTreeNode childNode,
                                                       List<DynamicObject> parentStructHisList,
                                                       Map<Long, List<DynamicObject>> parentBoIdVsAdminStructHisList) {
        List<DynamicObject> newDynList = new ArrayList<>();
        parentStructHisList.sort(Comparator.comparing(o -> o.getDate("bsed")));
        for(int i = 0; i < parentStructHisList.size(); i++) {
            DynamicObject parentStruct = parentStructHisList.get(i);
            Date parentBsed = parentStruct.getDate("bsed");
            Date parentBsled = parentStruct.getDate("bsled");
            // 父版本日期无效则跳过处理
            if(HRDateTimeUtils.dayAfter(parentBsed, parentBsled)) {
                continue;
            }
            Date childBsed = child.getDate("bsed");
            Date childBsled = child.getDate("bsled");
            // A child ending before this parent version starts overlaps no later version either,
            // since the list is sorted by start.
            if(childBsled.before(parentBsed)) {
                // 子版本在父版本开始前结束，与上级无交集
                treatNoCrossWithParentForAdminStruct(adminStructServiceHelper, child, newDynList, parentStruct, childBsed, childBsled);
                break;
            }
            if(!childBsed.after(parentBsled)) {
                DynamicObject childStruct = adminStructServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(parentStruct, childStruct, getIgnoreFieldsSet(true));
                // The child row's parentorg_id was rewritten to the parent's BOID in
                // getAllVersionList when the parent belongs to this batch.
                Long parentOrgId = child.getLong("parentorg_id");
                childStruct.set("parentorg_id", parentOrgId);

                childStruct.set("structlongnumber",parentStruct.getString("structlongnumber") + "!" + child.getString("structnumber"));
                if(newDynList.size() == 0) {
                    // 是第一个版本,处理跨父
                    if(HRDateTimeUtils.dayAfter(parentBsed, childBsed)) {
                        treatFirstNoParentVersionForAdminStruct(adminStructServiceHelper, child, newDynList, parentStruct, parentBsed, childBsed, childStruct);
                    }else {
                        // 子版本开始于父版本内
                        childStruct.set("bsed", childBsed);
                    }
                } else {
                    // 不是第一版本直接赋值父的日期
                    childStruct.set("bsed", parentBsed);
                }
                // 设置结束日期
                if(HRDateTimeUtils.dayAfter(parentBsled, childBsled)) {
                    childStruct.set("bsled", childBsled);
                } else {
                    childStruct.set("bsled", parentBsled);
                }
                newDynList.add(childStruct);
            }
        }
        for(DynamicObject dyn : newDynList) {
            dyn.set("adminorg", child.getLong("boid"));
            dyn.set("adminorg_id", child.getLong("boid"));
            dyn.set("structproject", AdminOrgConstants.ADMINORG_STRUCT);
            dyn.set("level", dyn.getString("structlongnumber").split("!").length);
            dyn.set("enable", child.getString("enable"));
            dyn.set("disabledate", child.getDate("disabledate"));
            dyn.set("id", idCreator.getId());
            dyn.set("boid", 0L);
            if(HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), dyn.getDate("bsled"))) {
                continue;
            }
            List<DynamicObject> adminStructHisList = parentBoIdVsAdminStructHisList.getOrDefault(childNode.getBoId(), Lists.newArrayListWithExpectedSize(16));
            adminStructHisList.add(dyn);
            parentBoIdVsAdminStructHisList.put(childNode.getBoId(), adminStructHisList);
            childNode.getAdminStructHisList().add(dyn);
        }
    }


    /**
     * 子版本早于上级版本开始时，拆分出一条无上级的首版本
     * @param adminStructServiceHelper
     * @param child
     * @param newDynList
     * @param parentStruct
     * @param parentBsed
     * @param childBsed
     * @param childStruct
     */
    public static void treatFirstNoParentVersionForAdminStruct(HRBaseServiceHelper adminStructServiceHelper, DynamicObject child,
                                                                List<DynamicObject> newDynList, DynamicObject parentStruct,
                                                               Date parentBsed, Date childBsed, DynamicObject childStruct) {
        // The first slice has no parentorg and a one-segment long number, so its level ends up as
        // 1.
        DynamicObject firstNoParentVersion = adminStructServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(parentStruct, firstNoParentVersion, getIgnoreFieldsSet(true));
        firstNoParentVersion.set("parentorg", null);
        firstNoParentVersion.set("structlongnumber", child.getString("structnumber"));
        firstNoParentVersion.set("bsed", childBsed);
        firstNoParentVersion.set("bsled", HRDateTimeUtils.addDay(parentBsed, -1L));
        newDynList.add(firstNoParentVersion);
        childStruct.set("bsed", parentBsed);
    }

    /**
     * 与上级无交集时，生成一条无上级的结构版本
     * @param adminStructServiceHelper
     * @param child
     * @param newDynList
     * @param parentStruct
     * @param childBsed
     * @param childBsled
     */
    public static void treatNoCrossWithParentForAdminStruct(HRBaseServiceHelper adminStructServiceHelper, DynamicObject child,
                                                             List<DynamicObject> newDynList, DynamicObject parentStruct,
                                                            Date childBsed, Date childBsled) {
        // Only adds when nothing has been generated yet, so a child that overlapped an earlier
        // parent version gets no extra parentless slice.
        if(newDynList.size() == 0) {
            DynamicObject childStruct = adminStructServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(parentStruct, childStruct, getIgnoreFieldsSet(true));
            childStruct.set("parentorg", null);
            childStruct.set("structlongnumber", child.getString("structnumber"));
            childStruct.set("bsed", childBsed);
            childStruct.set("bsled", childBsled);
            newDynList.add(childStruct);
        }
    }

    /**
     * Creates one team version per organisation version in the node, sharing its id, boid, dates,
     * enable and parent, so team and organisation histories line up one to one. The team number is
     * the prefix from OrgTeamSynService, then "_" and the organisation number. An empty history
     * list gives no team versions.
     */
    private static void generateChildrenOrgTeamVersionList(HRBaseServiceHelper orgServiceHelper, InitTreeNode childNode) {
        // 按行政组织历史版本生成团队历史版本，编码为前缀加组织编码
        String orgTeamNumberPrefix = OrgTeamSynService.getNumberByPrefixId(1010L);
        for(int i = 0; i < childNode.getHisList().size(); i++) {
            DynamicObject mainDyn = childNode.getHisList().get(i);
            DynamicObject adminOrgTeam = orgServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(mainDyn, adminOrgTeam, getIgnoreFieldsSet(false));
            // 团队id=组织id，组织id 就是历史中的 id
            adminOrgTeam.set("id", mainDyn.getLong("id"));
            adminOrgTeam.set("boid", mainDyn.getLong("boid"));
            adminOrgTeam.set("number", orgTeamNumberPrefix + "_" + mainDyn.getString("number"));
            adminOrgTeam.set("teamtype", 1010L);
            adminOrgTeam.set("orgtype", 1010L);
            adminOrgTeam.set("parent", mainDyn.get("parentorg"));
            adminOrgTeam.set("parent_id", mainDyn.get("parentorg_id"));
            adminOrgTeam.set("otclassify", 1010L);
            adminOrgTeam.set("bsed", mainDyn.getDate("bsed"));
            adminOrgTeam.set("bsled", mainDyn.getDate("bsled"));
            adminOrgTeam.set("enable", mainDyn.getString("enable"));
            adminOrgTeam.set("status", "C");
            adminOrgTeam.set("initstatus", mainDyn.getString("initstatus"));
            adminOrgTeam.set("org", mainDyn.get("org"));
            childNode.getOtHisList().add(adminOrgTeam);
        }
    }

    /**
     * Creates one business-file version per organisation version, with the same dates and a fresh
     * id, linked to the node's BOID.
     */
    private static void generateBusinessVersionList(IdCreator idCreator, HRBaseServiceHelper businessfileServiceHelper, InitTreeNode childNode) {
        // 按行政组织历史版本生成业务档案
        for(int i = 0; i < childNode.getHisList().size(); i++) {
            DynamicObject mainDyn = childNode.getHisList().get(i);
            DynamicObject businessFileObj = businessfileServiceHelper.generateEmptyDynamicObject();
            businessFileObj.set("bsed", mainDyn.get("bsed"));
            businessFileObj.set("bsled", mainDyn.get("bsled"));
            businessFileObj.set("adminorg", childNode.getBoId());
            businessFileObj.set("adminorg_id", childNode.getBoId());
            businessFileObj.set("bussinessfield", 1050L);
            businessFileObj.set("org", mainDyn.get("org"));
            businessFileObj.set("enable", mainDyn.get("enable"));
            businessFileObj.set("status", "C");
            businessFileObj.set("id", idCreator.getId());
            childNode.getBusinessFileHisList().add(businessFileObj);
        }
    }

    /**
     * Splits the child row's range over the parent's versions in start order. Example: parent
     * versions 2020-01-01..2020-12-31 and 2021-01-01..max with child 2020-06-01..max give
     * 2020-06-01..2020-12-31 and 2021-01-01..max. A child starting 2019-01-01 also gets a
     * parentless 2019-01-01..2019-12-31 slice; one ending before every parent version gets a
     * single parentless copy.
     */
    private static void generateChildrenAdminOrgVerionList(IdCreator idCreator, HRBaseServiceHelper serviceHelper, Set<Long> companyFromParentTypeIds, DynamicObject child, InitTreeNode childNode,
                                                           List<DynamicObject> suitableParentHisList, Map<Long, List<DynamicObject>> parentBoIdVsHisList) {
        List<DynamicObject> newDynList = new ArrayList<>();
        suitableParentHisList.sort(Comparator.comparing(o -> o.getDate("bsed")));
        for(int i = 0; i < suitableParentHisList.size(); i++) {
            LOGGER.info("ckftest.generateChildrenAdminOrgVerionList1");
            DynamicObject parentHis = suitableParentHisList.get(i);
            Date parentBsed = parentHis.getDate("bsed");
            Date parentBsled = parentHis.getDate("bsled");
            // 父版本日期无效则跳过处理
            if(HRDateTimeUtils.dayAfter(parentBsed, parentBsled)) {
                continue;
            }
            Date childBsed = child.getDate("bsed");
            Date childBsled = child.getDate("bsled");
            LOGGER.info("ckftest.generateChildrenAdminOrgVerionList2");
            if(childBsled.before(parentBsed)) {
                // 子版本在父版本开始前结束，与上级无交集
                treatNoCrossWithParentForAdmin(serviceHelper, companyFromParentTypeIds, child, newDynList, childBsed, childBsled);
                break;
            }
            if(!childBsed.after(parentBsled)) {
                LOGGER.info("ckftest.generateChildrenAdminOrgVerionList5");
                DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                // Starts from a full copy of the child row, dates included; the steps below
                // overwrite the dates.
                HRDynamicObjectUtils.copy(child, dynamicObject);
                if(newDynList.size() == 0) {
                    // 是第一个版本,处理跨父
                    LOGGER.info("ckftest.generateChildrenAdminOrgVerionList6");
                    if(HRDateTimeUtils.dayAfter(parentBsed, childBsed)) {
                        // 子版本早于父版本开始，拆分出无上级的首版本
                        treatFirstNoParentVersionForAdmin(serviceHelper, companyFromParentTypeIds, child, newDynList, parentBsed, childBsed, dynamicObject);

                    }else {
                        // 子版本开始于父版本内
                        dynamicObject.set("bsed", childBsed);
                    }
                } else {
                    // 不是第一版本直接赋值父的日期
                    dynamicObject.set("bsed", parentBsed);
                }
                // 设置结束日期
                if(HRDateTimeUtils.dayAfter(parentBsled, childBsled)) {
                    dynamicObject.set("bsled", childBsled);
                } else {
                    dynamicObject.set("bsled", parentBsled);
                }
                // Types in the set inherit the parent's belongcompany, other types point to their
                // own BOID.
                dynamicObject.set("belongcompany",
                        companyFromParentTypeIds.contains(child.getLong("adminorgtype.adminorgtypestd.id"))
                                ? child.getDynamicObject("parentorg").get("belongcompany")
                                : Long.valueOf(child.getLong("boid")));
                newDynList.add(dynamicObject);
            }
        }
        LOGGER.info("ckftest.generateChildrenAdminOrgVerionList8");
        for(DynamicObject dyn : newDynList) {
            LOGGER.info("ckftest.generateChildrenAdminOrgVerionList9");
            // All slices share the node's BOID and each takes a new id; a slice whose start lies
            // after its end is dropped.
            dyn.set("boid", childNode.getBoId());
            dyn.set("id", idCreator.getId());
            if(HRDateTimeUtils.dayAfter(dyn.getDate("bsed"), dyn.getDate("bsled"))) {
                continue;
            }
            // 添加到当前节点的历史列表中
            childNode.getHisList().add(dyn);
            // 作为下级组织的上级历史数据
            List<DynamicObject> parentHisList = parentBoIdVsHisList.getOrDefault(childNode.getBoId(), Lists.newArrayListWithExpectedSize(16));
            parentHisList.add(dyn);
            parentBoIdVsHisList.put(childNode.getBoId(), parentHisList);
        }
    }

    /**
     * 子版本早于上级版本开始时的处理逻辑，
     *   1、生成一条无上级的首版本
     *   2、将当前版本的开始日期设为上级版本的开始日期
     * @param serviceHelper
     * @param companyFromParentTypeIds
     * @param child
     * @param newDynList
     * @param parentBsed
     * @param childBsed
     * @param dynamicObject
     */
    public static void treatFirstNoParentVersionForAdmin(HRBaseServiceHelper serviceHelper, Set<Long> companyFromParentTypeIds,
                                                          DynamicObject child, List<DynamicObject> newDynList,
                                                          Date parentBsed, Date childBsed, DynamicObject dynamicObject) {
        // Types that inherit belongcompany from the parent get null here, as this slice has no
        // parent; other types point to the child's BOID.
        DynamicObject firstNoParentVersion = serviceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(child, firstNoParentVersion);
        firstNoParentVersion.set("parentorg", null);
        firstNoParentVersion.set("belongcompany",
                companyFromParentTypeIds.contains(child.getLong("adminorgtype.adminorgtypestd.id"))
                        ? null
                        : Long.valueOf(child.getLong("boid")));
        firstNoParentVersion.set("bsed", childBsed);
        firstNoParentVersion.set("bsled", HRDateTimeUtils.addDay(parentBsed, -1L));
        newDynList.add(firstNoParentVersion);
        dynamicObject.set("bsed", parentBsed);
    }

    /**
     * 与上级无交集时，复制自身生成一条无上级的版本
     * @param serviceHelper
     * @param companyFromParentTypeIds
     * @param child
     * @param newDynList
     * @param childBsed
     * @param childBsled
     */
    public static void treatNoCrossWithParentForAdmin(HRBaseServiceHelper serviceHelper, Set<Long> companyFromParentTypeIds, DynamicObject child,
                                                       List<DynamicObject> newDynList, Date childBsed, Date childBsled) {
        // Only when no version has been generated yet for this child, so an earlier overlap
        // prevents a parentless copy.
        if(newDynList.size() == 0) {
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(child, dynamicObject);
            dynamicObject.set("parentorg", null);
            LOGGER.info("ckftest.generateChildrenAdminOrgVerionList4");
            dynamicObject.set("belongcompany",
                    companyFromParentTypeIds.contains(child.getLong("adminorgtype.adminorgtypestd.id"))
                            ? null
                            : Long.valueOf(child.getLong("boid")));
            // 此时将日期设置为原始版本日期
            dynamicObject.set("bsed", childBsed);
            dynamicObject.set("bsled", childBsled);
            newDynList.add(dynamicObject);
        }
    }

    /**
     * Fields a generated version must not take from its source: business and record date ranges,
     * firstbsed, sourcevid and changebsed, plus multi-language keys when asked. A new set is built
     * on each call, so callers may change it.
     */
    private static Set<String> getIgnoreFieldsSet(boolean ignoreMultiLang) {
        // 不应该复制的属性
        Set<String> ignoreSet = new HashSet<>();
        ignoreSet.add("firstbsed");
        ignoreSet.add("sourcevid");
        ignoreSet.add("bred");
        ignoreSet.add("brled");
        ignoreSet.add("brfd");
        ignoreSet.add("bsed");
        ignoreSet.add("bsled");
        ignoreSet.add("changebsed");
        if(ignoreMultiLang) {
            ignoreSet.addAll(AdminOrgHisDynamicUtils.getInstance().getMultiLanguageIgnoreKey());
        }
        return ignoreSet;
    }

    /**
     * 根据当前行政组织的类型，为对应的集团、公司、部门创建相应的历史数据
     * @param dynamicObject  当前行政组织数据
     * @param groupDynList   集团历史数据列表（建立历史表）
     * @param companyDynList   公司历史数据列表（建立历史表）
     * @param departmentDynList  部门历史数据列表（建立历史表）
     * @param allParentOrgMap 已存在的及当前表单的所有组织
     */
    private static void addGroupCompDepDynByOrgType(DynamicObject dynamicObject, List<DynamicObject> groupDynList, List<DynamicObject> companyDynList, List<DynamicObject> departmentDynList, Map<String, DynamicObject> allParentOrgMap) {
        // The type comes from the type standard id; requireNonNull makes an id unknown to
        // AdminOrgType throw NullPointerException, while known types other than these four change
        // nothing.
        long adminOrgTypeId = dynamicObject.getLong("adminorgtype.adminorgtypestd.id");
        switch (Objects.requireNonNull(AdminOrgType.getById(adminOrgTypeId))) {
            // A group also gets a company record and is its own company.
            case GROUP:
                DynamicObject groupDyn = AdminOrgHisServiceHelper.buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey());
                groupDynList.add(groupDyn);
                DynamicObject companyDyn = AdminOrgHisServiceHelper.buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
                companyDynList.add(companyDyn);
                dynamicObject.set("belongcompany", dynamicObject);
                break;
            case COMPANY:
                DynamicObject company = AdminOrgHisServiceHelper.buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey());
                companyDynList.add(company);
                dynamicObject.set("belongcompany", dynamicObject);
                break;
            case DEPARTMENT:
                DynamicObject departmentDyn = AdminOrgHisServiceHelper.buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey());
                departmentDynList.add(departmentDyn);
                dynamicObject.set("belongdept", dynamicObject);
                // A department is its own department and takes the nearest company or group above
                // it as its company.
                dynamicObject.set("belongcompany", findBelongCompany(allParentOrgMap, dynamicObject));
                break;
            case REGION:
                dynamicObject.set("belongcompany", findBelongCompany(allParentOrgMap, dynamicObject));
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前行政组织的类型，为对应的集团、公司、部门创建相应的历史数据
     * @param dynamicObject  当前行政组织数据
     * @param groupDynList   集团历史数据列表（建立历史表）
     * @param companyDynList   公司历史数据列表（建立历史表）
     * @param departmentDynList  部门历史数据列表（建立历史表）
     * @param allParentOrgMap 已存在的及当前表单的所有组织
     * @param numberToBoIdMap 组织编码到boid的映射（库中不存在的组织为新生成的boid）
     */
    private static void addGroupCompDepDynByOrgType(DynamicObject dynamicObject, List<DynamicObject> groupDynList, List<DynamicObject> companyDynList, List<DynamicObject> departmentDynList, Map<String, DynamicObject> allParentOrgMap, Map<String, Long> numberToBoIdMap) {
        long adminOrgTypeId = dynamicObject.getLong("adminorgtype.adminorgtypestd.id");
        String number = dynamicObject.getString("number");
        // Links use the BOID shared by every version of the number instead of the row object, so
        // all versions point at the same organisation.
        Long boId = numberToBoIdMap.get(number);
        switch (Objects.requireNonNull(AdminOrgType.getById(adminOrgTypeId))) {
            case GROUP:
                DynamicObject groupDyn = buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), boId);
                groupDynList.add(groupDyn);
                DynamicObject companyDyn = buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(),  boId);
                companyDynList.add(companyDyn);
                dynamicObject.set("belongcompany", boId);
                break;
            case COMPANY:
                DynamicObject company = buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), boId);
                companyDynList.add(company);
                dynamicObject.set("belongcompany", boId);
                break;
            case DEPARTMENT:
                DynamicObject departmentDyn = buildNewHisDynamicObject(dynamicObject, AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(), boId);
                departmentDynList.add(departmentDyn);
                dynamicObject.set("belongdept", boId);
                dynamicObject.set("belongcompany", findBelongCompanyBoId(allParentOrgMap, dynamicObject, numberToBoIdMap));
                break;
            case REGION:
                dynamicObject.set("belongcompany", findBelongCompanyBoId(allParentOrgMap, dynamicObject, numberToBoIdMap));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a record of the given history entity from the organisation row with a fresh ORM id,
     * links adminorg to the given BO id, and for the company entity copies the name into
     * companyname.
     */
    private static DynamicObject buildNewHisDynamicObject(DynamicObject dynamicObject, String entityName,
                                                         Long adminOrgId) {
        DynamicObject oldHisInfo = null;
        Long boId = null;
        // 存在旧历史时复用其 boid 和 id
        long id;
        DynamicObject dyn;
        if (oldHisInfo != null) {
            id = oldHisInfo.getLong("id");
            boId = oldHisInfo.getLong("boid");
            dyn = oldHisInfo;
        } else {
            dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
            // 利用ORM创建id
            id = ORM.create().genLongId(entityName);
        }
        HRDynamicObjectUtils.copy(dynamicObject, dyn);
        if (HRStringUtils.equals(entityName, AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey())) {
            dyn.set("companyname", dynamicObject.get("name"));
        }
        dyn.set("adminorg", adminOrgId);
        dyn.set("boid", boId);
        dyn.set("id", id);
        return dyn;
    }

    /**
     * Walks up by parent number through allParentOrgMap until an ancestor of type COMPANY or GROUP
     * is found; returns null when the row has no parent. Each parent number on the way must be in
     * the map. Example: department D under department E under company C returns C.
     */
    public static DynamicObject findBelongCompany(Map<String, DynamicObject> allParentOrgMap, DynamicObject currentOrg) {
        DynamicObject parentOrg = currentOrg.getDynamicObject("parentorg");
        if(Objects.isNull(parentOrg)) {
            return null;
        }
        DynamicObject parent = allParentOrgMap.get(parentOrg.getString("number"));
        long parentOrgTypeStdId = parent.getLong("adminorgtype.adminorgtypestd.id");
        if(parentOrgTypeStdId != AdminOrgType.COMPANY.getId() &&
                parentOrgTypeStdId != AdminOrgType.GROUP.getId()) {
            return findBelongCompany(allParentOrgMap, parent);
        } else {
            return parent;
        }
    }

    /**
     * Returns 0 when there is no parent; a company found with boid 0 is new in this batch, so its
     * BOID comes from numberToBoIdMap.
     */
    public static Long findBelongCompanyBoId(Map<String, DynamicObject> allParentOrgMap, DynamicObject currentOrg, Map<String,Long> numberToBoIdMap) {
        DynamicObject company = findBelongCompany(allParentOrgMap, currentOrg);
        if(Objects.isNull(company)) {
            return 0L;
        }
        Long boId = company.getLong("boid");
        if(boId == 0) {
            return numberToBoIdMap.get(company.getString("number"));
        }
        return boId;
    }

    /**
     * 构造行政组织及集团、公司、部门历史的参数
     * @param dynArrays   当前行政组织数据
     * @param groupDynList   集团历史数据列表
     * @param companyDynList   公司历史数据列表
     * @param departmentDynList  部门历史数据列表
     * @return  历史数据列表对象集合
     */
    public static List<HisVersionParamBo> constructOrgBasicInfoHisParam(
            DynamicObject[] dynArrays,
            List<DynamicObject> groupDynList,
            List<DynamicObject> companyDynList,
            List<DynamicObject> departmentDynList) {

        List<HisVersionParamBo> listHisVersionParamBo = new ArrayList<>(16);
        LOGGER.info(String.format(Locale.ROOT, "kd.hr.haos.business.servicehelper.AdminOrgInitServiceHelper.constructOrgBasicInfoHisParam() dynArrays size = %s", dynArrays.length));
        // The organisation parameter comes first, then group, company and department, each only
        // when its list is non-empty.
        if(dynArrays.length != 0) {
            HisVersionParamBo adminOrgHisVersionParam = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                    dynArrays, AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), false);
            listHisVersionParamBo.add(adminOrgHisVersionParam);
        }
        if (!CollectionUtils.isEmpty(groupDynList)) {
            HisVersionParamBo groupHisVersionParam = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                    groupDynList.toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_GROUP_KEY.getDynKey(), false);
            listHisVersionParamBo.add(groupHisVersionParam);
        }
        if (!CollectionUtils.isEmpty(companyDynList)) {
            HisVersionParamBo companyHisVersionParam = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                    companyDynList.toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_COMPANY_KEY.getDynKey(), false);
            listHisVersionParamBo.add(companyHisVersionParam);
        }
        if (!CollectionUtils.isEmpty(departmentDynList)) {
            HisVersionParamBo departmentHisVersionParam = AdminOrgHisDynamicUtils.getInstance().getHisVersionParam(
                    departmentDynList.toArray(new DynamicObject[0]), AdminOrgHisDynKey.ADMIN_DEPARTMENT_KET.getDynKey(), false);
            listHisVersionParamBo.add(departmentHisVersionParam);
        }
        return listHisVersionParamBo;
    }

    /**
     * 获取组织管理平台的组织数据
     * @param numberSet 组织编码集合
     * @param isValidate 为 false 时只查询视图 01 下的数据
     */
    public static Map<String, DynamicObject> getBaseOrgInfoMap(Set<String> numberSet,boolean isValidate) {
        Map<String, DynamicObject> baseOrgInfoMap = new HashMap<>();
        Map<String,List<DynamicObject>> baseOrgInfoToList = new HashMap<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_adminorg_structure");
        List<QFilter> qFilters = Lists.newArrayListWithCapacity(3);
        QFilter numberFilters = new QFilter("org.number", "in",numberSet);
        qFilters.add(numberFilters);
        // Without validation only view "01" is queried; with validation all views are read, yet
        // the loop below still keeps only view "01" rows, the first one found per organisation
        // number.
        if(!isValidate){
            QFilter viewFilters = new QFilter("view.number", "=","01");
            qFilters.add(viewFilters);
        }
        QFilter freezsFilters = new QFilter("isfreeze", "=",Boolean.FALSE);
        qFilters.add(freezsFilters);
        String selectFields = "id,org,parent,view";
        DynamicObject[] query = serviceHelper.query(selectFields,qFilters.toArray(new QFilter[0]));
        if(query != null && query.length > 0){
            baseOrgInfoToList= Arrays.stream(query).collect(Collectors.groupingBy(dy -> dy.getString("org.number")));
            for(Map.Entry<String,List<DynamicObject>> entry : baseOrgInfoToList.entrySet()){
                for(DynamicObject dy : entry.getValue()){
                    if(HRStringUtils.equals("01",dy.getString("view.number"))){
                        baseOrgInfoMap.put(entry.getKey(),dy);
                        break;
                    }
                }
            }
        }
        return baseOrgInfoMap;
    }

    /**
     * Two steps: find ids of business, non-administrative organisations with the given numbers,
     * then return the numbers that have a non-frozen structure record. If the first step finds
     * nothing, an empty set is returned without the second query.
     */
    public static Set<String> queryBosOrgNumbers(Set<String> numbers) {
        // 组织表中编码
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");
        DynamicObjectCollection numberDynamicObjects = bosOrgHelper.queryOriginalCollection("id",
                new QFilter[]{new QFilter("number", "in", numbers),
                        new QFilter("isbizorg", "=", true),
                        new QFilter("fisadministrative", "=", false),});
        if (CollectionUtils.isEmpty(numberDynamicObjects)) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        Set<Long> orgIds =
                Sets.newHashSetWithExpectedSize(numberDynamicObjects.size());
        numberDynamicObjects.forEach(dy -> orgIds.add(dy.getLong("id")));

        QFilter bosOrgFilter = new QFilter("isfreeze", "=", "0");

        bosOrgFilter.and("org.id", "in", orgIds);
        bosOrgHelper = new HRBaseServiceHelper("bos_org_structure");
        DynamicObjectCollection orgColl = bosOrgHelper.queryOriginalCollection("org.number",
                new QFilter[]{bosOrgFilter});
        return orgColl.stream().map(dy -> dy.getString("org.number")).collect(Collectors.toSet());
    }

    /**
     * 获取组织管理平台的组织id数据
     * @param orgIds 组织管理平台组织id
     */
    public static Set<Long> getBaseOrgInfoMapById(Set<Long> orgIds) {
        // Returns the subset of the given ids that have a non-frozen structure record in view
        // "01".
        Set<Long> baseOrgIds = new HashSet<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_adminorg_structure");
        QFilter idFilters = new QFilter("org.id","in", orgIds);
        QFilter viewFilters = new QFilter("view.number", "=","01");
        QFilter freezsFilters = new QFilter("isfreeze", "=",Boolean.FALSE);
        String selectFields = "id,org,parent";
        DynamicObject[] query = serviceHelper.query(selectFields,new QFilter[]{idFilters,viewFilters,freezsFilters});
        if(query != null && query.length > 0){
            Arrays.stream(query).forEach(dy -> baseOrgIds.add(dy.getLong("org.id")));
        }
        return baseOrgIds;
    }

    /**
     * 获取组织管理平台的组织数据
     * @param nameSet 组织名字集合
     */
    public static Map<String, List<DynamicObject>> getBaseOrgInfoMapByName(Set<String> nameSet) {
        // Names are not unique, so results are grouped per name; a name with no match is absent
        // rather than mapped to an empty list.
        Map<String, List<DynamicObject>> baseOrgInfoMap = new HashMap<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_adminorg_structure");
        QFilter nameFilters = new QFilter("org.name", "in",nameSet);
        QFilter freezsFilters = new QFilter("isfreeze", "=",Boolean.FALSE);
        QFilter viewFilters = new QFilter("view.number", "=","01");
        String selectFields = "id,org,parent,view";
        DynamicObject[] query = serviceHelper.query(selectFields,new QFilter[]{nameFilters,viewFilters,freezsFilters});
        if(query != null && query.length > 0){
            baseOrgInfoMap = Arrays.stream(query).collect(Collectors.groupingBy(dy -> dy.getString("org.name")));
        }
        return baseOrgInfoMap;
    }
}
