/*
 * Drives the filter panel of a payable bill summary report. When data is bound it fills in a
 * default fund organization, report currency and exchange-rate table, and sets which filter fields
 * are shown. Field changes keep the visible fields, and the values they hold, in step with the
 * chosen query type, acceptor type and date range. Before a query runs, the filter values are
 * checked in a fixed order, and the first gap stops the query with a three-second tip. After the
 * columns are created, the chosen summary type decides which dimension columns are hidden.
 */
package kd.tmc.cdm.report.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description：应付票据汇总表，列表插件
 */

public class PayableBillSumReportListViewPlugin extends AbstractReportFormPlugin {

    /**
     * Defaults are applied after the base binding setup, so they are reapplied on every bind;
     * defaultOrg shows the company field whatever query type the model holds.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        defaultOrg();
    }

    /**
     * Checks run in this order: summary type, query type with the organization field it requires,
     * acceptor detail, exchange-rate table, report currency, then the custom date bounds. The
     * first failing check returns false, so only one tip is shown per attempt; with a null filter
     * none of them run and the base verification decides.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo != null) {
            // 汇总方式
            Object sumType = filterInfo.getValue("filter_sumtype");
            if (sumType == null) {
                this.getView().showTipNotification(ResManager.loadKDString("汇总方式不能为空", "PayableBillSumReportListViewPlugin_0", "tmc-cdm-report"), 3000);
                return false;
            }

            // 查询组织方式
            Object queryType = filterInfo.getValue("filter_querytype");
            if (queryType == null) {
                this.getView().showTipNotification(ResManager.loadKDString("查询方式不能为空", "PayableBillSumReportListViewPlugin_1", "tmc-cdm-report"), 3000);
                return false;
            } else if ("companyquery".equals(String.valueOf(queryType))) {
                Object company = filterInfo.getValue("filter_company");
                if (company == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金组织不能为空。", "PayableBillSumReportListViewPlugin_2", "tmc-cdm-report"), 3000);
                    return false;
                }
            } else if ("companyviewquery".equals(String.valueOf(queryType))) {
                Object companyView = filterInfo.getValue("filter_companyview");
                if (companyView == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空", "PayableBillSumReportListViewPlugin_3", "tmc-cdm-report"), 3000);
                    return false;
                }
            }

            // 承兑人类型
            Object acceptorType = filterInfo.getValue("filter_acceptortype");
            // An unset acceptor type passes, and a type other than finorg or nonfinorginfo needs
            // no further value.
            if (acceptorType != null) {
                if ("finorg".equals(String.valueOf(acceptorType))) {
                    Object acceptorOrg = filterInfo.getValue("filter_acceptororg");
                    if (acceptorOrg == null) {
                        this.getView().showTipNotification(ResManager.loadKDString("承兑人不能为空", "PayableBillSumReportListViewPlugin_4", "tmc-cdm-report"), 3000);
                        return false;
                    }
                } else if ("nonfinorginfo".equals(String.valueOf(acceptorType))) {
                    Object acceptorText = filterInfo.getValue("filter_acceptortext");
                    if (ObjectUtils.isEmpty(acceptorText)) {
                        this.getView().showTipNotification(ResManager.loadKDString("承兑人不能为空", "PayableBillSumReportListViewPlugin_5", "tmc-cdm-report"), 3000);
                        return false;
                    }
                }
            }

            // 汇率表
            Object exRateTable = filterInfo.getValue("filter_exratetable");
            if (exRateTable == null) {
                this.getView().showTipNotification(ResManager.loadKDString("汇率表不能为空。", "PayableBillSumReportListViewPlugin_7", "tmc-cdm-report"), 3000);
                return false;
            }

            // 报告币
            Object reportCurrency = filterInfo.getValue("filter_reportcurrency");
            if (reportCurrency == null) {
                this.getView().showTipNotification(ResManager.loadKDString("报告币不能为空。", "PayableBillSumReportListViewPlugin_8", "tmc-cdm-report"), 3000);
                return false;
            }

            // The cast expects the date range value to be a String or null; a null or non-custom
            // range skips the bound check below.
            String dateRanges = (String) filterInfo.getValue("filter_dateranges");

            Object queryDateStart = filterInfo.getValue("filter_querydate_start");
            // Both bounds are read even when unused; for example, a custom range with a start date
            // but no end date is refused.
            Object queryDateEnd = filterInfo.getValue("filter_querydate_end");
            // 自定义日期范围
            if ("custom".equals(dateRanges) && (queryDateStart == null || queryDateEnd == null)) {
                this.getView().showTipNotification(ResManager.loadKDString("自定义日期范围不能为空", "PayableBillSumReportListViewPlugin_9", "tmc-cdm-report"), 3000);
                return false;
            }
        }

        return super.verifyQuery(queryParam);
    }

    /**
     * Only the first change entry's new value is read, so the handler expects a non-empty change
     * set. Each case clears the dependent values before toggling visibility, so a hidden field
     * does not carry an old value into the query.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        switch (property) {
            case "filter_querytype":
                // Both organization fields are cleared whichever type is chosen, so the user has
                // to pick the organization again.
                getModel().setValue("filter_company", null);
                getModel().setValue("filter_companyview", null);
                // Any value other than companyquery, null included, falls into the organization
                // view layout.
                if ("companyquery".equals(newValue)) {// 按资金组织查询
                    this.getView().setVisible(Boolean.TRUE, "filter_company");
                    this.getView().setVisible(Boolean.FALSE, "filter_companyview");
                } else {// 按组织视图
                    this.getView().setVisible(Boolean.FALSE, "filter_company");
                    this.getView().setVisible(Boolean.TRUE, "filter_companyview");
                }
                break;
            case "filter_acceptortype":
                getModel().setValue("filter_acceptororg", null);
                getModel().setValue("filter_acceptortext", null);
                // A cleared or unknown acceptor type hides both acceptor fields, which matches
                // verifyQuery skipping the acceptor check in those cases.
                if ("finorg".equals(newValue)) { // 金融机构
                    this.getView().setVisible(Boolean.TRUE, "filter_acceptororg");
                    this.getView().setVisible(Boolean.FALSE, "filter_acceptortext");
                } else if ("nonfinorginfo".equals(newValue)) {// 非金融机构
                    this.getView().setVisible(Boolean.FALSE, "filter_acceptororg");
                    this.getView().setVisible(Boolean.TRUE, "filter_acceptortext");
                } else {// 空值
                    this.getView().setVisible(Boolean.FALSE, "filter_acceptororg");
                    this.getView().setVisible(Boolean.FALSE, "filter_acceptortext");
                }
                break;
            case "filter_dateranges":
                // 自定义日期范围
                if ("custom".equals(newValue)) {
                    this.getView().setVisible(Boolean.TRUE, "filter_querydate");
                } else {
                    // Leaving the custom range hides the bounds and nulls both ends, so a
                    // previously typed range cannot reach a preset range query.
                    this.getView().setVisible(Boolean.FALSE, "filter_querydate");
                    getModel().setValue("filter_querydate_start", null);
                    getModel().setValue("filter_querydate_end", null);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Hides the dimension columns that are not part of the chosen summary. For example, sumType
     * currency hides company, acceptername and paybilltype, while sumType company hides only
     * acceptername and paybilltype. Columns are only ever hidden here, never shown again; columns
     * that are not ReportColumn instances, and any sumType outside the four handled values, stay
     * as created.
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        FilterInfo filter = event.getQueryParam().getFilter();
        // 汇总条件
        String sumType = filter.getString("filter_sumtype");

        // 判断是否展示列 -- 关键字隐藏
        List<AbstractReportColumn> columns = event.getColumns();

        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                String fieldKey = reportColumn.getFieldKey();
                if ("company".equals(sumType) && ("acceptername".equals(fieldKey) || "paybilltype".equals(fieldKey))) {
                    // 隐藏列，按资金组织汇总的，则隐藏 承兑人名称列 票据类型
                    reportColumn.setHide(true);
                } else if ("acceptername".equals(sumType) && ("company".equals(fieldKey) || "paybilltype".equals(fieldKey))) {
                    // 隐藏列，按承兑人汇总的，则隐藏 资金组织名称列 票据类型
                    reportColumn.setHide(true);
                } else if ("currency".equals(sumType) && ("company".equals(fieldKey) || "acceptername".equals(fieldKey) || "paybilltype".equals(fieldKey))) {
                    // 隐藏列，按币汇总的，则隐藏 资金组织名称列 承兑人名称列 票据类型
                    reportColumn.setHide(true);
                } else if ("paybilltype".equals(sumType) && ("company".equals(fieldKey) || "acceptername".equals(fieldKey))) {
                    // 隐藏列，按票据类型汇总的，则隐藏 资金组织名称列 承兑人名称列
                    reportColumn.setHide(true);
                }
            }
        }
    }

    /**
     * Picks the default fund organization from the ids the current user is authorized for in this
     * app and form. The user's own organization is used when it is in that list, otherwise the
     * first authorized id: with ids [101, 205], a user in org 205 gets 205 and a user in org 300
     * gets 101. With no authorized ids, the company field stays empty and no currency or rate
     * table is defaulted.
     */
    private void defaultOrg() {
        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, getModel().getDataEntityType().getName(), "47150e89000000ac");
        // The field is cleared first, so an earlier selection does not survive when no
        // organization qualifies.
        getModel().setValue("filter_company", null);
        DynamicObject company = null;
        if (authOrgIds != null && !authOrgIds.isEmpty()) {
            if (authOrgIds.contains(org)) { // 当前用户所属组织在授权组织内，默认当前用户所属组织
                company = BusinessDataServiceHelper.loadSingle(org, EntityMetadataCache.getDataEntityType("bos_org"));
                // The company filter takes a collection, so the single organization is wrapped in
                // a one-element DynamicObjectCollection.
                DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                dynamicObjects.add(company);
                getModel().setValue("filter_company", dynamicObjects);
            } else { // 当前用户所属组织不在授权组织内，默认授权组织第一个
                company = BusinessDataServiceHelper.loadSingle(authOrgIds.get(0), EntityMetadataCache.getDataEntityType("bos_org"));
                if (EmptyUtil.isNoEmpty(company)) {
                    DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                    dynamicObjects.add(company);
                    getModel().setValue("filter_company", dynamicObjects);
                }
            }
        }
        // 获取本位币和汇率表
        if (company != null) {
            // Reads the cash management initialization rows of the chosen organization. Only the
            // first row's standard currency and exchange-rate table become the report currency and
            // rate table; with no row, both fields keep their previous values.
            DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit", "cas_cashmgtinit", "exratetable,standardcurrency", new QFilter[]{new QFilter("org", "=", company.getPkValue())}, null);
            if (coll != null && !coll.isEmpty()) {
                this.getModel().setValue("filter_reportcurrency", coll.get(0).getLong("standardcurrency"));
                this.getModel().setValue("filter_exratetable", coll.get(0).getLong("exratetable"));
            }
        }

        // The layout matches a company query and hides the acceptor and custom date fields, as
        // propertyChanged would do for an unset acceptor type and a non-custom range.
        this.getView().setVisible(Boolean.TRUE, "filter_company");// 默认按资金组织
        this.getView().setVisible(Boolean.FALSE, "filter_companyview");
        this.getView().setVisible(Boolean.FALSE, "filter_acceptororg");
        this.getView().setVisible(Boolean.FALSE, "filter_acceptortext");
        this.getView().setVisible(Boolean.FALSE, "filter_querydate");
    }
}
