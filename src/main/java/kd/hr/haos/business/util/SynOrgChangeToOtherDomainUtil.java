/*
 * Pushes changes of an organization's owning company to four downstream business services and
 * records each call's outcome in a sync log entity. synOrgChange reduces the changed organizations
 * to an organization-boid-to-company-boid map, splits it into one group per company, lets an
 * extension plugin veto each group, then calls the services listed in classList in turn. Every
 * call goes through synOrgChangeToOtherDomain, which writes a log row via addSynInfoLog.
 * retryByLog later replays a stored row and updates it in place.
 */
package kd.hr.haos.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.service.ext.SyncOrgChangeExtend;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.odc.haos.ISyncOrgChangeExtendService;

public class SynOrgChangeToOtherDomainUtil {

    private static final Log logger = LogFactory.getLog(SynOrgChangeToOtherDomainUtil.class);
    private static final String HAOS_SYNORGCHANGELOG = "haos_synorgchangelog";
    private static final HRBaseServiceHelper HAOS_SYNORGCHANGELOG_HELPER = new HRBaseServiceHelper(HAOS_SYNORGCHANGELOG);
    private static final String SYNSTATUS = "synstatus";
    private static final String SYNTYPE = "syntype";
    private static final String ERRORINFO = "errorinfo";
    private static final String ADMINORGTEXT = "adminorgtext";
    private static final String COMPANY = "company";
    private static final String EFFECTDATE = "effectdate";
    private static final String CLOUDNUMBER = "cloudnumber";
    private static final String APPNUMBER = "appnumber";
    private static final String SERVICENAME = "servicename";
    private static final String METHODNAME = "methodname";


    /**
     * Uses the same logger category as logger; the two are used interchangeably below.
     */
    private static final Log LOG = LogFactory.getLog(SynOrgChangeToOtherDomainUtil.class);

    /**
     * Descriptors of the target services, each with cloud, app, serviceName and methodName keys
     * read by synOrgChangeToOtherDomain; synOrgChange addresses them by index 0 to 3, so
     * reordering the static block changes which service each numbered step calls.
     */
    private static ArrayList<Map<String, String>> classList = new ArrayList<>();

    static {
        Map<String, String> map = new HashMap<>();
        map.put("cloud", "hr");
        map.put("app", "hspm");
        map.put("serviceName", "IHSPMCompanyChangeService");
        map.put("methodName", "companyChangeSync");
        classList.add(map);

        //考勤业务中心的PersonAttFile实体对象CoreFileID、跨核算组织字段更新
        map = new HashMap<>();
        map.put("cloud", "wtc");
        map.put("app", "wtp");
        map.put("serviceName", "IPersonAttFileService");
        map.put("methodName", "modifyCompanyBoId");
        classList.add(map);


        //薪酬福利云薪酬员工信息表-薪酬核算组织异动 接口 IPersonService中的companyChangeSync
        map = new HashMap<>();
        map.put("cloud", "swc");
        map.put("app", "hsas");
        map.put("serviceName", "IPersonService");
        map.put("methodName", "companyChangeSync");
        classList.add(map);
        //OPMC人力绩效云
        map = new HashMap<>();
        map.put("cloud", "opmc");
        map.put("app", "pmd");
        map.put("serviceName", "IOPMCCompanyChangeService");
        map.put("methodName", "companyChangeSync");
        classList.add(map);

    }

    /**
     * 将组织的所属公司变化同步到其他域
     * @param orgDyList 组织数据
     */
    public static void synOrgChange(List<DynamicObject> orgDyList){
        if(orgDyList == null || orgDyList.size() == 0){
            return;
        }
        DynamicObject firstDynObj = orgDyList.get(0);
        // The effective date is read from the first organization only and applied to every company
        // group.
        Date effectDate = firstDynObj.getDate("bsed");
        Map<Long, Long> orgToCompanyMap = orglistToMap(orgDyList);
        if(orgToCompanyMap != null && orgToCompanyMap.size() > 0) {
            List<Map<Long, Long>> orgGroupList = mapGroupByValue(orgToCompanyMap);
            // 创建组织变化同步的扩展插件代理
            PluginProxy<ISyncOrgChangeExtendService> proxy = PluginProxy.create(new SyncOrgChangeExtend(),
                    ISyncOrgChangeExtendService.class, "kd.sdk.odc.haos.ISyncOrgChangeExtendService", null);

            // Each group holds organization boids that all map to one company boid, as built by
            // mapGroupByValue; groups run one after another with no shared transaction.
            orgGroupList.forEach(orgMap -> {
                Long companyId = getFirstValue(orgMap);
                HashSet<Long> orgBoIdSet = new HashSet<>(orgMap.size());
                for (Long orgBoId : orgMap.keySet()) {
                    orgBoIdSet.add(orgBoId);
                }

                // 调用扩展插件
                List<Boolean> synResult = proxy.callReplaceIfPresent(p -> p.synOrgChangeToOtherDomain(orgBoIdSet, companyId, effectDate));
                // 第一个插件结果为false时,不同步
                if (!synResult.get(0)) {
                    // Returning from the lambda skips only this company group; the remaining
                    // groups are still processed.
                    return;
                }
                // 1.HSPM公司异动同步
                TXHandle txHandle0 = TX.requiresNew();
                // Each service call runs in its own new transaction, so a failure in one step is
                // rolled back and logged without stopping the later steps;
                // synOrgChangeToOtherDomain also catches its own exceptions and records them in
                // the sync log.
                try {
                    synOrgChangeToOtherDomain(classList.get(0),
                            orgBoIdSet, companyId, effectDate);
                    txHandle0.commit();
                } catch (Exception e) {
                    txHandle0.markRollback();

                    LOG.error("IHSPMCompanyChangeService.companyChangeSyn2c()", e);

                } finally {
                    txHandle0.close();
                }
                //2.考勤组织异动调用  考勤业务中心的PersonAttFile实体对象CoreFileID、跨核算组织字段更新
                TXHandle txHandle1 = TX.requiresNew();
                try {
                    synOrgChangeToOtherDomain(classList.get(1),
                            orgBoIdSet, companyId, effectDate);
                    txHandle1.commit();
                } catch (Exception e) {
                    txHandle1.markRollback();

                    LOG.error("IPersonAttFileService.modifyCompanyBoId()", e);

                } finally {
                    txHandle1.close();
                }
                //3.薪酬组织异动调用
                TXHandle txHandle2 = TX.requiresNew();
                try {
                    synOrgChangeToOtherDomain(classList.get(2),
                            orgBoIdSet, companyId, effectDate);
                    txHandle2.commit();
                } catch (Exception e) {
                    txHandle2.markRollback();

                    LOG.error("IPersonService.companyChangeSync()", e);

                } finally {
                    txHandle2.close();
                }
                //4.人力绩效云调用
                TXHandle txHandle3 = TX.requiresNew();
                try {
                    synOrgChangeToOtherDomain(classList.get(3),
                            orgBoIdSet, companyId, effectDate);
                    txHandle3.commit();
                } catch (Exception e) {
                    txHandle3.markRollback();

                    LOG.error("IOPMCCompanyChangeService.companyChangeSync()", e);

                } finally {
                    txHandle3.close();
                }


            });
        }
    }

    /**
     * 组织异动同步到其他域
     * @param classMap 服务信息
     * @param orgSet 组织boid集合
     * @param companyId 公司boid
     * @param effectDate 生效日期
     */
    public  static void synOrgChangeToOtherDomain(Map<String, String> classMap,HashSet<Long> orgSet, Long companyId, Date effectDate) {
        try {
            // The service receives the organization boid set, the company boid and the effective
            // date, in that order, and its result is read as a map; a null result makes the next
            // get throw, which the catch below records as a failure.
            Map<String, Object> flagObj = (Map)DispatchServiceHelper.invokeBizService(classMap.get("cloud"),
                    classMap.get("app"), classMap.get("serviceName"),
                    classMap.get("methodName"),
                    new Object[]{orgSet, companyId, effectDate});

            String errorInfo = "";
            // Success unless isSuccess is present and its string form is exactly "false"; a
            // missing key or a Boolean true counts as success.
            if (flagObj.get("isSuccess") == null || !(flagObj.get("isSuccess").toString()).equals("false")){
                addSynInfoLog(true, classMap, orgSet, companyId, effectDate, errorInfo);
            } else {
                // 记录错误信息
                if(flagObj.get("errorMsg") != null && !flagObj.get("errorMsg").equals("")){
                    errorInfo = (String)flagObj.get("errorMsg");
                }
                addSynInfoLog(false, classMap, orgSet, companyId, effectDate, errorInfo);
            }
        }catch (Exception exp){
            logger.error(exp);
            logger.error("SynOrgChangeToOtherDomain error ,{}",exp.getMessage());
            // The stored error starts with the current trace id so the row can be matched to
            // server logs, followed by the exception message; the whole text is cut to 1000
            // characters, e.g. a 1200-character result keeps only its first 1000.
            String errorInfo = "traceId:" + TraceIdUtil.getCurrentTraceIdString() +";";
            if(exp != null){
                errorInfo += exp.getMessage();
                if(errorInfo.length() > 1000){
                    errorInfo = errorInfo.substring(0,1000);
                }
            }
            addSynInfoLog(false, classMap, orgSet, companyId, effectDate, errorInfo);
        }
    }

    /**
     * Writes one sync log row in a new transaction of its own; any Exception while building or
     * saving it is rolled back and only logged, not rethrown to the sync caller.
     */
    private static void addSynInfoLog(boolean synStatus, Map<String, String> classMap,
                                      HashSet<Long> orgSet, Long companyId, Date effectDate, String errorInfo){
        TXHandle txHandle = TX.requiresNew();
        try {
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(HAOS_SYNORGCHANGELOG);
            DynamicObject dynamicObject = new DynamicObject(mainEntityType);
            dynamicObject.set(SYNTYPE,'1');
            dynamicObject.set(ADMINORGTEXT,setToString(orgSet));
            // The company reference is resolved from its boid to the current-version organization
            // row; if none is found the company field stays unset.
            DynamicObject[] companyDynList = queryOrgInfoByBoId("id,boid,name,number",
                    Collections.singletonList(companyId));
            if (companyDynList.length > 0) {
                dynamicObject.set(COMPANY, companyDynList[0]);
            }
            dynamicObject.set(EFFECTDATE,effectDate);
            dynamicObject.set(ERRORINFO,errorInfo);
            dynamicObject.set(CLOUDNUMBER, classMap.get("cloud"));
            dynamicObject.set(APPNUMBER,classMap.get("app"));
            dynamicObject.set(SERVICENAME,classMap.get("serviceName"));
            dynamicObject.set(METHODNAME,classMap.get("methodName"));
            // synstatus is '1' for success and '2' for failure, the same codes retryByLog writes
            // through updateSynInfoLog.
            if(synStatus){
                dynamicObject.set(SYNSTATUS,'1');
            }
            else {
                dynamicObject.set(SYNSTATUS,'2');
            }
            HAOS_SYNORGCHANGELOG_HELPER.saveOne(dynamicObject);
        }
        catch (Exception e){
            txHandle.markRollback();
            LOG.error("SynOrgChangeToOtherDomainUtil.addSynInfoLog() is Exception.", e);

        }
        finally {
            txHandle.close();
        }
    }

    /**
     * Updates an existing log row in place; success clears the stored error text, failure replaces
     * it.
     */
    private static void updateSynInfoLog(DynamicObject dynamicObject, boolean synStatus, String errorInfo){
        if(synStatus){
            dynamicObject.set(SYNSTATUS,"1");
            dynamicObject.set(ERRORINFO,"");
        }
        else {
            dynamicObject.set(SYNSTATUS,"2");
            dynamicObject.set(ERRORINFO,errorInfo);
        }
        HAOS_SYNORGCHANGELOG_HELPER.saveOne(dynamicObject);
    }

    /**
     * Replays a logged call using the service coordinates, organization list, company and date
     * stored on the row, then updates that row with the new outcome; returns true only when the
     * call reports success under the same isSuccess rule as synOrgChangeToOtherDomain.
     */
    public static boolean retryByLog(DynamicObject dynamicObject){
        boolean synStatus = true;
        String cloudId = (String)dynamicObject.get(CLOUDNUMBER);
        String appId = (String)dynamicObject.get(APPNUMBER);
        String serviceName = (String)dynamicObject.get(SERVICENAME);
        String methodName = (String)dynamicObject.get(METHODNAME);
        Date effectDate = (Date)dynamicObject.get(EFFECTDATE);
        Long companyId = (Long)dynamicObject.get("company.id");
        String orgSetText = (String)dynamicObject.get(ADMINORGTEXT);
        try {
            // An empty adminorgtext makes stringToSet pass null as the organization set.
            Map<String, Object> flagObj = (Map)DispatchServiceHelper.invokeBizService(cloudId,
                    appId, serviceName,
                    methodName,
                    new Object[]{stringToSet(orgSetText), companyId, effectDate});

            String errorInfo = "";
            if (flagObj.get("isSuccess") == null || !(flagObj.get("isSuccess").toString()).equals("false")){
                updateSynInfoLog(dynamicObject, true, errorInfo);
            } else {
                // 记录错误信息
                synStatus = false;
                if(flagObj.get("errorMsg") != null && !flagObj.get("errorMsg").equals("")){
                    errorInfo = (String)flagObj.get("errorMsg");
                }
                updateSynInfoLog(dynamicObject, false, errorInfo);
            }
        }catch (Exception exp){
            synStatus = false;
            logger.error(exp);
            logger.error("SynOrgChangeToOtherDomain error ,{}",exp.getMessage());
            String errorInfo = "traceId:" + TraceIdUtil.getCurrentTraceIdString() +";";
            if(exp != null){
                errorInfo += exp.getMessage();
                if(errorInfo.length() > 1000){
                    errorInfo = errorInfo.substring(0,1000);
                }
            }
            updateSynInfoLog(dynamicObject, false, errorInfo);
        }

        return synStatus;
    }

    /**
     * Loads the single log row with the given id; the in filter with one value acts as an equality
     * match.
     */
    public static DynamicObject querySynOrgChangeLog(Long id){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(HAOS_SYNORGCHANGELOG);
        QFilter qFilter = new QFilter("id","in", id);
        return helper.loadDynamicObject(new QFilter[]{qFilter});
    }


    /**
     * 按boid查询当前版本的组织信息
     * @param selectProperties 查询字段
     * @param adminOrgBoIdList 组织boid集合
     * @return 组织数据
     */
    private static DynamicObject[] queryOrgInfoByBoId(String selectProperties, List<Long> adminOrgBoIdList) {
        // Restricts to rows flagged as the current version whose boid is in the given list.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and("boid", "in", adminOrgBoIdList);
        return serviceHelper.query(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Looks up rows by primary id without a version filter and returns only id and boid, used to
     * translate a company row id into its boid.
     */
    private static DynamicObject[] queryOrgBoIdInfoById(List<Long> adminOrgIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", adminOrgIdList);
        return serviceHelper.query("id, boid", new QFilter[]{qFilter});
    }

    /**
     * Inverse of setToString: "101,102" becomes {101, 102}; an empty string gives null, and any
     * non-numeric part throws NumberFormatException.
     */
    private static HashSet<Long> stringToSet(String param){
        if(param.equals("")){
            return null;
        }
        String[] arrOfStr = param.split(",");
        HashSet<Long> set = new HashSet<Long>(arrOfStr.length);
        for (String s: arrOfStr) {
            set.add(Long.parseLong(s));
        }
        return set;
    }

    /**
     * Joins the ids with commas and removes the trailing comma, e.g. {5, 7} gives "5,7" in HashSet
     * order; an empty set returns "" first, so deleteCharAt is never called on an empty builder.
     */
    private static String setToString(HashSet<Long> param){
        if (param.size() == 0) {
            return "";
        }

        StringBuilder strSB = new StringBuilder();
        for (Long paramInSet : param) {
            strSB.append(String.valueOf(paramInSet)).append(',');
        }
        strSB.deleteCharAt(strSB.length() - 1);
        return strSB.toString();
    }



    /**
     * 组织boid到所属公司boid的映射
     * @param orgDyList 组织数据
     * @return 组织boid与公司boid的映射
     */
    private static Map<Long, Long> orglistToMap(List<DynamicObject> orgDyList) {
        // Holds organization boid to the owning company's row id first; the values are rewritten
        // to company boids after the loop.
        Map<Long, Long> orgToCompanyMap = new HashMap<Long, Long>();
        for (int i = 0; i < orgDyList.size(); i++) {

            DynamicObject orgDynObj = orgDyList.get(i);
            // 所属公司未变化的组织不同步
            if (HRStringUtils.isEmpty(orgDynObj.getString("companychangetype"))
                    || HRStringUtils.equals(orgDynObj.getString("companychangetype"),
                    AdminOrgConstants.CompanyChangeType.NO_CHANGE.code())) {
                continue;
            }

            // Organizations with a missing or zero boid are ignored, for a repeated boid the first
            // row wins, and a row without a non-zero belongcompany.id is left out.
            if (orgDynObj.get("adminorgboid") != null && (long)orgDynObj.get("adminorgboid") != 0L) {
                if (orgToCompanyMap.containsKey(orgDynObj.get("adminorgboid"))) {
                    continue;
                }
                if (orgDynObj.get("belongcompany.id") != null && (long)orgDynObj.get("belongcompany.id") != 0L) {
                    orgToCompanyMap.put((Long)orgDynObj.get("adminorgboid"), (Long)orgDynObj.get("belongcompany.id"));
                }
            }

        }
        if (orgToCompanyMap.size() > 0) {
            List<Long> companyIdList = new ArrayList<Long>(orgToCompanyMap.values());
            // All company ids are translated to boids in one query; a company id with no matching
            // row maps to null after the rewrite.
            DynamicObject[] companyDyns = queryOrgBoIdInfoById(companyIdList);
            Map<Long, Long> companyIdToBoIdMap = Arrays.stream(companyDyns)
                    .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("boid")));
            // put only replaces values of existing keys, so the map is not structurally changed
            // while forEach iterates it.
            orgToCompanyMap.forEach((key, value) -> orgToCompanyMap.put(key, companyIdToBoIdMap.get(value)));
        }

        return orgToCompanyMap;
    }

    /**
     * 按公司相同分组
     * @param param 组织boid与公司boid的映射
     * @return 分组结果
     */
    private static List<Map<Long, Long>> mapGroupByValue(Map<Long, Long> param) {
        // Builds one map per distinct company boid holding the organizations that map to it, e.g.
        // {1→10, 2→10, 3→20} gives [{1→10, 2→10}, {3→20}] in HashSet order; entries with a null
        // key or value are left out of every group.
        Collection<Long> valueSet = param.values();
        // 去重
        Set<Long> set = new HashSet<Long>(param.size());
        Iterator<Long> iterator = valueSet.iterator();

        // 遍历所有 value 并去重
        while (iterator.hasNext()) {
            set.add(iterator.next());
        }
        set.remove(null);

        List<Map<Long, Long>> mapList = new ArrayList<Map<Long, Long>>(param.size());

        for (Long group : set) {
            Map<Long, Long> map = new HashMap<Long, Long>(param.size());
            for (Map.Entry<Long, Long> mapInMap : param.entrySet()) {
                if (mapInMap.getKey() == null || mapInMap.getValue() == null) {
                    continue;
                }
                if (group.equals(mapInMap.getValue())) {
                    map.put(mapInMap.getKey(), mapInMap.getValue());
                }

            }
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * Every value in a group is the same company boid, so the value of any key serves; the list
     * copy only picks one key, and the map must be non-empty.
     */
    private static Long getFirstValue(Map<Long, Long> param) {
        Set<Long> keySet = param.keySet();
        List<Long> firstList = new ArrayList<Long>(keySet);
        Long firstKey = firstList.get(0);
        return param.get(firstKey);
    }
}
