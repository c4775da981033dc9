/*
 * Checks the cheque sum report end to end through ReportStart: grouped blank ranges and counts,
 * amounts exchanged to the report currency and scaled by the unit, and the org tree with its total
 * row. It also covers the view plug-ins' F7 filters, tree settings and reactions to value changes,
 * and the base plug-in's defaults and common filter. Several tests change values on a form that is
 * already open and call ReportStart.query again, which shows that the checks run on each query and
 * not only on open. Every stopped query must leave exactly one tip and no rows.
 */
package kd.tmc.cdm.report;

import static kd.tmc.cdm.report.Reports.assertAmount;
import static kd.tmc.cdm.report.Reports.load;
import static kd.tmc.cdm.report.Reports.open;
import static kd.tmc.cdm.report.Reports.row;
import static kd.tmc.cdm.report.Reports.rows;
import static kd.tmc.cdm.report.Reports.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

class BillChequeReportTest {

    @Test
    void queryGivesBlankRangesGroupedSumsExchangeAndOrgTree() throws Throwable {
        ReportStart.OpenedReport opened = open("cheque", "cheque");
        Row b1 = row(opened, "batchno=B1");
        assertEquals("0001-0005", b1.get("billno_start"));
        // The three numbers are the blank, filled and invalid counts of batch B1, joined by
        // spaces.
        assertEquals("3 1 1", b1.get("empty_sum") + " " + b1.get("fill_sum") + " " + b1.get("invalid_sum"));
        assertAmount("2500", b1.get("relateamount_sum"));
        assertEquals("0101", row(opened, "batchno=B2").get("billno_start"));
        assertAmount("7100", row(opened, "batchno=B2").get("report_amount_sum"));
        // the head office sums both companies, and the total the business rows once
        Row head = row(opened, "company=总部");
        assertAmount("9600", head.get("report_amount_sum"));
        // With B1 at 3 1 1, the head office's 4 2 1 leaves 1 1 0 for the other business rows under
        // it.
        assertEquals("4 2 1", head.get("empty_sum") + " " + head.get("fill_sum") + " " + head.get("invalid_sum"));
        assertAmount("9600", row(opened, "company=合计").get("report_amount_sum"));
        // Each company's org row is expected to be followed by its business row, with the total
        // last. The total has no longnumber, so String.valueOf gives "null".
        assertEquals(List.of("01", "01.02", "01.02", "01.03", "01.03", "null"),
                rows(opened).stream().map(r -> String.valueOf(r.get("longnumber"))).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void chequeViewSetsF7FiltersChecksTheCustomRangeAndShowsATree() throws Throwable {
        // Choosing bank 1 makes the account F7 filter add that bank to the org limit.
        ReportStart.OpenedReport opened = open("cheque", "cheque", "filter_bank=1", "filter_accountbank=1");
        assertEquals("org.id in [2, 3] AND bank.id in [1]", opened.view.getControl("filter_accountbank").fireBeforeF7Select().getListFilterParameter().getFilter().toString());
        assertEquals("settlementtype = '1' AND enable = '1'",
                opened.view.getControl("filter_billtypebase").fireBeforeF7Select().getListFilterParameter().getFilter().toString());
        assertTrue(opened.tree.isTreeReportList());
        assertEquals("company", opened.tree.getTreeExpandColId());
        // a later bank change clears the chosen account
        opened.view.getModel().setValue("filter_bank", null);
        assertTrue(((List<?>) opened.view.getModel().getValue("filter_accountbank")).isEmpty());

        // Choosing a preset range clears the start date. A start date set while on a preset
        // survives the switch to custom and is stored as a timestamp.
        opened.view.getModel().setValue("filter_dateranges", "oneyear");
        assertNull(opened.view.getModel().getValue("filter_dateranges_startdate"));
        opened.view.getModel().setValue("filter_dateranges_startdate", "2026-02-01");
        opened.view.getModel().setValue("filter_dateranges", "custom");
        assertEquals("2026-02-01 00:00:00.0", String.valueOf(opened.view.getModel().getValue("filter_dateranges_startdate")));
        // a second query on the same form checks its own dates
        opened.view.getModel().setValue("filter_dateranges_enddate", "2026-01-01");
        assertEquals(List.of("开始日期不能大于结束日期"), ReportStart.query(opened).view.getTips());

        // These two cases show that open checks the range too: an emptied start date gives the
        // empty-range tip, and a start later than the end gives the order tip.
        assertEquals(List.of("自定义日期范围不能为空"), open("cheque", "cheque", "filter_dateranges_startdate=").view.getTips());
        assertEquals(List.of("开始日期不能大于结束日期"), open("cheque", "cheque", "filter_dateranges_startdate=2027-01-01").view.getTips());
    }

    @Test
    void baseViewDefaultsTheOrgLimitsTheCompanyF7AndPassesTheCommonFilter() throws Throwable {
        // The common filter map is serialized to Base64 and passed through the commFilters custom
        // param. Only B2 business rows should survive it.
        Map<String, QFilter> commFilters = new HashMap<>();
        commFilters.put("batch", new QFilter("batchno", "=", "B2"));
        ReportStart.OpenedReport opened = open("cheque", "cheque", "commFilters=" + SerializationUtils.serializeToBase64(commFilters));
        // The default org reads as a bracketed list because open takes it with String.valueOf.
        assertEquals("[分公司A]", opened.defaultOrg);
        assertEquals(1L, ((DynamicObject) opened.view.getModel().getValue("filter_exratetable")).getPkValue());
        // org 1 is authorized but has no cash management init
        assertEquals("id in [2, 3]", opened.view.getControl("filter_company").fireBeforeF7Select().getListFilterParameter().getFilter().toString());
        assertEquals(List.of("B2"), rows(opened).stream().filter(r -> r.get("batchno") != null).map(r -> r.get("batchno")).collect(java.util.stream.Collectors.toList()));
        // a second query on the same form checks its own query type
        opened.view.getModel().setValue("filter_querytype", "orgview");
        assertEquals(List.of("资金管理组织视图不能为空"), ReportStart.query(opened).view.getTips());
        assertNull(opened.rows);
    }

    @Test
    void blankOnlyUnitAndOrgViewShapeTheRows() throws Throwable {
        // This combines blank-only counting, a unit of 10000 and org view 1 in one open.
        ReportStart.OpenedReport opened = open("cheque", "cheque", "filter_isempty=true", "filter_currencyunit=10000",
                "filter_querytype=orgview", "filter_compview=1");
        Row b1 = row(opened, "batchno=B1");
        // With blank-only set, B1 keeps only its 3 blank bills, so its filled and invalid counts
        // and its related amount drop to 0.
        assertEquals("3 0 0", b1.get("empty_sum") + " " + b1.get("fill_sum") + " " + b1.get("invalid_sum"));
        assertAmount("0", b1.get("relateamount_sum"));
        // the view's tree: its root is the head office
        assertEquals("4", String.valueOf(row(opened, "company=总部", "pid=null").get("empty_sum")));

        opened = open("cheque", "cheque", "filter_currencyunit=10000", "filter_isempty=false");
        // Without blank-only, B1's related amount of 2500 divided by the unit of 10000 gives 0.25.
        assertAmount("0.25", row(opened, "batchno=B1").get("relateamount_sum"));
    }

    @Test
    void eachWrongQueryStopsWithItsTip() throws Throwable {
        String[][] cases = {
                {"filter_company=", "资金组织不能为空。"},
                {"filter_querytype=orgview", "资金管理组织视图不能为空"},
                {"filter_exratetable=", "汇率表条件不能为空"},
                {"filter_reportcurrency=", "报告币条件不能为空"},
                {"filter_currencyunit=", "统计单位不能为空"}};
        // Each case opens a fresh form with one value changed and expects exactly that tip and no
        // rows.
        for (String[] wrong : cases) {
            ReportStart.OpenedReport opened = open("cheque", "cheque", wrong[0]);
            assertEquals(List.of(wrong[1]), opened.view.getTips(), wrong[0]);
            assertNull(opened.rows, wrong[0]);
        }
        load("cheque");
        // The extra view rows are inserted after load, and the form is opened straight through
        // ReportStart.open with the cheque values. The expected tip names the view by its number.
        DB.runScript("INSERT INTO bos_org_view VALUES (2, 'FV02', '无根视图'); INSERT INTO bos_org_structure VALUES (9, 2, 2, 1, '01.02');");
        ReportStart.OpenedReport opened = ReportStart.open("cheque", values("cheque", "filter_querytype=orgview", "filter_compview=2"));
        assertEquals(List.of("资金管理组织视图[FV02]配置异常，请检查"), opened.view.getTips());
    }
}
