/*
 * The history operations on staffing-detail rows.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.List;

import kd.hr.haos.business.service.staff.bean.StaffHisParamBO;

/**
 * Declares five batch operations, each over a list of StaffHisParamBO: temporary save, enable,
 * change, disable and temporary delete.
 */
public interface IOpService {

    void saveTemp(List<StaffHisParamBO> staffDyns);

    void enable(List<StaffHisParamBO> staffDyns);

    void change(List<StaffHisParamBO> boList);

    void disable(List<StaffHisParamBO> staffDyns);

    void deleteTemp(List<StaffHisParamBO> staffDyns);
}
