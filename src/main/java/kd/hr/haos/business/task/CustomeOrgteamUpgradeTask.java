/*
 * One-off upgrade that fills the empty org field on haos_cusadminorgteam rows. For each row it
 * finds the haos_customotstruct entry with the same orgteamhisid and otclassify, follows that
 * entry's structproject to its haos_structure record, and copies that record's org onto the row.
 * Rows are read in id order in batches of TOP using keyset paging on id, matched in memory through
 * a map keyed by keyFormat, and written back with one update per batch. After the loop the fixed
 * job and schedule are disabled so the task does not run again; if upgradeData throws, disabling
 * is skipped.
 */
package kd.hr.haos.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 自定义行政组织扩展属性-所属项目升级服务
 */
public class CustomeOrgteamUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(CustomeOrgteamUpgradeTask.class);
    /**
     * Serves both as the batch size for each query and as the end-of-data test: a batch shorter
     * than this ends the loop.
     */
    private static final int TOP = 500;

    /**
     * 升级主表组织数据，完成后禁用升级作业和调度计划
     * @param requestContext 请求上下文
     * @param map 任务执行时传参
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("CustomeOrgteamUpgradeTask_execute_start");
        upgradeData();
        ScheduleManager scheduleManager =
                (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("4HND=JJ34NQX");
        scheduleManager.disableSchedule("4HNDC=IFT3OT");
        LOGGER.info("CustomeOrgteamUpgradeTask_execute_end");
    }

    /**
     * 根据组织+方案，搜索附表的所属项目，并复写主表的组织字段
     */
    private void upgradeData() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_cusadminorgteam");
        DynamicObject[] dyArray;
        // 上次升级到的最大id，默认值为0
        long minId = 0;
        do {
            // 分批升级，每次最多500条
            dyArray = queryOrgTeamDys(minId);
            if (dyArray == null || dyArray.length <= 0) {
                //返回条数为空，说明已经升级完毕
                break;
            }

            // 根据 orgId、otclassifyId 搜索项目
            List<DynamicObject> updateList = new ArrayList<>(dyArray.length);
            // The lookup map is built once per batch, so each batch costs two queries rather than
            // two per row.
            Map<String, DynamicObject> structProjectMap = getStructProjectOrg(dyArray);
            for (DynamicObject orgDy : dyArray) {
                // The row's own id is the key matched against orgteamhisid in the structure table.
                long orgTeamId = orgDy.getLong("id");
                long otclassify = orgDy.getLong("otclassify.id");
                // 匹配组织
                DynamicObject structProjectOrg = structProjectMap.get(keyFormat(orgTeamId, otclassify));
                // An unmatched row keeps org 0 and is not updated. It is not read again, because
                // minId moves past it.
                if (structProjectOrg != null) {
                    orgDy.set("org", structProjectOrg);
                    updateList.add(orgDy);
                }
            }

            if(!updateList.isEmpty()){
                serviceHelper.update(updateList.toArray(new DynamicObject[0]));
            }
            // A full batch of 500 always triggers one more query; if that query returns nothing,
            // the earlier break ends the loop.
            if (dyArray.length < TOP) {
                //不足一批，说明已没有更多数据
                break;
            }
            //更新主数据的最大id，查找下一批数据
            minId = dyArray[dyArray.length - 1].getLong("id");
        } while (dyArray != null && dyArray.length > 0);
    }

    /**
     * 根据行政组织和组织体系匹配 所属项目
     *
     * @param dyArray otclassify为自定义组织体系，org为行政组织
     * @return < orgid_otclassifyId, 所属项目的组织Dy>
     */
    private static Map<String, DynamicObject> getStructProjectOrg(DynamicObject[] dyArray) {
        // 取出所有组织id、组织体系id
        List<Long> orgIds = new ArrayList<>(dyArray.length);
        List<Long> otclassifyIds = new ArrayList<>(dyArray.length);
        for (DynamicObject orgDY : dyArray) {
            orgIds.add(orgDY.getLong("id"));
            otclassifyIds.add(orgDY.getLong("otclassify.id"));
        }

        // 查询所属项目 orgId、otclassify
        HRBaseServiceHelper structServiceHelper = new HRBaseServiceHelper("haos_customotstruct");
        // The two IN filters are independent, so an orgteamhisid and otclassify pair that comes
        // from no single row can also match. This is harmless because each row later looks up only
        // its exact composite key.
        QFilter orgFiter = new QFilter("orgteamhisid", "in", orgIds);
        QFilter classFiter = new QFilter("otclassify", "in", otclassifyIds);
        DynamicObject[] dys = structServiceHelper.query("orgteamhisid,otclassify,structproject", new QFilter[]{orgFiter, classFiter});
        if (dys != null && dys.length > 0) {
            // ids may repeat when several structure entries point at the same project; the IN
            // filter tolerates repeats.
            List<Long> ids = Arrays.stream(dys).map(val -> val.getLong("structproject.id")).collect(Collectors.toList());

            // 查询所属项目里的org
            HRBaseServiceHelper structProServiceHelper = new HRBaseServiceHelper("haos_structure");
            QFilter idFilter = new QFilter("id", "in", ids);
            DynamicObject[] structProDys = structProServiceHelper.query("org", new QFilter[]{idFilter});
            if (structProDys != null && structProDys.length > 0) {
                Map<Long, DynamicObject> structProToOrgMap = Arrays.stream(structProDys)
                        .filter(val -> val.getDynamicObject("org") != null)
                        .collect(Collectors.toMap(val -> val.getLong("id"), val -> val.getDynamicObject("org")));

                // Entries whose project is missing or has no org are left out, so their rows stay
                // unmatched. When two structure entries share a key, the merge function keeps the
                // first one returned.
                return Arrays.stream(dys).filter(val -> structProToOrgMap.containsKey(val.getLong("structproject.id")))
                        .collect(Collectors.toMap(val -> keyFormat(val.getLong("orgteamhisid"), val.getLong("otclassify.id")),
                        val -> structProToOrgMap.get(val.getLong("structproject.id")),
                        (v1, v2) -> v1));
            }
        }
        // With no structure entries or no project records, an empty map is returned and no row in
        // the batch is updated.
        return new HashMap<>(0);
    }

    /**
     * 格式化key，规则：orgId_otclassify
     *
     * @param orgId 行政组织id
     * @param classId 组织体系id
     */
    private static String keyFormat(Long orgId, Long classId) {
        // For example, orgId 123 and classId 45 give the key "123_45"; the same format is used
        // both when building the map and when looking it up.
        return orgId + "_" + classId;
    }

    private static DynamicObject[] queryOrgTeamDys(long id) {
        // Selecting only org.id = 0 means rows already filled are skipped, so a rerun touches only
        // rows that are still empty.
        QFilter emptyOrgFilter = new QFilter("org.id", "=", 0L);
        QFilter idFilter = new QFilter("id", ">", id);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_cusadminorgteam");
        return serviceHelper.query("org,otclassify",
                new QFilter[] { emptyOrgFilter, idFilter }, "id", TOP);
    }

}
