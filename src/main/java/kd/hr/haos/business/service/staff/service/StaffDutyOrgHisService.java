/*
 * History writes of the staffing detail haos_dutyorgdetail (任职组织明细).
 */
package kd.hr.haos.business.service.staff.service;

public class StaffDutyOrgHisService extends AbstractStaffHistoryService {

    @Override
    protected String getEntityName() {
        return "haos_dutyorgdetail";
    }
}
