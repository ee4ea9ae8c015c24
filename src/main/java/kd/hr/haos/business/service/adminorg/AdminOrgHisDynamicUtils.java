/*
 * Helpers for the history parameters of admin-org initialization: wraps rows of one entity into a
 * HisVersionParamBo, names the multi-language keys that copies skip, and gives the open end date
 * of a new version. The two thread-locals carry the pre-generated first version ids of a saveNew
 * batch (by row position, and by id); they are set by AdminOrgInitServiceHelper.
 */
package kd.hr.haos.business.service.adminorg;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AdminOrgHisDynamicUtils {

    /** 本批次组织第一版本id，按行位置 */
    public static final ThreadLocal<long[]> FIRST_VERSION_IDS = new ThreadLocal<>();

    /** 本批次组织id与第一版本id的映射 */
    public static final ThreadLocal<Map<Long, Long>> FIRST_VERSION_IDS_MAP = new ThreadLocal<>();

    private static final AdminOrgHisDynamicUtils INSTANCE = new AdminOrgHisDynamicUtils();

    private AdminOrgHisDynamicUtils() {
    }

    public static AdminOrgHisDynamicUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param needProcessAttachment 是否处理附件
     */
    public HisVersionParamBo getHisVersionParam(DynamicObject[] dyns, String entityNumber, boolean needProcessAttachment) {
        HisVersionParamBo paramBo = new HisVersionParamBo();
        paramBo.setEntityNumber(entityNumber);
        paramBo.setHisDyns(dyns);
        paramBo.setNeedProcessAttachment(needProcessAttachment);
        return paramBo;
    }

    /**
     * A new set on each call, so callers may change it.
     */
    public Set<String> getMultiLanguageIgnoreKey() {
        Set<String> keys = new HashSet<>(2);
        keys.add("multilanguagetext");
        return keys;
    }

    public static Date getDefaultBsled() {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
