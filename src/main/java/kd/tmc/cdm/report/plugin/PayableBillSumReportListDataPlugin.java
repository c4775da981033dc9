/*
 * Builds a payable draft bill summary as a DataSet, grouped by draft bill type, currency and an
 * optional sum-type column. Each group gets an opening figure, figures issued in the period, paid
 * off or refunded in the period, and an end figure, each split into bill amount, surety amount
 * (from fbd_suretybill) and net amount. query turns the report parameters into a map and hands it
 * to getPayDataSet. That method first writes the query dates into the map, then builds filters
 * through commonFilter and runs cdm_payablebill queries left-joined to surety bills. It unions
 * those queries, groups and sums them, and then adds report-currency conversion, subtotal rows and
 * a total row. The map is mutable shared state: the dates written at the start are read by every
 * filter builder and by the trade-bill lookups.
 */
package kd.tmc.cdm.report.plugin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.datatype.BigDecimalType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cdm.report.helper.OrgHelper;
import kd.tmc.cdm.report.helper.ReportDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * query is the only public method; every private method here serves getPayDataSet, directly or
 * through the filter builders.
 */
public class PayableBillSumReportListDataPlugin extends AbstractTmcListDataPlugin {

    private static final Log logger = LogFactory.getLog(PayableBillSumReportListDataPlugin.class);

    /**
     * Converts the raw report parameters with the inherited transQueryParam into a key-to-value
     * map (keys such as filter_company and filter_dateranges), and builds the whole report from
     * that map; the second argument is not used.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        Map<String, Object> transQueryParam = transQueryParam(reportQueryParam);
        return getPayDataSet(transQueryParam);
    }

    /**
     * Produces the report in stages. It computes opening rows (tagged into amount and
     * suretyamount), issued rows (amount2 and suretyamount2) and cash rows (amount3, returnamount
     * and suretyamount3). It then sums them per group, derives net and end columns, converts them
     * to the report currency, and appends subtotals and a total.
     */
    private DataSet getPayDataSet(Map<String, Object> transQueryParam) {
        // Must run before the filter builders: it writes filter_querydate_start and
        // filter_querydate_end into the map, and those builders, as well as the bizdate filters
        // below, read exactly those keys.
        setDefaultDateInit(transQueryParam);
        // Opening filter is the common conditions plus issuedate before the start date. The out
        // filter adds issuedate within start..end and status registered or payoffed. The cash
        // filter is only the common conditions and gets narrowed below by trade-bill ids.
        QFilter[] periodBeginQFilter = getPeriodBeginQFilter(transQueryParam);
        QFilter[] periodOutQFilter = getPeriodOutQFilter(transQueryParam);
        QFilter[] periodCashQFilter = getPeriodCashQFilter(transQueryParam);
        // groupby
        String sumType = (String) transQueryParam.get("filter_sumtype");
        // "currency" becomes empty because currency is always a group column already; any other
        // value gets a trailing comma so it can be prefixed to the select lists. For example,
        // "paybilltype" becomes "paybilltype," and a select then starts
        // "paybilltype,draftbilltype.name draftbilltype,...".
        if ("currency".equals(sumType)) {
            sumType = "";
        } else {
            sumType = sumType + ",";
        }
        // Divisor applied to every summed amount at the end. With no currency unit chosen it stays
        // "1"; with "10000", a bill of 50000 shows as 5.
        String calUnits = "1";
        if (!ObjectUtils.isEmpty(transQueryParam.get("filter_currencyunit"))) {
            calUnits = (String) transQueryParam.get("filter_currencyunit");
        }
        // 查询期初，已付款汇票状态，已到期 数据
        String queryType = (String) transQueryParam.get("filter_querytype");
        Set<Long> filterCompanyIdSet;
        // Same company resolution as commonFilter, repeated here because the cdm_drafttradebill
        // loads below filter on company directly and need the id set itself.
        if ("companyquery".equals(queryType)) {
            DynamicObjectCollection filterCompany = (DynamicObjectCollection) transQueryParam.get("filter_company");
            if (null == filterCompany || filterCompany.size() == 0) {
                filterCompany = defaultCompany();
            }
            filterCompanyIdSet = filterCompany.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        } else {
            DynamicObject filterCompany = (DynamicObject) transQueryParam.get("filter_companyview");
            String companyViewNum = filterCompany.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            filterCompanyIdSet = new HashSet<>(allOrgIds);
        }
        Date filterStartDate = (Date) transQueryParam.get("filter_querydate_start");
        Date filterEndDate = (Date) transQueryParam.get("filter_querydate_end");
        // Trade bills are matched on bizdate within the query range; these two filters are shared
        // by the payoff and the refund loads.
        QFilter startDateQFilter = new QFilter("bizdate", ">=", filterStartDate);
        QFilter endDateQFilter = new QFilter("bizdate", "<=", filterEndDate);
        QFilter payOffFilter = new QFilter("tradetype", "=", "payoff");//付款
        payOffFilter.and(new QFilter("billstatus", "=", "C"));//有效
        payOffFilter.and(new QFilter("draftbilltranstatus", "=", "success"));//交易成功的单据
        payOffFilter.and(new QFilter("company", "in", filterCompanyIdSet));
        // Only entrys.draftbill is loaded from each payoff trade; the array is reused twice, first
        // for the opening ids below and later for the paid-in-period ids.
        DynamicObject[] payOffTradeBills = BusinessDataServiceHelper.load("cdm_drafttradebill", "id,entrys.draftbill", new QFilter[]{payOffFilter, startDateQFilter, endDateQFilter});
        Set<Long> payOffBillIds = new HashSet<>(4);
        if (payOffTradeBills.length > 0) {
            for (DynamicObject payOffTradeBill : payOffTradeBills) {

                DynamicObjectCollection dynamicObjects = payOffTradeBill.getDynamicObjectCollection("entrys");
                if (dynamicObjects == null || dynamicObjects.size() == 0) {
                    continue;
                }
                // Keeps only drafts issued before the start date. Such a bill is already payoffed
                // but was paid inside the period, so it still belongs in the opening balance.
                // Example: start 1 March, bill issued 20 Feb and paid 10 March is kept; a bill
                // issued 5 March is not.
                Set<Long> payOffBillId00 = dynamicObjects.stream().filter(entry -> entry.getDynamicObject("draftbill") != null).filter(entry -> entry.getDynamicObject("draftbill").getDate("issuedate").before(filterStartDate)).map(entry -> entry.getDynamicObject("draftbill").getLong("id")).collect(Collectors.toSet());
                payOffBillIds.addAll(payOffBillId00);
            }
        }
        // Opening part one: bills matching the opening filter that are payoffed and appear in the
        // payoff ids just collected. Part two below adds the still-registered ones.
        List<QFilter> periodBeginQFilterPlus00 = Arrays.stream(periodBeginQFilter).collect(Collectors.toList());
        periodBeginQFilterPlus00.add(new QFilter("id", "in", payOffBillIds));
        periodBeginQFilterPlus00.add(new QFilter("draftbillstatus", "=", "payoffed"));

        DataSet payableBillDataSet00;
        // The paybilltype variant also selects guarantee and suretysource, which the case mapping
        // further down needs; the other variant omits them so its union keeps a narrower shape.
        if (sumType.contains("paybilltype")) {
            // The case on source makes apply-sourced bills join on sourcebillid instead of their
            // own id. The zero columns reserve every later measure, so all union branches below
            // line up column by column.
            DataSet payableBillDataSet001 = QueryServiceHelper.queryDataSet("PayData001", "cdm_payablebill",
                    sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,guarantee,currency,amount,0 amount2,0 suretyamount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4",
                    periodBeginQFilterPlus00.toArray(new QFilter[0]), null);
            // Surety bills of both payable debt types are read without company or date
            // restriction; only those whose debtbillid matches a left-side id contribute, through
            // the left join.
            DataSet payableBillDataSet002 = QueryServiceHelper.queryDataSet("PayData002", "fbd_suretybill",
                    "entry.debtbillid debtbillid,amount suretyamount,case when entry.suretysource ='linkgen' then 'linkgen' else '' end as suretysource",
                    new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            // Selectors come from each side's row metadata so every column of both sides is kept;
            // left rows with no surety match still appear, with empty surety columns.
            String[] leftSelector = Arrays.stream(payableBillDataSet001.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet002.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet00 = payableBillDataSet001.leftJoin(payableBillDataSet002).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        } else {
            DataSet payableBillDataSet001 = QueryServiceHelper.queryDataSet("PayData001", "cdm_payablebill",
                    sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,currency,amount,0 amount2,0 suretyamount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4",
                    periodBeginQFilterPlus00.toArray(new QFilter[0]), null);
            DataSet payableBillDataSet002 = QueryServiceHelper.queryDataSet("PayData002", "fbd_suretybill",
                    "entry.debtbillid debtbillid,amount suretyamount",
                    new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet001.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet002.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet00 = payableBillDataSet001.leftJoin(payableBillDataSet002).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        }

        // Opening part two: bills issued before the start date that are still registered, joined
        // to surety bills in the same way as part one.
        List<QFilter> periodBeginQFilterPlus01 = Arrays.stream(periodBeginQFilter).collect(Collectors.toList());
        periodBeginQFilterPlus01.add(new QFilter("draftbillstatus", "=", "registered"));
        DataSet payableBillDataSet01;
        if (sumType.contains("paybilltype")) {
            DataSet payableBillDataSet010 = QueryServiceHelper.queryDataSet("PayData010",
                    "cdm_payablebill", sumType
                            + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,guarantee,currency,amount,0 amount2,0 suretyamount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4",
                    periodBeginQFilterPlus01.toArray(new QFilter[0]), null);
            DataSet payableBillDataSet011 = QueryServiceHelper.queryDataSet("PayData011", "fbd_suretybill",
                    "entry.debtbillid debtbillid,amount suretyamount,case when entry.suretysource ='linkgen' then 'linkgen' else '' end as suretysource",
                    new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet010.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet011.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet01 = payableBillDataSet010.leftJoin(payableBillDataSet011).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        } else {
            DataSet payableBillDataSet010 = QueryServiceHelper.queryDataSet("PayData010", "cdm_payablebill", sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,currency,amount,0 amount2,0 suretyamount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4",
                    periodBeginQFilterPlus01.toArray(new QFilter[0]), null);
            DataSet payableBillDataSet011 = QueryServiceHelper.queryDataSet("PayData011", "fbd_suretybill",
                    "entry.debtbillid debtbillid,amount suretyamount", new QFilter[]{
                            new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet010.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet011.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet01 = payableBillDataSet010.leftJoin(payableBillDataSet011).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        }

        DataSet payableBillDataSet;
        if (sumType.contains("paybilltype")) {
            // First matching branch wins. A guarantee bill with linkgen surety becomes "linkgen"
            // whatever its guarantee value. Otherwise a guarantee value containing "4", then "5",
            // then "2" is used. Credit and other kinds are collapsed to "credit" and "other", and
            // anything else is kept as is. The select also drops id, guarantee and suretysource.
            payableBillDataSet = payableBillDataSet00.union(payableBillDataSet01).select("case " +
                    "when contains(paybilltype, 'guarantee') and suretysource ='linkgen' then 'linkgen'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '4') then '4'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '5') then '5'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '2') then '2'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'other') then 'other' else paybilltype end paybilltype," +
                    "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4");
        } else {
            // Without paybilltype no remapping is needed; the select drops id so the columns match
            // the other branches.
            payableBillDataSet = payableBillDataSet00.union(payableBillDataSet01).select(sumType + "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4");
        }

        // 查询区间内签发数据
        DataSet payableBillDataSet2;
        // Issued-in-period rows: the bill amount goes into amount2 and the joined surety into
        // suretyamount2, with opening and cash columns zero.
        if (sumType.contains("paybilltype")) {
            DataSet payableBillDataSet200 = QueryServiceHelper.queryDataSet("PayData200", "cdm_payablebill",
                    sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,guarantee,currency,0 amount,0 suretyamount,amount amount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4",
                    periodOutQFilter, null);
            DataSet payableBillDataSet201 = QueryServiceHelper.queryDataSet("PayData201", "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount2,case when entry.suretysource ='linkgen' then 'linkgen' else '' end as suretysource", new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet200.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet201.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            DataSet payableBillDataSet202 = payableBillDataSet200.leftJoin(payableBillDataSet201).on("id", "debtbillid")
                    .select(leftSelector, rightSelector).finish();
            payableBillDataSet2 = payableBillDataSet202.select("case " +
                    "when contains(paybilltype, 'guarantee') and suretysource ='linkgen' then 'linkgen'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '4') then '4'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '5') then '5'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '2') then '2'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'other') then 'other' else paybilltype end paybilltype," +
                    "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4");
        } else {
            DataSet payableBillDataSet200 = QueryServiceHelper.queryDataSet("PayData200", "cdm_payablebill",
                    sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,currency,0 amount,0 suretyamount,amount amount2,0 amount3,0 returnamount,0 suretyamount3,0 amount4,0 suretyamount4", periodOutQFilter, null);
            DataSet payableBillDataSet201 = QueryServiceHelper.queryDataSet("PayData201",
                    "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount2", new QFilter[]{
                            new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet200.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet201.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            DataSet payableBillDataSet202 = payableBillDataSet200.leftJoin(payableBillDataSet201).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
            payableBillDataSet2 = payableBillDataSet202.select(sumType + "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4");
        }


        //期间已退回 查交易单里面退款交易类型的单据
        QFilter refundFilter = new QFilter("tradetype", "=", "refund");//退款
        refundFilter.and(new QFilter("billstatus", "=", "C"));//有效
        refundFilter.and(new QFilter("draftbilltranstatus", "=", "success"));//交易成功的单据
        refundFilter.and(new QFilter("company", "in", filterCompanyIdSet));
        // Refund trades are selected with the same bizdate range, company set, valid status and
        // success conditions as the payoff trades.
        DynamicObject[] refundTradeBills = BusinessDataServiceHelper.load("cdm_drafttradebill", "id,entrys.draftbill", new QFilter[]{refundFilter, startDateQFilter, endDateQFilter});
        logger.info("PayableBillSumReportListDataPlugin refundFilter = {},refundTradeBills.length = {}", refundFilter.toString(), refundTradeBills.length);
        Set<Long> refundBillIds = new HashSet<>(4);
        if (refundTradeBills.length > 0) {
            for (DynamicObject refundTradeBill : refundTradeBills) {

                DynamicObjectCollection dynamicObjects = refundTradeBill.getDynamicObjectCollection("entrys");
                if (dynamicObjects == null || dynamicObjects.size() == 0) {
                    continue;
                }
                // Unlike the opening payoff ids, no issuedate check is applied: every draft
                // referenced by a refund trade in the period is counted.
                Set<Long> refundBillId00 = dynamicObjects.stream().filter(entry -> entry.getDynamicObject("draftbill") != null).map(entry -> entry.getDynamicObject("draftbill").getLong("id")).collect(Collectors.toSet());
                refundBillIds.addAll(refundBillId00);
            }
            logger.info("PayableBillSumReportListDataPlugin refundBillIds = {}", refundBillIds);

        }
        // Refund rows use the common conditions plus the refund draft ids.
        List<QFilter> periodCashRefundQFilter = Arrays.stream(periodCashQFilter).collect(Collectors.toList());
        periodCashRefundQFilter.add(new QFilter("id", "in", refundBillIds));
        logger.info("PayableBillSumReportListDataPlugin periodCashRefundQFilter = {}", periodCashRefundQFilter.toString());

        DataSet payableBillDataSet30;
        if (sumType.contains("paybilltype")) {
            // Refund rows put the bill amount into returnamount and, through the join, the surety
            // into suretyamount3, with amount3 zero.
            DataSet payableBillDataSet300 = QueryServiceHelper.queryDataSet("PayData300",
                    "cdm_payablebill", sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,guarantee,currency,0 amount,0 suretyamount,0 amount2,0 suretyamount2,0 amount3,amount returnamount,0 amount4,0 suretyamount4",
                    periodCashRefundQFilter.toArray(new QFilter[0]), null);
            //本期已收回 的保证金需额外处理
            DataSet payableBillDataSet301 = QueryServiceHelper.queryDataSet("PayData301", "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount3,case when entry.suretysource ='linkgen' then 'linkgen' else '' end as suretysource", new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet300.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet301.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet30 = payableBillDataSet300.leftJoin(payableBillDataSet301).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        } else {
            DataSet payableBillDataSet300 = QueryServiceHelper.queryDataSet("PayData300",
                    "cdm_payablebill", sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,currency,0 amount,0 suretyamount,0 amount2,0 suretyamount2,0 amount3,amount returnamount,0 amount4,0 suretyamount4",
                    periodCashRefundQFilter.toArray(new QFilter[0]), null);
            //本期已收回 的保证金需额外处理
            DataSet payableBillDataSet301 = QueryServiceHelper.queryDataSet("PayData301", "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount3", new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet300.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet301.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet30 = payableBillDataSet300.leftJoin(payableBillDataSet301).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        }

        //本期已兑付
        Set<Long> payOffCashBillIds = new HashSet<>(4);
        // Paid-in-period ids reuse the payoff trades loaded earlier, this time taking every
        // referenced draft regardless of issue date.
        if (payOffTradeBills.length > 0) {
            for (DynamicObject payOffTradeBill : payOffTradeBills) {
                DynamicObjectCollection dynamicObjects = payOffTradeBill.getDynamicObjectCollection("entrys");
                if (dynamicObjects == null || dynamicObjects.size() == 0) {
                    continue;
                }
                Set<Long> payOffCashBillId00 = dynamicObjects.stream().filter(entry -> entry.getDynamicObject("draftbill") != null).map(entry -> entry.getDynamicObject("draftbill").getLong("id")).collect(Collectors.toSet());
                payOffCashBillIds.addAll(payOffCashBillId00);
            }
        }
        List<QFilter> periodCashQFilterPlus = Arrays.stream(periodCashQFilter).collect(Collectors.toList());
        periodCashQFilterPlus.add(new QFilter("id", "in", payOffCashBillIds));

        DataSet payableBillDataSet31;
        if (sumType.contains("paybilltype")) {
            // Paid rows put the bill amount into amount3 and the surety into suretyamount3.
            DataSet payableBillDataSet310 = QueryServiceHelper.queryDataSet("PayData310",
                    "cdm_payablebill", sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,guarantee,currency,0 amount,0 suretyamount,0 amount2,0 suretyamount2,amount amount3,0 returnamount,0 amount4,0 suretyamount4",
                    periodCashQFilterPlus.toArray(new QFilter[0]), null);
            DataSet payableBillDataSet311 = QueryServiceHelper.queryDataSet("PayData311", "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount3,case when entry.suretysource ='linkgen' then 'linkgen' else '' end as suretysource", new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet310.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet311.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet31 = payableBillDataSet310.leftJoin(payableBillDataSet311).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        } else {
            DataSet payableBillDataSet310 = QueryServiceHelper.queryDataSet("PayData310", "cdm_payablebill",
                    sumType + "draftbilltype.name draftbilltype,case when source ='apply' then sourcebillid else id end id,currency,0 amount,0 suretyamount,0 amount2,0 suretyamount2,amount amount3,0 returnamount,0 amount4,0 suretyamount4",
                    periodCashQFilterPlus.toArray(new QFilter[0]), null);
            DataSet payableBillDataSet311 = QueryServiceHelper.queryDataSet("PayData311", "fbd_suretybill", "entry.debtbillid debtbillid,amount suretyamount3", new QFilter[]{new QFilter("entry.debttype", "in", Arrays.asList("cdm_payablebill", "cdm_payablebill_ap_manual"))}, null);
            String[] leftSelector = Arrays.stream(payableBillDataSet310.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            String[] rightSelector = Arrays.stream(payableBillDataSet311.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
            payableBillDataSet31 = payableBillDataSet310.leftJoin(payableBillDataSet311).on("id", "debtbillid").select(leftSelector, rightSelector).finish();
        }

        DataSet payableBillDataSet3;
        if (sumType.contains("paybilltype")) {
            // After the union, amount3 becomes amount3 minus returnamount on each row. A paid row
            // keeps its amount because its returnamount is 0, and a refund row of 100 gets amount3
            // -100. The summed amount3 is therefore payoffs net of refunds.
            payableBillDataSet3 = payableBillDataSet30.union(payableBillDataSet31).select("case " +
                    "when contains(paybilltype, 'guarantee') and suretysource ='linkgen' then 'linkgen'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '4') then '4'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '5') then '5'" +
                    "when contains(paybilltype, 'guarantee') and contains(guarantee, '2') then '2'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'credit') then 'credit'" +
                    "when contains(paybilltype, 'other') then 'other' else paybilltype end paybilltype," +
                    "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4")
                    .updateField("amount3", "amount3 - returnamount");
        } else {
            payableBillDataSet3 = payableBillDataSet30.union(payableBillDataSet31).select(sumType + "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3,amount4,suretyamount4")
                    .updateField("amount3", "amount3 - returnamount");
        }

        //合计
        DataSet payableBillDataSetSum = payableBillDataSet.union(payableBillDataSet2).union(payableBillDataSet3)
                .select(sumType + "draftbilltype,currency,amount,suretyamount,amount2,suretyamount2,amount3,returnamount,suretyamount3")
                .addField("amount - suretyamount", "pureamount")
                .addField("amount2 - suretyamount2", "pureamount2")
                .addField("amount3 + returnamount - suretyamount3", "pureamount3")
                .addField("amount + amount2 - amount3 - returnamount", "amount4")
                .addField("suretyamount+suretyamount2-suretyamount3", "suretyamount4")
                .addField("amount4 - suretyamount4", "pureamount4")
                .groupBy(getGroupByArray(new String[]{sumType.replace(",", ""), "draftbilltype", "currency"}))
                .sum("amount / " + calUnits, "amount")
                .sum("suretyamount / " + calUnits, "suretyamount")
                .sum("pureamount / " + calUnits, "pureamount")
                .sum("amount2 / " + calUnits, "amount2")
                .sum("suretyamount2 / " + calUnits, "suretyamount2")
                .sum("pureamount2 / " + calUnits, "pureamount2")
                .sum("amount3 / " + calUnits, "amount3")
                .sum("returnamount / " + calUnits, "returnamount")
                .sum("suretyamount3 / " + calUnits, "suretyamount3")
                .sum("pureamount3 / " + calUnits, "pureamount3")
                .sum("amount4 / " + calUnits, "amount4")
                .sum("suretyamount4 / " + calUnits, "suretyamount4")
                .sum("pureamount4 / " + calUnits, "pureamount4")
                .finish();

        // The sums above dropped the per-branch amount4 and suretyamount4 and recomputed them.
        // pureamount = amount - suretyamount, pureamount2 = amount2 - suretyamount2, pureamount3 =
        // amount3 + returnamount - suretyamount3, and amount4 = amount + amount2 - amount3 -
        // returnamount. A refund row (amount3 -100, returnamount 100) thus adds 0 to amount4. Here
        // detail rows are tagged sumlevel 0.
        DataSet returnDataSet = payableBillDataSetSum.select(sumType + "draftbilltype,currency,0 sumlevel,amount,suretyamount,pureamount," +
                "amount2,suretyamount2,pureamount2,amount3,returnamount,suretyamount3,pureamount3,amount4,suretyamount4,pureamount4").orderBy(new String[]{"draftbilltype", "currency"});

        //构建本位币折算关系,插入本位币
        // 参与汇率折算的字段名集合
        List<String> groupFields;
        // Currency-conversion and subtotal grouping use currency, plus the sum-type column when
        // one is chosen.
        if (StringUtils.isEmpty(sumType)) {
            groupFields = Collections.singletonList("currency");
        } else {
            groupFields = Arrays.asList("currency", sumType.replace(",", ""));
        }
        List<String> sumFields = new ArrayList<>(10);
        Field[] rowMetaFields = returnDataSet.getRowMeta().getFields();

        // key: 源币别 value: 折算之后
        Map<String, String> fieldsMap = new HashMap<>(10);
        // Each BigDecimal column is listed twice in sumFields, as itself and with a "report"
        // prefix, and fieldsMap maps the original to the prefixed name (amount2 to reportamount2)
        // for the exchange-rate step.
        for (Field field : rowMetaFields) {
            if (field.getDataType() instanceof BigDecimalType) {
                sumFields.add(field.getName());
                sumFields.add("report" + field.getName());
                fieldsMap.put(field.getName(), "report" + field.getName());
            }
        }
        // 参与汇率转换的币别列表
        DynamicObjectCollection filterCurrencies;
        // Conversion covers the currencies picked in the filter, or every bd_currency row (id
        // only) when none were picked. The same key also narrows the bill query in commonFilter.
        if (!EmptyUtil.isEmpty(transQueryParam.get("filter_currency"))) {
            filterCurrencies = (DynamicObjectCollection) transQueryParam.get("filter_currency");
        } else {
            filterCurrencies = QueryServiceHelper.query("bd_currency", "id", null);
        }

        // 本位币
        DynamicObject reportCurrency = (DynamicObject) transQueryParam.get("filter_reportcurrency");
        // 汇率表
        DynamicObject rateTable = (DynamicObject) transQueryParam.get("filter_exratetable");
        // 创建汇率转换折算列,追加字段
        DataSet addReportCurrencyDataSet = ReportDataHelper.exchangeRate(returnDataSet, filterCurrencies, reportCurrency, rateTable, fieldsMap);
        // Subtotal rows come from the inherited addSubTotalDataSet over groupFields and every sum
        // field, labelled through draftbilltype. They are then merged with the detail rows and
        // sorted by groupFields.
        DataSet subTotalDataSet = addSubTotalDataSet(addReportCurrencyDataSet, groupFields, sumFields, "draftbilltype");
        DataSet mergeSubTotalDataSet = addReportCurrencyDataSet.union(subTotalDataSet).orderBy(groupFields.toArray(new String[0]));
        // 创建合计字段
        // 追加合计行
        List<String> totalSumFields = sumFields.stream().filter(sumField -> sumField.contains("report")).collect(Collectors.toList());
        DataSet mergeTotalDataSet = addAllTotalDataSet(mergeSubTotalDataSet, totalSumFields, "draftbilltype");
        returnDataSet = mergeSubTotalDataSet.union(mergeTotalDataSet);
        // Every row, detail, subtotal or total, gets the same reportcurrency value, the primary
        // key of filter_reportcurrency as text, so that parameter has to be set.
        return returnDataSet.addField(reportCurrency.getPkValue().toString(), "reportcurrency");
    }

    /**
     * Fallback company list when none is picked: the organisations the current user is authorised
     * for under cdm_report_billstrade and the given permission item id.
     */
    private DynamicObjectCollection defaultCompany() {
        return OrgHelper.getAuthorizedBankOrg(RequestContext.get().getCurrUserId(), "cdm_report_billstrade", "47150e89000000ac");
    }

    /**
     * Each builder calls commonFilter anew, so the three filter arrays never share a list and
     * appending to one does not affect the others.
     */
    private QFilter[] getPeriodBeginQFilter(Map<String, Object> transQueryParam) {
        List<QFilter> commonFilterList = commonFilter(transQueryParam);
        Date startDate = (Date) transQueryParam.get("filter_querydate_start");
        QFilter startDateQFilter = new QFilter("issuedate", "<", startDate);
        commonFilterList.add(startDateQFilter);
        return commonFilterList.toArray(new QFilter[0]);
    }

    /**
     * Issued-in-period filter: both ends of the date range are inclusive, and only registered or
     * payoffed bills count.
     */
    private QFilter[] getPeriodOutQFilter(Map<String, Object> transQueryParam) {
        List<QFilter> commonFilterList = commonFilter(transQueryParam);
        Date filterStartDate = (Date) transQueryParam.get("filter_querydate_start");
        Date filterEndDate = (Date) transQueryParam.get("filter_querydate_end");
        QFilter startDateQFilter = new QFilter("issuedate", ">=", filterStartDate);
        QFilter endDateQFilter = new QFilter("issuedate", "<=", filterEndDate);
        QFilter draftBillStatusQFilter = new QFilter("draftbillstatus", "in", Arrays.asList("registered", "payoffed"));
        commonFilterList.add(startDateQFilter);
        commonFilterList.add(endDateQFilter);
        commonFilterList.add(draftBillStatusQFilter);
        return commonFilterList.toArray(new QFilter[0]);
    }

    /**
     * The cash filter carries no date condition of its own; the period comes from the trade-bill
     * id lists that getPayDataSet appends.
     */
    private QFilter[] getPeriodCashQFilter(Map<String, Object> transQueryParam) {
        List<QFilter> commonFilterList = commonFilter(transQueryParam);
        return commonFilterList.toArray(new QFilter[0]);
    }

    // 公共查询条件
    private List<QFilter> commonFilter(Map<String, Object> transQueryParam) {
        // Conditions shared by every cdm_payablebill query: company, acceptor, draft bill type,
        // currency, medium, transaction status and rptype. Optional filters add nothing when their
        // value is absent or empty.
        List<QFilter> resList = new ArrayList<>(4);

        String queryType = (String) transQueryParam.get("filter_querytype");
        // Company scope is either the picked companies, falling back to defaultCompany when none
        // is picked, or every organisation under the chosen company view.
        if ("companyquery".equals(queryType)) {
            DynamicObjectCollection filterCompany = (DynamicObjectCollection) transQueryParam.get("filter_company");
            if (null == filterCompany || filterCompany.size() == 0) {
                filterCompany = defaultCompany();
            }
            Set<Long> filterCompanyIdSet = filterCompany.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            QFilter companyQFilter = new QFilter("company", "in", filterCompanyIdSet);
            resList.add(companyQFilter);
        } else {
            DynamicObject filterCompany = (DynamicObject) transQueryParam.get("filter_companyview");
            String companyViewNum = filterCompany.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            QFilter companyQFilter = new QFilter("company", "in", allOrgIds);
            resList.add(companyQFilter);
        }
        //承兑人类型
        String acceptorType = (String) transQueryParam.get("filter_acceptortype");
        // Financial-institution acceptors filter by accepterfinorg ids only when some are picked.
        // Any acceptor type other than finorg or nonfinorginfo adds no acceptor condition.
        if ("finorg".equals(acceptorType)) {
            DynamicObjectCollection filterAcceptorOrg = (DynamicObjectCollection) transQueryParam.get("filter_acceptororg");
            if (null != filterAcceptorOrg && filterAcceptorOrg.size() > 0) {
                Set<Long> filterAcceptorOrgIdSet = filterAcceptorOrg.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
                QFilter acceptorQFilter = new QFilter("accepterfinorg", "in", filterAcceptorOrgIdSet);
                resList.add(acceptorQFilter);
            }
        } else if ("nonfinorginfo".equals(acceptorType)) {
            String acceptorText = (String) transQueryParam.get("filter_acceptortext");
            // The acceptor text is split on commas without trimming, so "A,B" matches names "A"
            // and "B", while "A, B" looks for " B" with a leading space.
            Set<String> filterAcceptorTextSet = Arrays.stream(acceptorText.split(",")).collect(Collectors.toSet());
            QFilter acceptorQFilter = new QFilter("acceptername", "in", filterAcceptorTextSet);
            resList.add(acceptorQFilter);
        }
        // 汇票种类
        DynamicObjectCollection filterDraftBillType = (DynamicObjectCollection) transQueryParam.get("filter_draftbilltype");
        if (null != filterDraftBillType && filterDraftBillType.size() > 0) {
            Set<Long> filterDraftBillTypeIdSet = filterDraftBillType.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            QFilter draftBillTypeQFilter = new QFilter("draftbilltype", "in", filterDraftBillTypeIdSet);
            resList.add(draftBillTypeQFilter);
        }
        // 币别
        DynamicObjectCollection filterCurrency = (DynamicObjectCollection) transQueryParam.get("filter_currency");
        // Currency ids narrow the bills here, and the same selection is reused later as the list
        // of currencies to convert.
        if (null != filterCurrency && filterCurrency.size() > 0) {
            Set<Long> filterCurrencyIdSet = filterCurrency.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            QFilter currencyQFilter = new QFilter("currency", "in", filterCurrencyIdSet);
            resList.add(currencyQFilter);
        }
        // 汇票介质
        String draftMedium = (String) transQueryParam.get("filter_draftmedium");
        // A "1 = 1" base filter is ANDed with the medium condition; it is added only for "1" or
        // "2", so any other medium value leaves the medium unrestricted.
        QFilter draftMediumQFilter = new QFilter("1", "=", 1);
        if ("1".equals(draftMedium)) {
            // 纸质
            draftMediumQFilter.and(new QFilter("draftbilltype.billmedium", "=", "1"));
            resList.add(draftMediumQFilter);
        } else if ("2".equals(draftMedium)) {
            // 电子
            draftMediumQFilter.and(new QFilter("draftbilltype.billmedium", "=", "2"));
            resList.add(draftMediumQFilter);
        }
        // Always appended: only successfully transacted bills whose rptype is paybill enter any
        // part of the report.
        QFilter draftBillTranStatusQFilter = new QFilter("draftbilltranstatus", "=", "success");
        QFilter rpTypeQFilter = new QFilter("rptype", "=", "paybill");
        resList.add(draftBillTranStatusQFilter);
        resList.add(rpTypeQFilter);

        return resList;
    }

    /**
     * Drops empty names and duplicates before grouping. With sumType empty the result is
     * draftbilltype and currency; the HashSet does not keep the input order.
     */
    private String[] getGroupByArray(String[] sumArray) {
        Set<String> set = new HashSet<>();
        for (String s : sumArray) {
            if (!StringUtils.isEmpty(s)) {
                set.add(s);
            }
        }
        return set.toArray(new String[0]);
    }

    // 设置开始、截至时间
    private void setDefaultDateInit(Map<String, Object> transQueryParam) {
        // Overwrites both date keys in the map, replacing any user dates, so later readers see the
        // dates derived from the chosen range.
        String filterDateRanges = (String) transQueryParam.get("filter_dateranges");
        transQueryParam.put("filter_querydate_start", explainStartDate(filterDateRanges, transQueryParam));
        transQueryParam.put("filter_querydate_end", explainEndDate(filterDateRanges, transQueryParam));
    }

    // 分析开始时间
    private static Date explainStartDate(String dateStr, Map<String, Object> transQueryParam) {
        // Defaults to now, which also applies to unknown range values. A missing filter_dateranges
        // makes the switch on a null String throw NullPointerException.
        Date startDate = new Date();
        Timestamp currentTime = DateUtils.getCurrentTime();
        switch (dateStr) {
            case "thismonth":
                // 本月
                startDate = DateUtils.getMinMonthDate(new Date());
                break;
            case "thisquarter":
                // 本季度
                startDate = DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate());
                break;
            case "sixmonth":
                // 最近半年
                startDate = DateUtils.getLastMonth(currentTime, 6);
                break;
            case "oneyear":
                // 最近一年
                startDate = DateUtils.getLastYear(currentTime, 1);
                break;
            case "twoyear":
                // 最近两年
                startDate = DateUtils.getLastYear(currentTime, 2);
                break;
            // An empty range or "custom" keeps the user's start date when one was given, and
            // otherwise falls back to now.
            case "":
            case "custom":
                // 自定义
                Object filterStartDate = transQueryParam.get("filter_querydate_start");
                if (!ObjectUtils.isEmpty(filterStartDate)) {
                    startDate = (Date) transQueryParam.get("filter_querydate_start");
                }
                break;
            default:
                break;
        }
        return DateUtils.getDataFormat(startDate, true);
    }

    // 分析截止时间
    private static Date explainEndDate(String dateStr, Map<String, Object> transQueryParam) {
        // Only this month, this quarter and custom set an end date. sixmonth, oneyear and twoyear
        // fall to the default, so those ranges end at the current moment.
        Date endDate = new Date();
        switch (dateStr) {
            case "thismonth":
                // 本月
                endDate = DateUtils.getMaxMonthDate(DateUtils.getCurrentDate());
                break;
            case "thisquarter":
                // 本季度
                endDate = DateUtils.getLastSeasonDate(DateUtils.getCurrentDate());
                break;
            // As with the start date, an empty range or "custom" uses the user's end date when
            // present, and otherwise now.
            case "":
            case "custom":
                // 自定义
                Object filterEndDate = transQueryParam.get("filter_querydate_end");
                if (!ObjectUtils.isEmpty(filterEndDate)) {
                    endDate = (Date) transQueryParam.get("filter_querydate_end");
                }
                break;
            default:
                break;
        }
        return DateUtils.getDataFormat(endDate, true);
    }
}
