/*
 * History writes of the staffing detail haos_useorgdetail (使用组织明细).
 */
package kd.hr.haos.business.service.staff.service;

public class StaffUseOrgHisService extends AbstractStaffHistoryService {

    @Override
    protected String getEntityName() {
        return "haos_useorgdetail";
    }
}
