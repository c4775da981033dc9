/*
 * Builds the QFilter for the bill endorsement tracking report from the filter panel's values.
 * initEndorseFilter starts from the company filter. It adds currency, draft type, date range and
 * medium conditions, each only when its builder returns non-null, and then adds the endorsement
 * flow and endorsee conditions. The mapping argument lets a caller point a condition at a
 * different entity property; a null mapping or a missing key keeps the default property. Preset
 * date ranges become concrete bounds through explainStartDate and explainEndDate.
 */
package kd.tmc.cdm.report.helper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 票据背书跟踪报表  过滤面板 过滤条件
 *
 */
public class BillEndorseHelper {

    /**
     * 背书跟踪 初始化过滤条件
     */
    public static QFilter initEndorseFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        //公司
        QFilter qFilter = RptFilterParamHelper.initOrgFilter(filterParam, mapping);

        //币别
        QFilter currencyFilter = RptFilterParamHelper.initCurrencyFilter(filterParam, mapping);
        // A builder returns null when its panel field gives nothing to filter, so these checks
        // skip that part and the chain can stay at the company filter alone.
        if (currencyFilter != null) {
            qFilter = qFilter.and(currencyFilter);
        }

        //票据类型
        QFilter billTypeFilter = initDraftTypeFilter(filterParam, mapping);
        if (billTypeFilter != null) {
            qFilter = qFilter.and(billTypeFilter);
        }

        //背书时间
        QFilter dateRangeFilter = initDateRange(filterParam, mapping);
        if (dateRangeFilter != null) {
            qFilter = qFilter.and(dateRangeFilter);
        }

        //票据介质
        QFilter billMediumFilter = draftMediumFilter(filterParam, mapping);
        if (billMediumFilter != null) {
            qFilter = qFilter.and(billMediumFilter);
        }

        // endorseflow decides which payee types count; any other value, null included, adds no
        // payee type condition.
        String endorseFlow = (String) filterParam.get("endorseflow");
        //1.内部转让
        if ("internal".equals(endorseFlow)) {
            // bd_supplier and bd_customer appear in both the internal and external lists, so rows
            // with those payee types pass either choice.
            qFilter.and(new QFilter("payeetypetext", "in", new String[]{"bos_org", "bd_supplier", "bd_customer"}));
        }
        //2.外部转让
        if ("external".equals(endorseFlow)) {
            qFilter.and(new QFilter("payeetypetext", "in", new String[]{"other", "bos_user", "bd_supplier", "bd_customer"}));
        }
        //背书人
        String endorserType = (String)filterParam.get("endorsertype");
        // With endorsertype "others", the endorsee comes as free text in a comma-separated list,
        // so "A,B" becomes an in-condition on A and B; empty text adds no endorsee condition.
        if (StringUtils.isNotEmpty(endorserType) && "others".equals(endorserType) && StringUtils.isNotEmpty((String) filterParam.get("beendorsertext"))) {
            String beEndorserTexts = (String)filterParam.get("beendorsertext");
            String[] beEndorserText = beEndorserTexts.split(",");
            qFilter.and(new QFilter("beendorsortext", "in", beEndorserText));
        }
        // Any other non-empty endorsertype reads the endorsee as a selected record and matches its
        // name exactly; with no record picked it adds no endorsee condition.
        if (StringUtils.isNotEmpty(endorserType) && !"others".equals(endorserType) && filterParam.get("beendorser") != null) {
            DynamicObject beEndorser = (DynamicObject) filterParam.get("beendorser");
            String text = beEndorser.getString("name");
            qFilter.and(new QFilter("beendorsortext", "=", text));
        }
        return qFilter;
    }

    /**
     * 初始化 过滤面板的日期范围过滤条件
     */
    static QFilter initDateRange(Map<String, Object> filterParam, Map<String, String> mapping) {
        // Defaults to bizdate unless the mapping names another property under the same
        // filter_dateranges key that is used to read the panel value.
        String property = "bizdate";
        if (mapping != null && mapping.containsKey(BillTradeConstant.FILTER_DATE_RANGES)) {
            property = mapping.get(BillTradeConstant.FILTER_DATE_RANGES);
        }
        QFilter filter = null;
        String dateRange = (String) filterParam.get(BillTradeConstant.FILTER_DATE_RANGES);
        if (!EmptyUtil.isEmpty(dateRange)) {
            // custom takes the panel's own start and end dates, and every other range is turned
            // into dates here; both bounds are inclusive.
            if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
                filter = new QFilter(property, ">=", filterParam.get(BillTradeConstant.FILTER_DATE_RANGES_START_DATE)).and(new QFilter(property, "<=", filterParam.get(BillTradeConstant.FILTER_DATE_RANGES_END_DATE)));
            } else {
                filter = new QFilter(property, ">=", explainStartDate(dateRange)).and(new QFilter(property, "<=", explainEndDate(dateRange)));
            }
        }
        return filter;
    }

    /**
     * 根据时间范围 获得开始日期
     */
    private static Date explainStartDate(String dateStr) {
        Date startDate = null;
        // sixmonth, oneyear and twoyear pass the current timestamp to DateUtils with 6, 1 or 2;
        // keys not listed leave the start null.
        Timestamp currentTime = DateUtils.getCurrentTime();
        switch (dateStr) {
            // 本月
            case "thismonth":
                startDate = DateUtils.getMinMonthDate(new Date());
                break;
            // 本季度
            case "thisquarter":
                startDate = DateUtils.getFirstSeasonDate(DateUtils.getCurrentDate());
                break;
            // 近六个月
            case "sixmonth":
                startDate = DateUtils.getLastMonth(currentTime, 6);
                break;
            // 近一年
            case "oneyear":
                startDate = DateUtils.getLastYear(currentTime, 1);
                break;
            // 近两年
            case "twoyear":
                startDate = DateUtils.getLastYear(currentTime, 2);
                break;
            default:
                break;
        }
        return startDate;
    }


    /**
     * 根据时间范围 获得结束日期
     */
    private static Date explainEndDate(String dateStr) {
        // Defaults to now, so rolling ranges end at the current moment; only thismonth and
        // thisquarter move the end to the period's last date.
        Date endDate = new Date();
        switch (dateStr) {
            // 本月
            case "thismonth":
                endDate = DateUtils.getMaxMonthDate(DateUtils.getCurrentDate());
                break;
            // 本季度
            case "thisquarter":
                endDate = DateUtils.getLastSeasonDate(DateUtils.getCurrentDate());
                break;
            default:
                break;
        }
        return endDate;
    }

    /**
     * 过滤面板的 票据类型过滤条件
     */
    public static QFilter initDraftTypeFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        // The panel value is read under filter_billtypebase, which is also the mapping key, and by
        // default it is compared against the draft type id.
        String property = "drafttype.id";
        if (mapping != null && mapping.containsKey(BillTradeConstant.FILTER_BILLTYPEBASE)) {
            property = mapping.get(BillTradeConstant.FILTER_BILLTYPEBASE);
        }
        return RptFilterParamHelper.f7MultiSelectFilter(filterParam, BillTradeConstant.FILTER_BILLTYPEBASE, property);
    }

    /**
     * 过滤面板的 票据介质过滤条件
     */
    public static QFilter draftMediumFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        // Single-value select on the draft type's billmedium property unless the mapping overrides
        // it.
        String property = "drafttype.billmedium";
        if (mapping != null && mapping.containsKey(BillTradeConstant.FILTER_BILL_MEDIUM)) {
            property = mapping.get(BillTradeConstant.FILTER_BILL_MEDIUM);
        }
        return RptFilterParamHelper.selectFilter(filterParam, BillTradeConstant.FILTER_BILL_MEDIUM, property);
    }


}
