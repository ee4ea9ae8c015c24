/*
 * Default implementation of the company-change extension point, used when no plugin replaces it.
 * It lets every company group through, so an installation without extensions syncs.
 */
package kd.hr.haos.business.service.ext;

import java.util.Date;
import java.util.Set;

import kd.sdk.odc.haos.ISyncOrgChangeExtendService;

public class SyncOrgChangeExtend implements ISyncOrgChangeExtendService {

    @Override
    public Boolean synOrgChangeToOtherDomain(Set<Long> orgBoIds, Long companyBoId, Date effectDate) {
        return Boolean.TRUE;
    }
}
