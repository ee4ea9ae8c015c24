/*
 * Extension point offered each company group before a company change is sent to the other
 * domains. The first plugin's answer decides: true syncs the group, false skips only this group.
 */
package kd.sdk.odc.haos;

import java.util.Date;
import java.util.Set;

public interface ISyncOrgChangeExtendService {

    /**
     * @param orgBoIds    组织boid集合
     * @param companyBoId 所属公司boid
     * @param effectDate  生效日期
     * @return 是否同步，不可为null
     */
    Boolean synOrgChangeToOtherDomain(Set<Long> orgBoIds, Long companyBoId, Date effectDate);
}
