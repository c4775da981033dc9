/*
 * Holds the string keys shared by the bill trade reports: entity and form names, report column
 * lists, bill category codes, and filter panel field names and option values. BillEndorseHelper
 * reads FILTER_DATE_RANGES, FILTER_BILLTYPEBASE and FILTER_BILL_MEDIUM both as panel keys and as
 * keys of its property mapping, so renaming one changes both lookups. Every member is static, and
 * the class keeps no state beyond these constants.
 */
package kd.tmc.cdm.report.helper;

public class BillTradeConstant {
    // ************************通用常量****************************************
    public static final String ENABLE = "enable";
    //分录标识
    public static final String ENTRY_ENTITY = "entryentity";
    public static final String ID = "id";
    public static final String COMPANY = "company";
    public static final String E_COMPANY = "e_company";
    public static final String E_COMPANY_CODE = "e_companycode";
    /**
     * Entity and form numbers for the bill pool and the trade reports; the constant named
     * BILLTRADE points at cdm_report_billstrade, spelled with an s.
     */
    public static final String CDM_BILL_POOL = "cdm_billpool";
    public static final String CDM_REPORT_BILLTRADE = "cdm_report_billstrade";
    public static final String CDM_REPORT_BILLTRADE_QING = "cdm_report_billtrade_qing";
    public static final String CDM_REPORT_BILLPOOLTRADE = "cdm_report_billpooltrade";

    /**
     * Column keys for receivable bills; the pay and pool lists below reuse enddate and startdate,
     * and the pool list also reuses billenterpool and billoutpool.
     */
    public static final String[] fieldArr_rec_key = {"enddate", "startdate", "recbill", "endorse", "discount", "collect", "pledge", "rlspledge", "billenterpool", "billoutpool"};
    public static final String[] fieldArr_pay_key = {"enddate", "startdate", "billing", "payoff"};
    public static final String[] fieldArr_pool_key = {"enddate", "startdate", "billenterpool", "billoutpool"};


    /**
     * Receivable report columns: after company, bill type and the two currencies, each amount
     * comes as an ori/rep pair, for example oriamountendorse with repamountendorse. The pool pair
     * is named oriamountenterpool, not after the billenterpool key.
     */
    public static final String[] fieldArr_rec = {"companyname", "billtype", "orginalcurrency",
            "reportcurrency", "originalamount", "reportamount", "oriamountenddate", "repamountenddate", "oriamountrecbill",
            "repamountrecbill", "oriamountendorse", "repamountendorse", "oriamountdiscount", "repamountdiscount",
            "oriamountcollect", "repamountcollect", "oriamountpledge", "repamountpledge", "oriamountrlspledge", "repamountrlspledge","oriamountenterpool", "repamountenterpool","oriamountoutpool", "repamountoutpool",
            "reportcurrencyname", "currencyname"};
    /**
     * Payable columns use the same pair layout, with only billing and payoff amounts beside the
     * end-date pair.
     */
    public static final String[] fieldArr_pay = {"companyname","billtype", "orginalcurrency",
            "reportcurrency", "originalamount", "reportamount", "oriamountenddate", "repamountenddate", "oriamountbilling",
            "repamountbilling", "oriamountpayoff", "repamountpayoff", "reportcurrencyname", "currencyname"};
    /**
     * Pool columns add billpoolname before the currency name columns.
     */
    public static final String[] fieldArr_pool = {"companyname","billtype", "orginalcurrency", "reportcurrency",
            "originalamount", "reportamount", "oriamountenddate", "repamountenddate", "oriamountenterpool",
            "repamountenterpool", "oriamountoutpool", "repamountoutpool", "billpoolname", "reportcurrencyname", "currencyname"};

    /**
     * Keys kept for the expired receivable bill report, separate from the trade key lists.
     */
    public static final String[] fieldArr_expired_rec_key = {"ispayinterest_amount","report_ispayinterest"};

    /**
     * Single-letter codes for receivable, payable and pool bills; FILTER_FINANCE and FILTER_BANK_A
     * also use "A", so these values only mean something within their own field.
     */
    public static final String RECEIVE_BILL = "A";
    public static final String PAY_BILL = "B";
    public static final String BILL_POOL = "C";

    // ************************参数类常量***************************************
    public static final String FILTER_BILLTRADEPOOL = "filter_billtradepool";
    public static final String FILTER_COMPANY = "filter_company";
    public static final String FILTER_COMPANY_ID = "filter_company_ID";
    public static final String FILTER_DATATYPE = "filter_datatype";
    //过滤面板 票据类型
    public static final String FILTER_BILLTYPE = "filter_billtype";
    //过滤面板 票据类型基础资料
    public static final String FILTER_BILLTYPEBASE = "filter_billtypebase";
    /**
     * FILTER_CURRENCY and FILTER_CURRENCIES are distinct keys, one singular and one plural, so a
     * caller must pick the one the panel actually uses.
     */
    public static final String FILTER_CURRENCY = "filter_currency";
    public static final String FILTER_QUERYWAY = "filter_queryway";
    public static final String FILTER_STARTDATE = "filter_startdate";
    public static final String FILTER_ENDDATE = "filter_enddate";
    public static final String FILTER_STARTPERIOD = "filter_startperiod";
    public static final String FILTER_ENDPERIOD = "filter_endperiod";
    public static final String FILTER_EXRATETABLE = "filter_exratetable";
    public static final String FILTER_REPORTCURRENCY = "filter_reportcurrency";
    public static final String FILTER_CURRENCYUNIT = "filter_currencyunit";
    public static final String FILTER_QUERY_TYPE = "filter_querytype";
    public static final String FILTER_COMPANY_VIEW = "filter_compview";
    /**
     * org and orgview are the two values grouped under FILTER_QUERY_TYPE, and FILTER_COMPANY_VIEW
     * holds the view field.
     */
    public static final String FILTER_QUERY_TYPE_ORG = "org";
    public static final String FILTER_QUERY_TYPE_ORG_VIEW = "orgview";
    public static final String FILTER_CURRENCIES = "filter_currencies";

    public static final String FILTER_BANK = "filter_bank";
    public static final String FILTER_ACCOUNT_BANK = "filter_accountbank";

    //过滤面板中 时间范围
    public static final String FILTER_DATE_RANGES = "filter_dateranges";
    //过滤面板中 起始时间
    public static final String FILTER_DATE_RANGES_START_DATE = "filter_dateranges_startdate";
    //过滤面板中 结束时间
    public static final String FILTER_DATE_RANGES_END_DATE ="filter_dateranges_enddate";

    //过滤面板 票据介质
    public static final String FILTER_BILL_MEDIUM = "filter_billmedium";

    public static final String FILTER_ISEMPTY = "filter_isempty";

    public static final String FILTER_ACCEPTERTYPE_FI = "filter_acceptertyp_fi";
    public static final String FILTER_ACCEPTERTYPE_BANK = "filter_acceptertyp_bank";
    /**
     * Option values placed with the accepter type keys: "all", plus A/B pairs for the finance and
     * bank groups.
     */
    public static final String FILTER_ALL = "all";
    public static final String FILTER_FINANCE = "A";
    public static final String FILTER_NOT_FINANCE = "B";
    public static final String FILTER_BANK_A = "A";
    public static final String FILTER_NOT_BANK_B = "B";
    public static final String FILTER_ACCEPTER_FI = "filter_accepter_fi";
    public static final String FILTER_ACCEPTER_BANK = "filter_accepter_bank";
    public static final String FILTER_ACCEPTERNAME = "filter_acceptername";
    public static final String FILTER_BILLSTATUS_A = "filter_billstatus_a";
    public static final String FILTER_BILLSTATUS_B = "filter_billstatus_b";

    public static final String FILTER_EXPIREDDATE = "filter_expireddate";
    public static final String FILTER_WARNRANGES="filter_warnranges";
    /**
     * Option values grouped with FILTER_WARNRANGES, running from empty through week, one month and
     * three months to custom.
     */
    public static final String FILTER_EMPTY = "empty";
    public static final String FILTER_WEEK = "week";
    public static final String FILTER_ONEMONTH = "onemonth";
    public static final String FILTER_THREEMONTH = "threemonth";
    public static final String FILTER_CUSTOM = "custom";
    public static final String FILTER_WARNDAYS = "filter_warndays";
    public static final String FILTER_SETTLEMENTTYPE = "filter_settlementtype";
    public static final String FILTER_EXPIREDBILLS = "filter_expiredbills";

    //票号过滤条件
    public static final String FILTER_DRAFTBILLNO="filter_draftbillno";

    //有序分组
    private final static String[] GROUP_FIELD0 = { COMPANY, COMPANY+"." + "name", "draftbilltype", "draftbilltype.name", "currency", "currency.name"};
}
