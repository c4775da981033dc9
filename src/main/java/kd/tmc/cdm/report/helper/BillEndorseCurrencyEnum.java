/*
 * Lists the amount units for the bill endorsement tracking report, from hundred-million down to
 * the original unit. Each constant pairs a key, a power of ten held as a string, and a
 * multi-language label. The private constructor sets all three once, and the getters only read
 * them.
 */
package kd.tmc.cdm.report.helper;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 票据背书跟踪报表 金额单位
 */
public enum BillEndorseCurrencyEnum {

    BILLION("Billion", "100000000", new MultiLangEnumBridge("亿", "BillEndorseCurrencyEnum_1", "tmc-cdm-report")),
    MILLION("Million", "1000000", new MultiLangEnumBridge("百万", "BillEndorseCurrencyEnum_2", "tmc-cdm-report")),
    TENTHOUSAND("TenThousand", "10000", new MultiLangEnumBridge("万", "BillEndorseCurrencyEnum_3", "tmc-cdm-report")),
    THOUSAND("Thousand", "1000", new MultiLangEnumBridge("千", "BillEndorseCurrencyEnum_4", "tmc-cdm-report")),
    ORIGINAL("Original", "1", new MultiLangEnumBridge("原单位", "BillEndorseCurrencyEnum_5", "tmc-cdm-report"));

    private String value;
    /**
     * Kept as a decimal string, for example "10000" for TENTHOUSAND and "1" for ORIGINAL.
     */
    private String radix;
    private MultiLangEnumBridge name;

    private BillEndorseCurrencyEnum(String value, String radix, MultiLangEnumBridge name) {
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
