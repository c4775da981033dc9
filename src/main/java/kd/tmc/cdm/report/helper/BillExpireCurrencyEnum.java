/*
 * Lists the amount units for the bill expiry tracking report, from hundred-million down to the
 * original unit. Each constant holds a key, a power of ten as a string, and a label built under
 * its own BillExpireCurrencyEnum resource keys. The labels therefore translate apart from the
 * endorsement report's matching units.
 */
package kd.tmc.cdm.report.helper;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 票据到期跟踪报表 金额单位
 */
public enum BillExpireCurrencyEnum {

    BILLION("Billion", "100000000", new MultiLangEnumBridge("亿", "BillExpireCurrencyEnum_1", "tmc-cdm-report")),
    MILLION("Million", "1000000", new MultiLangEnumBridge("百万", "BillExpireCurrencyEnum_2", "tmc-cdm-report")),
    TENTHOUSAND("TenThousand", "10000", new MultiLangEnumBridge("万", "BillExpireCurrencyEnum_3", "tmc-cdm-report")),
    THOUSAND("Thousand", "1000", new MultiLangEnumBridge("千", "BillExpireCurrencyEnum_4", "tmc-cdm-report")),
    ORIGINAL("Original", "1", new MultiLangEnumBridge("原单位", "BillExpireCurrencyEnum_5", "tmc-cdm-report"));

    private String value;
    /**
     * Decimal string for one unit, for example "1000000" for MILLION and "1" for ORIGINAL.
     */
    private String radix;
    private MultiLangEnumBridge name;

    private BillExpireCurrencyEnum(String value, String radix, MultiLangEnumBridge name) {
        this.value = value;
        this.radix = radix;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getRadix() {
        return radix;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

}
