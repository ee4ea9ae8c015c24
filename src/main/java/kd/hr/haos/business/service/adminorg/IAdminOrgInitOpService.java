/*
 * Initialization of admin orgs with one history version per org.
 */
package kd.hr.haos.business.service.adminorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;

public interface IAdminOrgInitOpService {

    HisResponse<BatchVersionChangeRespData> saveNew(DynamicObject[] dysArrays, Long eventId, Long initbatch);
}
