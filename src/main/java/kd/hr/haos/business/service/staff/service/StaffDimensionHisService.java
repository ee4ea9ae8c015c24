/*
 * History writes of the staffing detail haos_muldimendetail (多维度明细).
 */
package kd.hr.haos.business.service.staff.service;

public class StaffDimensionHisService extends AbstractStaffHistoryService {

    @Override
    protected String getEntityName() {
        return "haos_muldimendetail";
    }
}
