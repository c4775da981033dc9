/*
 * Builds the dataset for a cheque book detail report. Cheque rows are read with the report
 * filters, and each batch is joined with the range of its blank cheque numbers. The rows are then
 * grouped and summed, their amounts are converted into the report currency, and for
 * organization-based query types the result is rolled up along an organization tree. The static
 * maps tell the shared helpers which filter applies to purchdate and which columns carry the
 * organization name and id for the tree.
 */
package kd.tmc.cdm.report.plugin.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cdm.report.helper.ReportDataHelper;
import kd.tmc.cdm.report.helper.RptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * @description：明细帐/支票簿 业务数据加载插件
 */

public class BillChequeDataListPlugin extends AbstractTmcListDataPlugin {

	// 按资金组织（树形）
	private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap<>(3);

	/**
	 * Maps the date-range filter key to the purchdate column when RptFilterParamHelper.initFilter
	 * builds the filter.
	 */
	private static final Map<String, String> PROPERTY_MAPPING_MAP = new HashMap<>(1);

	/**
	 * Each of empty, fill and invalid is 1 for a row whose chequestatus is '0', '2' or '3'
	 * respectively, and 0 otherwise, so summing them counts cheques per status; any other status
	 * adds to none of the three.
	 */
	public static final String SELECT = "id,org.name as company,org.id as companyid ,batchno,billno,chequestatus,"
			+ "purchdate,billtype.name as billtype,bank.name as bank,accountbank.bankaccountnumber as bankaccountnumber,currency,"
			+ "relateamount,amount,(case when chequestatus = '0' then 1 else  0 end) as empty,"
			+ "(case when chequestatus = '2' then 1 else  0 end) as fill,(case when chequestatus = '3' then 1 else  0 end) as invalid";

	static {
		// The tree helpers read company as the node name column orgname and companyid as the node
		// id column rowid.
		V_TREE_BASE_COMPANY_MAP.put("company", "orgname"); // 父节点名称
		V_TREE_BASE_COMPANY_MAP.put("companyid", "rowid"); // 父节点id

		PROPERTY_MAPPING_MAP.put("filter_dateranges", "purchdate");
	}

	@Override
	public DataSet query(ReportQueryParam param, Object ext) throws Throwable {
		Map<String, QFilter> commFilter = param.getFilter().getCommFilter();
		Map<String, Object> paramMap = ReportDataHelper.transQueryParam(param);
		QFilter filter = RptFilterParamHelper.initFilter(paramMap, PROPERTY_MAPPING_MAP);

		// The unboxing expects filter_isempty to always be present as a Boolean. When it is true
		// only status '0' rows are queried, so fill_sum and invalid_sum come out as zero.
		boolean isEmpty = (Boolean) paramMap.get("filter_isempty");
		if (isEmpty) { // 只显示空白
			filter.and(new QFilter("chequestatus", "=", "0"));
		}
		List<QFilter> filters = new ArrayList<>(commFilter.size());
		for (Map.Entry<String, QFilter> entry : commFilter.entrySet()) {
			filters.add(entry.getValue());
		}
		filters.add(filter);
		DataSet dataSet = QueryServiceHelper.queryDataSet("cdm_cheque_book", "cdm_cheque_book", SELECT, filters.toArray(new QFilter[0]),null);


		// 获取空白的票据号范围（batchno,billno_start）
		DataSet emptyDataSet = dataSet.copy();
		// Works on a copy so that the main dataset can still be joined afterwards; only blank rows
		// feed the number range.
		emptyDataSet = emptyDataSet.filter("chequestatus = '0'").select("id,batchno as batchno1,billno");
		GroupbyDataSet groupby = emptyDataSet.groupBy(new String[]{"batchno1"}); // 根据批次号分组
		groupby.minP("id", "billno", "billno_min"); // 最小billno的id，billno展示
		groupby.maxP("id", "billno", "billno_max"); // 最大billno的id，billno展示
		// billno_start becomes a single number when billno_min equals billno_max, otherwise
		// min-max; for example, 0003 and 0007 give 0003-0007.
		emptyDataSet = groupby.finish();
		// 根据最大billno、最小billno拼接
		emptyDataSet = emptyDataSet.addField("case when billno_min = billno_max then billno_min else concat(billno_min,'-',billno_max) end", "billno_start");

		String[] leftSelector = Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
		String[] rightSelector = Arrays.stream(emptyDataSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
		// The left join keeps batches that have no blank cheques, whose billno_start is then null;
		// the selectors keep every column of both sides, batchno1 included.
		dataSet = dataSet.leftJoin(emptyDataSet).on("batchno", "batchno1").select(leftSelector, rightSelector).finish();

		// calUnits is spliced into the sum expression as a divisor: a unit of 10000 turns a
		// relateamount of 250000 into 25, and without a unit the amount is divided by 1.
		String calUnits = "1";
		if (!EmptyUtil.isEmpty(paramMap.get("filter_currencyunit"))) {
			calUnits =  (String) paramMap.get("filter_currencyunit");
		}

		dataSet = getSumDataSet(dataSet, calUnits);
		DynamicObjectCollection filterCurrencies;
		if (!EmptyUtil.isEmpty(paramMap.get("filter_currencies"))) {
			filterCurrencies = (DynamicObjectCollection) paramMap.get("filter_currencies");
		} else {
			// With no currency chosen, every bd_currency id is passed to the rate conversion.
			filterCurrencies = QueryServiceHelper.query("bd_currency", "id", null);
		}

		DynamicObject reportCurrency = (DynamicObject) paramMap.get("filter_reportcurrency");
		dataSet = ReportDataHelper.exchangeRate(dataSet, filterCurrencies, reportCurrency,(DynamicObject) paramMap.get("filter_exratetable"));
		// Needs the excval column from the exchange-rate step at this point; the converted total
		// sits beside relateamount_sum.
		dataSet = dataSet.addField("relateamount_sum * excval", "report_amount_sum");

		// Only the org and orgview query types produce a tree, ordered by longnumber and then by
		// newest purchdate; other types return the flat grouped rows.
		if ("org".equals(paramMap.get("filter_querytype"))) {
			List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "cdm", "cdm_report_cheque_sum", "47150e89000000ac");
			dataSet = getTreeDataSet(dataSet,null, orgIdList);
			dataSet = dataSet.orderBy(new String[]{"longnumber","purchdate desc"});
		} else if ("orgview".equals(paramMap.get("filter_querytype"))) {
			Long companyViewId = (Long) paramMap.get("companyviewnum");
			dataSet = getTreeDataSet(dataSet, companyViewId,null);
			dataSet = dataSet.orderBy(new String[]{"longnumber","purchdate desc"});
		}
		// The report currency id is added as a constant column, so filter_reportcurrency must be
		// set or this call fails.
		return dataSet.addField(String.valueOf(reportCurrency.getPkValue()), "report_currency");
	}

	// 按资金组织、批次等维度分组汇总
	private DataSet getSumDataSet(DataSet bizDs, String calUnits) {
		// Rows are merged only when they agree on every listed column; amount and billno_start are
		// keys, not sums, so cheques with different face amounts stay on separate rows.
		StringBuilder group = new StringBuilder("company,companyid ,batchno,purchdate,billtype,"
				+ "bank,bankaccountnumber,currency,amount,billno_start");
		List<String> bankAccountGroup = new ArrayList<>();
		bankAccountGroup.addAll(Arrays.asList(group.toString().split(",")));
		GroupbyDataSet groupby = bizDs.groupBy(bankAccountGroup.toArray(new String[0]));
		// 计算去掉单位之后的数值
		groupby.sum("relateamount /" + calUnits, "relateamount_sum");
		groupby.sum("empty", "empty_sum");
		groupby.sum("fill", "fill_sum");
		groupby.sum("invalid", "invalid_sum");

		return groupby.finish();
	}

	// 按资金组织树形汇总
	private DataSet getTreeDataSet(DataSet bizDs,Long companyViewId, List<Long> orgIdList) {
		// 按资金组织（树形）服务
		Map<String, String> vTreeBaseMap = V_TREE_BASE_COMPANY_MAP;
		// These are the columns the helpers aggregate up the tree; relateamount_sum is not among
		// them, only its converted report_amount_sum.
		List<String> statList = new ArrayList<>(Arrays.asList("amount","report_amount_sum","empty_sum",
				"fill_sum","invalid_sum"));
		Map<String, String> vbizBaseMap = ReportDataHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
		// Links tree nodes by rowid to the rows' companyid, limited by orgIdList for the org type
		// or by companyViewId for the view type; in each call the other argument is null.
		bizDs = ReportDataHelper.getBizDsWithOrgTree(bizDs, "rowid", "companyid", statList, vTreeBaseMap, vbizBaseMap,companyViewId,orgIdList);
		bizDs = ReportDataHelper.getSumDataSet(bizDs, statList, true, this);
		return bizDs;
	}

}
