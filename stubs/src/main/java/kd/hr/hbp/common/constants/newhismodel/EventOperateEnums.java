/*
 * Stand-in for the HR base platform: the data status a row has before a change, temporary "0" or
 * effecting "1".
 */
package kd.hr.hbp.common.constants.newhismodel;

public enum EventOperateEnums {
    CHANGE_BEFORE_STATUS_TEMP("0"),
    CHANGE_BEFORE_STATUS_EFFECTING("1");

    private final String value;

    EventOperateEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
