/*
 * Does the platform's part for the reports: loads a user's data script into the database, opens a
 * report form with its real view plug-ins and data plug-in the way the platform fires them, sets
 * the filter values from a file of "key=value" lines ("user=" signs that user in, "commFilters="
 * is passed to the form as it is), and prints what a user sees. "endorse" prints the endorse filter
 * built from the values, and the currency units.
 * Usage: ReportStart <data.sql> <values.properties> <payable|cheque|endorse>
 */
package kd.tmc.cdm.report;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.cdm.report.helper.BillEndorseCurrencyEnum;
import kd.tmc.cdm.report.helper.BillEndorseHelper;
import kd.tmc.cdm.report.helper.BillExpireCurrencyEnum;
import kd.tmc.cdm.report.helper.ReportDataHelper;
import kd.tmc.cdm.report.plugin.PayableBillSumReportListDataPlugin;
import kd.tmc.cdm.report.plugin.PayableBillSumReportListViewPlugin;
import kd.tmc.cdm.report.plugin.data.BillChequeDataListPlugin;
import kd.tmc.cdm.report.plugin.view.BillBaseViewPlugin;
import kd.tmc.cdm.report.plugin.view.BillChequeViewPlugin;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * Every entry point is static and keeps no state of its own. The form, plug-ins and results of one
 * report travel together in an OpenedReport, so a caller can change values on its view and pass
 * the same object to query again.
 */
public class ReportStart {

    /** An opened report: the form, its plug-ins, the query, and its rows (null when a check stopped it). */
    public static class OpenedReport {
        /**
         * Plug-ins are bound to this form, and every setValue on its model fires the
         * property-changed listeners that open registers.
         */
        public final FormView view;
        /**
         * These are kept in firing order. For the cheque report the base view plug-in comes first,
         * so each event reaches it before the cheque plug-in.
         */
        final List<AbstractReportFormPlugin> plugins;
        final AbstractTmcListDataPlugin dataPlugin;
        /**
         * This one object serves every query of the report. query replaces its filter each time,
         * but initDefaultQueryParam runs only in open.
         */
        public final ReportQueryParam param = new ReportQueryParam();
        public final List<AbstractReportColumn> columns = new ArrayList<>();
        /**
         * Only setTreeReportList fills this, after a query passes its checks, and query does not
         * reset it.
         */
        public final TreeReportListEvent tree = new TreeReportListEvent();
        public String defaultOrg;
        /**
         * This stays null when any plug-in's verifyQuery returns false. print stops before the
         * columns and rows in that case.
         */
        public DataSet rows;

        OpenedReport(FormView view, List<AbstractReportFormPlugin> plugins, AbstractTmcListDataPlugin dataPlugin) {
            this.view = view;
            this.plugins = plugins;
            this.dataPlugin = dataPlugin;
        }
    }

    /**
     * The script runs first so that signIn's lookup in bos_user can see the users it loads.
     */
    public static void main(String[] args) throws Throwable {
        DB.runScript(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8));
        Map<String, String> values = new LinkedHashMap<>();
        // Blank lines and lines starting with '#' are skipped. Every other line must contain '='.
        // The key is the text before the first '=' and the value is everything after it, both
        // trimmed, so "filter_company=" gives an empty string. A repeated key keeps its first
        // position but takes the last value.
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                values.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        // Only "endorse" avoids opening a form. Every other name goes through open, which treats
        // anything but "payable" as the cheque report.
        System.out.print("endorse".equals(args[2]) ? endorse(values) : print(open(args[2], values)));
    }

    public static OpenedReport open(String report, Map<String, String> values) throws Throwable {
        List<AbstractReportFormPlugin> plugins = new ArrayList<>();
        AbstractTmcListDataPlugin dataPlugin;
        FormView view;
        // Any name other than "payable", including "cheque", opens the cheque sum form with the
        // base and cheque view plug-ins.
        if ("payable".equals(report)) {
            view = new FormView("cdm_payablebill_sum_rpt", "cdm");
            plugins.add(new PayableBillSumReportListViewPlugin());
            dataPlugin = new PayableBillSumReportListDataPlugin();
        } else {
            view = new FormView("cdm_report_cheque_sum", "cdm");
            plugins.add(new BillBaseViewPlugin());
            plugins.add(new BillChequeViewPlugin());
            dataPlugin = new BillChequeDataListPlugin();
        }
        OpenedReport opened = new OpenedReport(view, plugins, dataPlugin);
        // The context user and org are set here, before any plug-in event fires.
        Map<String, String> filterValues = signIn(values);
        // commFilters is removed from the filter values, so it is never set as a model field. It
        // reaches the plug-ins only through the show parameter's custom params, which must be
        // filled before initialize.
        if (filterValues.containsKey("commFilters")) {
            view.getFormShowParameter().getCustomParams().put("commFilters", filterValues.remove("commFilters"));
        }
        EventObject event = new EventObject(view);
        // Listeners are added before any event, so changes a plug-in makes while initializing, and
        // the file's values set below, reach every plug-in's propertyChanged.
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.setView(view);
            view.getModel().addPropertyChangedListener(plugin::propertyChanged);
        }
        // Each phase runs over all plug-ins before the next phase starts.
        plugins.forEach(AbstractReportFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(event));
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        // This is read after beforeBindData and before the file's values are applied, so it
        // records the plug-ins' default. String.valueOf turns an empty value into "null".
        opened.defaultOrg = String.valueOf(view.getModel().getValue("filter_company"));
        // Values are set as strings in file order, and each one can trigger the plug-ins' change
        // handling.
        filterValues.forEach(view.getModel()::setValue);
        plugins.forEach(plugin -> plugin.initDefaultQueryParam(opened.param));
        return query(opened);
    }

    /** Runs the query on the form's present filter values, as a user's click on query does. */
    public static OpenedReport query(OpenedReport opened) throws Throwable {
        List<AbstractReportFormPlugin> plugins = opened.plugins;
        // Resetting these first means a query stopped by a check leaves no rows and no columns
        // from an earlier run.
        opened.rows = null;
        opened.columns.clear();
        // The filter is rebuilt from the model's present values, so changes made after open take
        // effect.
        opened.param.setFilter(opened.view.getModel().toFilterInfo());
        // The first plug-in that rejects the query stops it, and later plug-ins are not asked. The
        // tip it leaves is the only output of the stopped query.
        for (AbstractReportFormPlugin plugin : plugins) {
            if (!plugin.verifyQuery(opened.param)) {
                return opened;
            }
        }
        plugins.forEach(plugin -> plugin.beforeQuery(opened.param));
        opened.rows = opened.dataPlugin.query(opened.param, null);
        // Columns are copied from the model after the data query. afterCreateColumn can then hide
        // or change them before print reads them.
        opened.view.getModel().getColumns().forEach(column -> opened.columns.add(new ReportColumn(column)));
        CreateColumnEvent columnEvent = new CreateColumnEvent(opened.param, opened.columns);
        plugins.forEach(plugin -> plugin.afterCreateColumn(columnEvent));
        plugins.forEach(plugin -> plugin.setTreeReportList(opened.tree));
        return opened;
    }

    /** The endorse filter built from the values, and the currency units of both enums. */
    public static String endorse(Map<String, String> values) {
        FormView view = new FormView("cdm_report_billendorse", "cdm");
        // No plug-ins are attached to this form. Only the values from the file, after signIn,
        // reach the filter, with no defaults and no change reactions.
        signIn(values).forEach(view.getModel()::setValue);
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(view.getModel().toFilterInfo());
        // transQueryParam turns each filter item into a name-to-value entry, and the endorse
        // filter is built from that map.
        StringBuilder out = new StringBuilder("filter: " + BillEndorseHelper.initEndorseFilter(ReportDataHelper.transQueryParam(param), null) + "\n");
        // Each unit prints as "value / radix name", first the endorse units and then the expire
        // units.
        for (BillEndorseCurrencyEnum unit : BillEndorseCurrencyEnum.values()) {
            out.append("endorse unit ").append(unit.getValue()).append(" / ").append(unit.getRadix()).append(" ").append(unit.getName()).append('\n');
        }
        for (BillExpireCurrencyEnum unit : BillExpireCurrencyEnum.values()) {
            out.append("expire unit ").append(unit.getValue()).append(" / ").append(unit.getRadix()).append(" ").append(unit.getName()).append('\n');
        }
        return out.toString();
    }

    public static String print(OpenedReport opened) {
        StringBuilder out = new StringBuilder("default org: " + opened.defaultOrg + "\n");
        out.append("shown: ").append(opened.view.getVisible()).append('\n');
        opened.view.getTips().forEach(tip -> out.append("tip: ").append(tip).append('\n'));
        // Only controls with a before-F7 listener are printed. Firing that listener produces the
        // list filter shown for the control.
        opened.view.getControls().forEach((key, control) -> {
            if (control.hasBeforeF7SelectListener()) {
                out.append("F7 ").append(key).append(": ").append(control.fireBeforeF7Select().getListFilterParameter().getFilter()).append('\n');
            }
        });
        // A query stopped by a check prints only the default org, the shown flag and the tips.
        if (opened.rows == null) {
            return out.toString();
        }
        StringJoiner columns = new StringJoiner(",");
        // Hidden columns are left out. The header further down comes from the row meta instead, so
        // it can list more fields than this line.
        opened.columns.stream().filter(column -> !((ReportColumn) column).isHide()).forEach(column -> columns.add(((ReportColumn) column).getFieldKey()));
        out.append("columns: ").append(columns).append('\n');
        out.append("tree: ").append(opened.tree.isTreeReportList()).append(" on ").append(opened.tree.getTreeExpandColId()).append('\n');
        Field[] fields = opened.rows.getRowMeta().getFields();
        StringJoiner header = new StringJoiner(" | ");
        for (Field field : fields) {
            header.add(field.getName());
        }
        out.append(header).append('\n');
        for (Row row : opened.rows) {
            StringJoiner line = new StringJoiner(" | ");
            for (Field field : fields) {
                Object value = row.get(field.getName());
                // Decimals lose trailing zeros without switching to exponent form, so 2500.0000
                // prints as 2500 and 0.2500 as 0.25. A null value prints as "null".
                line.add(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : String.valueOf(value));
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** Signs in the user named by "user" in their own org; the other values are filter values. */
    private static Map<String, String> signIn(Map<String, String> values) {
        // The caller's map is copied, so removing "user" leaves that map unchanged.
        Map<String, String> filterValues = new LinkedHashMap<>(values);
        String user = filterValues.remove("user");
        if (user != null) {
            // The user value must be a whole number, or Long.parseLong throws.
            RequestContext.get().setCurrUserId(Long.parseLong(user));
            List<Map<String, Object>> users = DB.rows("SELECT org FROM bos_user WHERE id = ?", List.of(Long.parseLong(user)));
            // A user id missing from bos_user leaves the context org at 0.
            RequestContext.get().setOrgId(users.isEmpty() ? 0L : ((Number) users.get(0).get("org")).longValue());
        }
        return filterValues;
    }
}
