/*
 * Scheduled task that pages through current, initialised, non-virtual admin org detail records and
 * hands those whose boid already appears in view 01 of bos_adminorg_structure to
 * AdminOrgUnitSyncService.syncOrgChgUnit. The public execute opens a required transaction and
 * delegates to the private execute. Any throwable marks the whole run for rollback and is
 * rethrown, so one failing page fails the task. The page size comes from the haos_odcconfigparam
 * row numbered OrgInitPageSIze.
 */
package kd.hr.haos.business.task;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.haos.business.service.adminorg.AdminOrgUnitSyncService;
import kd.hr.haos.business.util.TimeLogger;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgSyncBosOrgMultiLangTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(AdminOrgSyncBosOrgMultiLangTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The handle is closed by try-with-resources only after the catch block has run, so the
        // rollback mark is set before the transaction ends.
        try (TXHandle required = TX.required()) {
            try {
                logger.info("AdminOrgSyncBosOrgMultiLangTask begin do execute");
                execute(map);
                logger.info("AdminOrgSyncBosOrgMultiLangTask do execute success");
            } catch (Throwable e) {
                required.markRollback();
                logger.error("AdminOrgSyncBosOrgMultiLangTask do execute error", e);
                throw e;
            }
        }

    }

    private void execute(Map<String, Object> map) {
        TimeLogger kdLogger = TimeLogger.create();
        kdLogger.start();
        // The same filters drive both the count and each page load, so the page arithmetic covers
        // exactly the rows that are loaded.
        QFilter[] filters = new QFilter[] { new QFilter("iscurrentversion", "=", "1"),
            new QFilter("initstatus", "=", "2"), new QFilter("isvirtualorg", "=", "0") };
        HRBaseServiceHelper orgDetailServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        int totalCount = orgDetailServiceHelper.count("haos_adminorgdetail", filters);
        // 总的数量为0，表示还未初始化组织数据,直接结束统计总数量
        if (totalCount == 0) {
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask totalCount ====  0");
            return;
        }
        int pageSize = getPageSize();
        kdLogger.check("AdminOrgSyncBosOrgMultiLangTask pageSize ==== " + pageSize);
        // Rounds up so a partial last page is still read; for example, 250 rows with a page size
        // of 100 give 3 pages, the last holding 50 rows.
        int pageCount = (int)Math.ceil((double)totalCount / pageSize);
        kdLogger.check("AdminOrgSyncBosOrgMultiLangTask pageCount === " + pageCount);
        // Each page is loaded ordered by id, using pageIndex and pageSize to pick the slice.
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask pageIndex === " + pageIndex);
            // 通过boId匹配官方Org
            DynamicObject[] dynamicObjects =
                BusinessDataServiceHelper.load("haos_adminorgdetail",
                    "description,adminorgtype,parentorg,name,nameparentorg.id,boid,enable", filters, "id", pageIndex, pageSize);
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask orgDetailServiceHelper.query");

            Set<Long> orgIds = new HashSet<>();
            Stream.of(dynamicObjects).forEach(dynamicObject -> {
                // The in-memory id of each loaded record is overwritten with its boid, so the sync
                // service receives objects whose id is the boid. The boid is also collected for
                // the view lookup.
                dynamicObject.set("id", dynamicObject.getLong("boid"));
                orgIds.add(dynamicObject.getLong("boid"));
            });
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask orgIds size" + orgIds.size());
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask getBaseOrgInfoMapByBoid");
            Set<Long> baseOrgIds = getBaseOrgInfoMapByBoid(orgIds);
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask baseOrgIds size" + baseOrgIds.size());
            // Records whose boid is missing from view 01 are dropped without any log per record;
            // the array passed on can be empty.
            List<DynamicObject> afterFilterOrgs =
                Stream.of(dynamicObjects).filter(dy -> baseOrgIds.contains(dy.getLong("boid"))).collect(Collectors.toList());
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask afterFilterOrgs size" + afterFilterOrgs.size());
            AdminOrgUnitSyncService.getInstance().syncOrgChgUnit(afterFilterOrgs.toArray(new DynamicObject[0]));
            kdLogger.check("AdminOrgSyncBosOrgMultiLangTask AdminOrgUnitSyncService.getInstance().syncOrgChgUnit");
        }
    }

    /**
     * Reads the configured value as text and parses it; a non-numeric value throws
     * NumberFormatException, which reaches the outer catch and rolls back the run.
     */
    private int getPageSize() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_odcconfigparam");
        DynamicObject dynamicObject = serviceHelper.queryOne("value",
            new QFilter[] {new QFilter("number", "=", "OrgInitPageSIze")});
        return Integer.parseInt(dynamicObject.getString("value"));
    }

    /**
     * 通过bos_adminorg_structure表（视图编码01）的org.id筛选出已存在于该视图中的组织id。
     *
     * @param orgIds 待筛选的组织id
     * @return 在bos_adminorg_structure中存在的组织id
     */
    public static Set<Long> getBaseOrgInfoMapByBoid(Set<Long> orgIds) {
        Set<Long> baseOrgIds = new HashSet<>();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_adminorg_structure");
        // The org.id IN filter is combined with view number 01, so an org present only in other
        // views is not returned.
        QFilter id_filter = new QFilter("org.id", "in", orgIds);
        QFilter view_filter = new QFilter("view.number", "=", "01");
        String selectProperties = "id,org,parent";
        DynamicObject[] query = serviceHelper.query(selectProperties, new QFilter[] {id_filter, view_filter});
        // With no matching rows the empty set is returned, and the caller then syncs nothing for
        // that page; the set also collapses repeated org ids.
        if (query != null && query.length > 0) {
            Arrays.stream(query).forEach(dy -> {
                baseOrgIds.add(dy.getLong("org.id"));
            });
        }
        return baseOrgIds;
    }

}
