/*
 * Checks what ReportStart.endorse prints for the payable data. The panel's default values join
 * into one AND-ed endorse filter, emptied items add no condition, and date choices give ranges
 * counted from today. Each currency unit prints its value, radix and label.
 */
package kd.tmc.cdm.report;

import static kd.tmc.cdm.report.Reports.load;
import static kd.tmc.cdm.report.Reports.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class BillEndorseHelperTest {

    /**
     * Each call reloads the payable data and keeps only the text between "filter: " and the first
     * line break.
     */
    private static String filter(String... changes) throws Exception {
        load("payable");
        String out = ReportStart.endorse(values("endorse", changes));
        return out.substring("filter: ".length(), out.indexOf('\n'));
    }

    @Test
    void endorseFilterJoinsEachPanelCondition() throws Exception {
        // Every default panel item adds its own condition, in the order shown.
        assertEquals("company in [2] AND drafttype.id in [1] AND bizdate >= 2026-01-01 00:00:00.0 AND bizdate <= 2026-12-31 00:00:00.0"
                + " AND drafttype.billmedium = '2' AND payeetypetext in [other, bos_user, bd_supplier, bd_customer]"
                + " AND beendorsortext in [甲公司, 乙公司]", filter());
    }

    @Test
    void emptyItemsAddNothingAndChoicesPickTheirConditions() throws Exception {
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        // An emptied company leaves 1 = 1 at the head. This month runs from its first day at
        // midnight to its last day at 23:59:59, so a 30-day month ends on day 30.
        assertEquals("1 = 1 AND bizdate >= " + firstOfMonth + " 00:00:00.0 AND bizdate <= " + firstOfMonth.plusMonths(1).minusDays(1) + " 23:59:59.0"
                        + " AND payeetypetext in [bos_org, bd_supplier, bd_customer] AND beendorsortext = '张三'",
                filter("filter_company=", "filter_billtypebase=", "filter_billmedium=", "filter_dateranges=thismonth",
                        "endorseflow=internal", "endorsertype=user", "beendorser=10"));
        // The quarter's first month is (month − 1) / 3 * 3 + 1 in integer arithmetic, so month 5
        // gives (4 / 3) * 3 + 1 = 4.
        LocalDate quarterStart = LocalDate.now().withMonth((LocalDate.now().getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
        assertTrue(filter("filter_dateranges=thisquarter").contains("bizdate >= " + quarterStart + " 00:00:00.0"));
        assertTrue(filter("filter_dateranges=twoyear").contains("bizdate >= " + LocalDate.now().minusYears(2)));
        assertFalse(filter("filter_dateranges=").contains("bizdate"));
        // Setting the endorser type to user alone drops the endorsee text condition, as does an
        // emptied beendorsertext.
        assertFalse(filter("endorsertype=user").contains("beendorsortext"));
        assertFalse(filter("beendorsertext=").contains("beendorsortext"));
    }

    @Test
    void currencyUnitsGiveTheirRadixAndLabel() throws Exception {
        load("payable");
        String out = ReportStart.endorse(values("endorse"));
        // Each unit line must end with a line break, so a check cannot match only the start of a
        // longer line.
        assertTrue(out.contains("endorse unit Billion / 100000000 亿\n"));
        assertTrue(out.contains("endorse unit Original / 1 原单位\n"));
        assertTrue(out.contains("expire unit TenThousand / 10000 万\n"));
    }
}
