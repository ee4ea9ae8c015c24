/*
 * Marker interface of the staffing constants; StaffExtEntryHelper implements it.
 */
package kd.hr.haos.common.constants.staff;

public interface OrgStaffConstants {
}
