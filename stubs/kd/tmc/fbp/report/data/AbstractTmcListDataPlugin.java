/*
 * Stand-in of the platform: the base of a report's data plug-in, with the filter map and the
 * subtotal and total rows of a report.
 */
package kd.tmc.fbp.report.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.tmc.cdm.report.helper.ReportDataHelper;

public abstract class AbstractTmcListDataPlugin {

    private static final String SUM_LEVEL = "sumlevel";

    public abstract DataSet query(ReportQueryParam param, Object ext) throws Throwable;

    /** The filter items of the query by name: the same map as the project's helper, written once there. */
    protected Map<String, Object> transQueryParam(ReportQueryParam param) {
        return ReportDataHelper.transQueryParam(param);
    }

    /** One row per group of the detail rows (sumlevel 0): the sums, labelled 小计, sumlevel 1. */
    public DataSet addSubTotalDataSet(DataSet dataSet, List<String> groupFields, List<String> sumFields, String labelField) {
        return totals(dataSet, groupFields, sumFields, labelField, "小计", 1);
    }

    /** One row over all detail rows (sumlevel 0 where there is a level): the sums, labelled 合计, sumlevel 2. */
    public DataSet addAllTotalDataSet(DataSet dataSet, List<String> sumFields, String labelField) {
        return totals(dataSet, new ArrayList<>(), sumFields, labelField, "合计", 2);
    }

    private DataSet totals(DataSet dataSet, List<String> groupFields, List<String> sumFields, String labelField, String label, int level) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (Field field : dataSet.getRowMeta().getFields()) {
            columns.put(field.getName(), field.getDataType().toString());
        }
        DataSet details = columns.containsKey(SUM_LEVEL) ? dataSet.filter(SUM_LEVEL + " = 0") : dataSet;
        GroupbyDataSet groupby = details.groupBy(groupFields.toArray(new String[0]));
        sumFields.forEach(field -> groupby.sum(field, field));
        List<String> select = new ArrayList<>();
        columns.forEach((column, type) -> select.add(column.equals(labelField) ? "'" + label + "' AS " + column
                : column.equals(SUM_LEVEL) ? level + " AS " + column
                : groupFields.contains(column) || sumFields.contains(column) ? column
                : "CAST(NULL AS " + type + ") AS " + column));
        return groupby.finish().select(String.join(",", select));
    }
}
