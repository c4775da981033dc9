package kd.tmc.cdm.report.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 报表数据 工具: query parameters, exchange to the report currency and the org tree roll-up.
 */
public class ReportDataHelper {

    private static final String EXC_VAL = "excval";
    private static final String EXC_CURRENCY = "exccurrency";
    private static final String LONG_NUMBER = "longnumber";
    private static final String PID = "pid";

    /**
     * The filter items of the query by name.
     */
    public static Map<String, Object> transQueryParam(ReportQueryParam param) {
        Map<String, Object> paramMap = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            paramMap.put(item.getPropName(), item.getValue());
        }
        return paramMap;
    }

    /**
     * Adds excval, the rate from each row's currency to the report currency in the rate table
     * (1 for the report currency itself, 0 where the table holds no rate).
     */
    public static DataSet exchangeRate(DataSet dataSet, DynamicObjectCollection currencies, DynamicObject reportCurrency, DynamicObject rateTable) {
        Object reportCurrencyId = reportCurrency.getPkValue();
        List<Object> currencyIds = currencies.stream().map(DynamicObject::getPkValue)
                .filter(id -> !id.equals(reportCurrencyId)).collect(Collectors.toList());
        DataSet rates = QueryServiceHelper.queryDataSet("exchangeRate", "bd_exrate", "orgcur " + EXC_CURRENCY + ",excval " + EXC_VAL,
                new QFilter[]{new QFilter("exratetable", "=", rateTable.getPkValue()), new QFilter("cur", "=", reportCurrencyId),
                        new QFilter("orgcur", "in", currencyIds)}, null);
        DataSet same = QueryServiceHelper.queryDataSet("exchangeRate", "bd_currency", "id " + EXC_CURRENCY + ",1 " + EXC_VAL,
                new QFilter[]{new QFilter("id", "=", reportCurrencyId)}, null);
        return dataSet.leftJoin(rates.union(same)).on("currency", EXC_CURRENCY).select(aliases(dataSet), new String[]{EXC_VAL}).finish();
    }

    /**
     * Adds each mapped column converted into the report currency, for example reportamount2 as
     * amount2 times the rate.
     */
    public static DataSet exchangeRate(DataSet dataSet, DynamicObjectCollection currencies, DynamicObject reportCurrency, DynamicObject rateTable, Map<String, String> fieldsMap) {
        DataSet exchanged = exchangeRate(dataSet, currencies, reportCurrency, rateTable);
        for (String field : aliases(dataSet)) {
            if (fieldsMap.containsKey(field)) {
                exchanged = exchanged.addField(field + " * " + EXC_VAL, fieldsMap.get(field));
            }
        }
        return exchanged.select(Arrays.stream(aliases(exchanged)).filter(field -> !EXC_VAL.equals(field)).collect(Collectors.joining(",")));
    }

    /**
     * The business columns that are neither summed nor filled from the org tree.
     */
    public static Map<String, String> getBizBaseMap(DataSet bizDs, List<String> statList, Map<String, String> treeBaseMap) {
        Map<String, String> bizBaseMap = new LinkedHashMap<>();
        for (String field : aliases(bizDs)) {
            if (!statList.contains(field) && !treeBaseMap.containsKey(field)) {
                bizBaseMap.put(field, field);
            }
        }
        return bizBaseMap;
    }

    /**
     * Puts one row per org of the tree (the authorized orgs, or the orgs of the view) before the
     * business rows: its name and id fill the tree columns, its stats are 0 and its other columns
     * empty, with rowid, pid and longnumber. A business row gets its org as pid and the org's
     * longnumber; rows of orgs outside the tree are dropped.
     */
    public static DataSet getBizDsWithOrgTree(DataSet bizDs, String rowIdField, String orgIdField, List<String> statList,
                                              Map<String, String> treeBaseMap, Map<String, String> bizBaseMap, Long companyViewId, List<Long> orgIdList) {
        DataSet nodes;
        if (companyViewId != null) {
            nodes = QueryServiceHelper.queryDataSet("orgTree", "bos_org_structure",
                    "org.name orgname,cast(org as varchar) " + rowIdField + ",cast(parent as varchar) " + PID + "," + LONG_NUMBER,
                    new QFilter[]{new QFilter("viewid", "=", companyViewId)}, null);
        } else {
            nodes = QueryServiceHelper.queryDataSet("orgTree", "bos_org",
                    "name orgname,cast(id as varchar) " + rowIdField + ",cast(parent as varchar) " + PID + "," + LONG_NUMBER,
                    new QFilter[]{new QFilter("id", "in", orgIdList)}, null);
        }
        Map<String, String> types = types(bizDs);
        List<String> nodeColumns = new ArrayList<>();
        types.forEach((field, type) -> nodeColumns.add(treeBaseMap.containsKey(field) ? "cast(" + treeBaseMap.get(field) + " as " + type + ") " + field
                : statList.contains(field) ? "0 " + field : "cast(null as " + type + ") " + field));
        DataSet treeDs = nodes.select(String.join(",", nodeColumns) + "," + rowIdField + "," + PID + "," + LONG_NUMBER);
        DataSet bizRows = bizDs.select(String.join(",", types.keySet()) + ",cast(null as varchar) " + rowIdField + ",cast(" + orgIdField + " as varchar) " + PID);
        bizRows = bizRows.leftJoin(nodes).on(PID, rowIdField).select(aliases(bizRows), new String[]{LONG_NUMBER}).finish()
                .filter(LONG_NUMBER + " is not null");
        return treeDs.union(bizRows);
    }

    /**
     * Rolls the stats of the business rows up to their org and every org above it, and appends a
     * total row over the business rows when showTotal is set.
     */
    public static DataSet getSumDataSet(DataSet dataSet, List<String> statList, boolean showTotal, AbstractTmcListDataPlugin plugin) {
        String rowIdField = "rowid";
        DataSet treeDs = dataSet.filter(rowIdField + " is not null");
        DataSet bizRows = dataSet.filter(rowIdField + " is null");
        String stats = String.join(",", statList);
        DataSet parents = treeDs.select(rowIdField + " noderowid," + PID + " nodepid");
        // each level passes the stats on to the parent of the org it reached
        DataSet level = bizRows.select(PID + " target," + stats);
        DataSet reached = level;
        while (level.iterator().hasNext()) {
            level = level.leftJoin(parents).on("target", "noderowid").select(statList.toArray(new String[0]), new String[]{"nodepid"}).finish()
                    .select("nodepid target," + stats).filter("target is not null");
            reached = reached.union(level);
        }
        GroupbyDataSet groupby = reached.groupBy(new String[]{"target"});
        statList.forEach(stat -> groupby.sum(stat, stat + "_rollup"));
        String[] rollups = statList.stream().map(stat -> stat + "_rollup").toArray(String[]::new);
        DataSet summed = treeDs.leftJoin(groupby.finish()).on(rowIdField, "target").select(aliases(treeDs), rollups).finish();
        summed = summed.select(Arrays.stream(aliases(treeDs)).map(field -> statList.contains(field) ? field + " + " + field + "_rollup " + field : field)
                .collect(Collectors.joining(",")));
        DataSet result = summed.union(bizRows);
        if (showTotal) {
            result = result.union(plugin.addAllTotalDataSet(bizRows, statList, "company"));
        }
        return result;
    }

    private static String[] aliases(DataSet dataSet) {
        return Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
    }

    private static Map<String, String> types(DataSet dataSet) {
        Map<String, String> types = new LinkedHashMap<>();
        for (Field field : dataSet.getRowMeta().getFields()) {
            types.put(field.getName(), field.getDataType().toString());
        }
        return types;
    }
}
