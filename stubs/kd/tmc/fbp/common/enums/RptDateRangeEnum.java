/* Stand-in of the platform: the date range choices of report filters. */
package kd.tmc.fbp.common.enums;

public enum RptDateRangeEnum {

    CUSTOM("custom");

    private final String value;

    RptDateRangeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
