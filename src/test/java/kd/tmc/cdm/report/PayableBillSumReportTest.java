/*
 * Runs the payable bill summary report over the payable sample data and checks its figures, its
 * form defaults and its filter checks. Each test calls Reports.open, which empties the in-memory
 * database, loads samples/payable.sql, reads samples/payable.properties with the given
 * "field=value" overrides and opens the report through ReportStart. Rows are then found by their
 * column values with Reports.row, and amounts are compared with Reports.assertAmount, which
 * ignores scale. Every test reloads the data, so the tests do not depend on the order they run in.
 */
package kd.tmc.cdm.report;

import static kd.tmc.cdm.report.Reports.assertAmount;
import static kd.tmc.cdm.report.Reports.open;
import static kd.tmc.cdm.report.Reports.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;

class PayableBillSumReportTest {

    @Test
    void queryGivesOpeningIssuedPaidRefundedAndEndFiguresWithSubtotalsAndTotal() throws Throwable {
        // The first argument names the data script and the second names the filter sample; with no
        // overrides, the filters are the sample's own values.
        ReportStart.OpenedReport opened = open("payable", "payable");
        // Currency is matched on its text, so the currency column must print as 1.
        Row bank = row(opened, "draftbilltype=银行承兑汇票", "currency=1");
        // opening: 101 registered and 102 paid in the period; issued: 104; paid 102 less refunded 104
        assertAmount("80000", bank.get("amount"));
        assertAmount("5000", bank.get("suretyamount"));
        // The expected net opening figure is the opening amount less the surety: 80000 − 5000 =
        // 75000.
        assertAmount("75000", bank.get("pureamount"));
        assertAmount("20000", bank.get("amount2"));
        assertAmount("10000", bank.get("amount3"));
        assertAmount("20000", bank.get("returnamount"));
        // The expected pureamount3 is amount3 plus returnamount: 10000 + 20000 = 30000.
        assertAmount("30000", bank.get("pureamount3"));
        // The expected end figures are the opening plus the issued amount less pureamount3: 80000
        // + 20000 − 30000 = 70000, and from the net opening 75000 + 20000 − 30000 = 65000.
        assertAmount("70000", bank.get("amount4"));
        assertAmount("65000", bank.get("pureamount4"));
        // USD at 7.1 into the report currency
        assertAmount("71000", row(opened, "draftbilltype=银行承兑汇票", "currency=2").get("reportamount2"));
        Row subtotal = row(opened, "draftbilltype=小计", "currency=1");
        // The subtotal of 28000 is more than the bank row's 20000, so within currency 1 it also
        // covers other bill types; a sumlevel of 1 marks the row as a subtotal.
        assertAmount("28000", subtotal.get("amount2"));
        assertEquals(1, subtotal.get("sumlevel"));
        Row total = row(opened, "draftbilltype=合计");
        // The expected total of 99000 matches 28000 in currency 1, which is the report currency,
        // plus the 71000 converted from USD.
        assertAmount("99000", total.get("reportamount2"));
        assertAmount("149000", total.get("reportamount4"));
        // The total row is expected to carry only report-currency figures, with its
        // original-currency amount2 left empty.
        assertNull(total.get("amount2"));
        // The value is compared as text, so the check does not depend on whether the column holds
        // a number or a string.
        assertEquals("1", String.valueOf(total.get("reportcurrency")));
    }

    @Test
    void viewDefaultsTheOrgFollowsChangesAndHidesColumns() throws Throwable {
        // The acceptor type is overridden twice, and the later value, nonfinorginfo, is the one
        // that stays.
        ReportStart.OpenedReport opened = open("payable", "payable", "filter_sumtype=company", "filter_acceptortype=finorg",
                "filter_acceptororg=", "filter_acceptortype=nonfinorginfo", "filter_acceptortext=甲公司");
        assertEquals("[分公司A]", opened.defaultOrg);
        // getPkValue reads the record's id, which is expected as the long 1.
        assertEquals(1L, ((DynamicObject) opened.view.getModel().getValue("filter_reportcurrency")).getPkValue());
        assertEquals(1L, ((DynamicObject) opened.view.getModel().getValue("filter_exratetable")).getPkValue());
        // With a non-financial acceptor, the org picker is expected to be hidden and the free-text
        // acceptor field shown.
        assertEquals(Boolean.FALSE, opened.view.getVisible().get("filter_acceptororg"));
        assertEquals(Boolean.TRUE, opened.view.getVisible().get("filter_acceptortext"));
        assertEquals(Boolean.TRUE, opened.view.getVisible().get("filter_querydate"));
        // Joins the keys of the visible columns only, in their order.
        String shown = opened.columns.stream().map(c -> (ReportColumn) c).filter(c -> !c.isHide()).map(ReportColumn::getFieldKey).collect(Collectors.joining(","));
        // Only the part before the first amount column is checked, so the grouping columns must
        // come first. If no such column exists, indexOf gives -1 and substring throws.
        assertEquals("company,draftbilltype,currency", shown.substring(0, shown.indexOf(",amount")));
    }

    @Test
    void payBillTypesAreRemappedAndAmountsDividedByTheUnit() throws Throwable {
        // A unit of 10000 divides every amount, so an expected 5 stands for 50000.
        ReportStart.OpenedReport opened = open("payable", "payable", "filter_sumtype=paybilltype", "filter_currencyunit=10000");
        // 101 is a guarantee bill with a linkgen surety, 103 a guarantee of kind 5
        assertAmount("5", row(opened, "paybilltype=linkgen").get("amount"));
        assertAmount("0.5", row(opened, "paybilltype=linkgen").get("suretyamount"));
        assertAmount("1", row(opened, "paybilltype=5").get("amount2"));
        assertAmount("3", row(opened, "paybilltype=credit", "draftbilltype=银行承兑汇票").get("amount3"));
        assertAmount("-2", row(opened, "paybilltype=other").get("amount3"));
        // This is the same 99000 total as in the first test, divided by the unit: 99000 / 10000 =
        // 9.9.
        assertAmount("9.9", row(opened, "draftbilltype=合计").get("reportamount2"));
    }

    @Test
    void eachWrongQueryStopsWithItsTip() throws Throwable {
        // Each case pairs one override with the only tip expected for it.
        String[][] cases = {
                {"filter_sumtype=", "汇总方式不能为空"},
                {"filter_querytype=", "查询方式不能为空"},
                {"filter_company=", "资金组织不能为空。"},
                {"filter_querytype=companyviewquery", "资金管理组织视图不能为空"},
                {"filter_acceptortype=finorg", "承兑人不能为空"},
                {"filter_acceptortype=nonfinorginfo", "承兑人不能为空"},
                {"filter_exratetable=", "汇率表不能为空。"},
                {"filter_reportcurrency=", "报告币不能为空。"},
                {"filter_querydate_end=", "自定义日期范围不能为空"}};
        for (String[] wrong : cases) {
            // Each case starts from fresh data and the sample values, so the single override is
            // the only wrong field.
            ReportStart.OpenedReport opened = open("payable", "payable", wrong[0]);
            // The override is used as the failure message, so a failing assertion names its case.
            assertEquals(java.util.List.of(wrong[1]), opened.view.getTips(), wrong[0]);
            // A null row set shows that the query did not run after the tip.
            assertNull(opened.rows, wrong[0]);
        }
    }
}
