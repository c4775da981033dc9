/*
 * Drives a cheque report shown as a tree list that expands on the company column. The bank account
 * selector is narrowed by the chosen banks, fund organizations or fund organization view, and
 * changing any of those three clears the chosen account. The bill type selector lists only enabled
 * types with one settlement type. verifyQuery requires a complete, ordered date range when the
 * custom range is chosen.
 */
package kd.tmc.cdm.report.plugin.view;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cdm.report.helper.ReportDataHelper;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BillChequeViewPlugin extends AbstractReportFormPlugin {
    private static final String SYSTEM_TYPE = "tmc-cdm-report";
    private Map<String, Object> paramMap = null;

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        // Marks the report as a tree list, with "company" as the column that expands and collapses
        // rows.
        event.setTreeReportList(true);
        event.setTreeExpandColId("company");
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initAccountBankF7();
        initBillTypeF7();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //过滤条件字段值变化监听
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "filter_bank"://银行
            case "filter_company"://资金组织
            case "filter_compview"://资金组织视图
                // The chosen account may no longer belong to the newly selected bank or org, so it
                // is cleared.
                this.getModel().setValue("filter_accountbank", null);
                break;
            case "filter_dateranges"://时间范围
                if (!"custom".equals(e.getChangeSet()[0].getNewValue())) {
                    this.getModel().setValue("filter_dateranges_startdate", null);//时间段开始时间
                    this.getModel().setValue("filter_dateranges_enddate", null);//时间段结束时间
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam param) {
        this.paramMap = null;
        Map<String, Object> paramMap = getParamMap(param);
        // The range type is read from the model, while the start and end dates come from this
        // query's paramMap.
        String dateRange = (String)this.getModel().getValue("filter_dateranges");
        if (RptDateRangeEnum.CUSTOM.getValue().equals(dateRange) ){
            // For the custom range, both ends are required; an empty start or end blocks the
            // query.
            if (EmptyUtil.isEmpty(paramMap.get("filter_dateranges_startdate"))||
                    EmptyUtil.isEmpty(paramMap.get("filter_dateranges_enddate"))) {
                this.getView().showTipNotification(ResManager.loadKDString("自定义日期范围不能为空",
                        "BillChequeViewPlugin0", SYSTEM_TYPE));
                return false;
            }
            // A start later than the end is rejected, while equal dates pass; for example, a start
            // one day after the end fails here.
            if(((Date)paramMap.get("filter_dateranges_startdate")).after((Date)paramMap.get("filter_dateranges_enddate"))){
                this.getView().showTipNotification(ResManager.loadKDString("开始日期不能大于结束日期",
                        "BillChequeViewPlugin1", SYSTEM_TYPE));
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        super.beforeQuery(param);
    }

    /**
     * 初始化银行账户F7
     */
    private void initAccountBankF7() {
        BasedataEdit f7 = (BasedataEdit) this.getControl("filter_accountbank");
        f7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            //获取查询条件
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // The casts assume bank and company are multi-select fields, whose entries hold the
            // selected record under "fbasedataid".
            MulBasedataDynamicObjectCollection bank = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_bank");//银行
            MulBasedataDynamicObjectCollection company = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");//资金组织
            DynamicObject companyView = (DynamicObject) this.getModel().getValue("filter_compview");//资金组织视图
            List<Long> bankIdList = new ArrayList<>();
            List<Long> companyIdList = new ArrayList<>();
            // Iterates the collections directly, so both fields must return a collection rather
            // than null.
            for (DynamicObject obj : bank) {
                long id = obj.getDynamicObject("fbasedataid").getLong("id");
                bankIdList.add(id);
            }
            for (DynamicObject obj : company) {
                long id = obj.getDynamicObject("fbasedataid").getLong("id");
                companyIdList.add(id);
            }
            // Each condition below is applied only when its own selection is present, and-ed to
            // the ones before it.
            if (!bankIdList.isEmpty()) {
                showParameter.getListFilterParameter().setFilter(new QFilter("bank.id", "in", bankIdList));
            }
            if (!companyIdList.isEmpty()) {
                showParameter.getListFilterParameter().setFilter(new QFilter("org.id", "in", companyIdList).and(showParameter.getListFilterParameter().getFilter()));
            }
            if (companyView != null) {
                // Every org under the chosen view is collected by the view's number to restrict
                // accounts by owning org.
                List<Long> companyViewIdList = OrgUnitServiceHelper.getAllOrg(companyView.getString("number"));
                showParameter.getListFilterParameter().setFilter(new QFilter("org.id", "in", companyViewIdList).and(showParameter.getListFilterParameter().getFilter()));
            }
        });
    }

    /**
     * 初始化支票类型F7
     */
    private void initBillTypeF7() {
        BasedataEdit f7 = (BasedataEdit) this.getControl("filter_billtypebase");
        f7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            //获取查询条件
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Lists only types whose settlementtype is "1" and whose enable is "1".
            QFilter filter = new QFilter("settlementtype","=","1").and(new QFilter("enable","=","1"));
            showParameter.getListFilterParameter().setFilter(filter);
        });
    }

    /**
     * 获取查询条件
     */
    private Map<String, Object> getParamMap(ReportQueryParam param) {
        // Built anew by each verifyQuery and reused afterwards, as in the base view plugin.
        if (paramMap == null) {
            paramMap = ReportDataHelper.transQueryParam(param);
        }
        return paramMap;
    }

}
