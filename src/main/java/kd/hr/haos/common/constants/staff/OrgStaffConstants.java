/*
 * Marker for the staffing classes that share the staffing constants; StaffExtEntryHelper
 * implements it. It holds no member yet, since no caller uses one.
 */
package kd.hr.haos.common.constants.staff;

public interface OrgStaffConstants {
}
