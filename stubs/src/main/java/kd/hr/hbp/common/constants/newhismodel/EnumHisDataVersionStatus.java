/*
 * Stand-in for the HR base platform: the data status of a history version. A version covering
 * today is effecting, "1"; one that ended before today is invalided, "2".
 */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    EFFECTING("1"),
    INVALIDED("2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
