/*
 * Stand-in for the HR base platform: a constants interface; no constant of it is used.
 */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
