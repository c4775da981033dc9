/*
 * Prepares and checks the filter conditions of a report form before each query runs. Before
 * binding, defaultOrg fills the fund organization with the user's current org if the user is
 * authorized for it, or else with the first authorized org. It also copies the exchange rate table
 * and the standard currency from that org's cash management init record. The company selector
 * lists only authorized orgs that have such a record. verifyQuery checks the filters for the "org"
 * or "orgview" query type and then the common required filters, and beforeQuery adds decoded
 * common filters and the view's org ids. Both methods read the same paramMap, which getParamMap
 * builds anew for each query.
 */
package kd.tmc.cdm.report.plugin.view;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cdm.report.helper.OrgHelper;
import kd.tmc.cdm.report.helper.ReportDataHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BillBaseViewPlugin extends AbstractReportFormPlugin {

    /**
     * Translated query parameters of the current query: verifyQuery resets them, and the
     * following getParamMap call builds them from that query's param.
     */
    private Map<String,Object>  paramMap = null;

    private static final String SYSTEM_TYPE = "tmc-cdm-report";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The selector listener is attached at registration so it is in place before the user can
        // open the company selector.
        initCompanyF7();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Defaults are set before binding so the first rendered filter panel already shows them.
        defaultOrg();
    }

    @Override
    public boolean verifyQuery(ReportQueryParam param) {
        this.paramMap = null;
        Map<String, Object> paramMap = getParamMap(param);
        // The cast assumes filter_company is a multi-select basedata field, where each entry holds
        // the selected org under "fbasedataid".
        MulBasedataDynamicObjectCollection companyList =
                (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");//从界面过滤条件获取资金组织
        List<Object> orgList = companyList.stream()
                .map(d -> d.getDynamicObject("fbasedataid").getPkValue())
                .collect(Collectors.toList());
        // With orgs selected, their ids go into a separate "filter_company_ID" item and the object
        // item is cleared, so the query reads plain ids; for example, two selected orgs give a
        // list of two primary keys.
        if(!orgList.isEmpty()){
            param.getFilter().addFilterItem("filter_company_ID",orgList);
            param.getFilter().getFilterItem("filter_company").setValue(null);
        }
        String queryType = (String)paramMap.get("filter_querytype");
        if("org".equals(queryType)){
            // The emptiness check uses the model collection, not the filter item that was just
            // cleared above.
            if(EmptyUtil.isEmpty(companyList)){
                this.getView().showTipNotification(ResManager.loadKDString("资金组织不能为空。","BillBaseViewPlugin0",SYSTEM_TYPE));
                return false;
            }
        } else if ("orgview".equals(queryType)){
            DynamicObject companyView = (DynamicObject) paramMap.get("filter_compview");
            // 处理组织视图
            if(EmptyUtil.isEmpty(companyView)){
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空","BillBaseViewPlugin1",SYSTEM_TYPE));
                return false;
            }
            String companyViewNum = companyView.getString("number");
            // The view's primary key is added to the filter before the checks below, so it stays
            // in param even when a later check rejects the query.
            param.getFilter().addFilterItem("companyviewnum", companyView.getPkValue());
            // 1. 检查视图是否配置是为异常
            String orgRootId = getOrgRootId(companyViewNum);
            if (EmptyUtil.isEmpty(orgRootId)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图[%s]配置异常，请检查", "BillBaseViewPlugin4", SYSTEM_TYPE, companyViewNum));
                return false;
            }
            // 2. 根据视图根组织，检查是否有权限
            String appId = this.getView().getFormShowParameter().getAppId();
            String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            long currUserId = RequestContext.get().getCurrUserId();
            // Uses the view's root org and the same permission item id that the company selector
            // and defaultOrg use.
            TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
            // 3. 校验视图下必须有组织
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            if (EmptyUtil.isEmpty(allOrgIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图对应的组织为空", "BillBaseViewPlugin5", SYSTEM_TYPE));
                return false;
            }
        }
        // The rate table, currency and unit are read from the filter itself rather than from
        // paramMap.
        DynamicObject rateTable = (DynamicObject) param.getFilter().getFilterItem("filter_exratetable").getValue();
        if (EmptyUtil.isEmpty(rateTable)) {
            this.getView().showTipNotification(ResManager.loadKDString("汇率表条件不能为空", "BillBaseViewPlugin2", SYSTEM_TYPE));
            return false;
        }
        DynamicObject reportCurrency = (DynamicObject) param.getFilter().getFilterItem("filter_reportcurrency").getValue();
        if (EmptyUtil.isEmpty(reportCurrency)) {
            this.getView().showTipNotification(ResManager.loadKDString("报告币条件不能为空", "BillBaseViewPlugin3", SYSTEM_TYPE));
            return false;
        }
        Object unit = param.getFilter().getValue("filter_currencyunit");
        if(unit==null){
            this.getView().showTipNotification(ResManager.loadKDString("统计单位不能为空", "BillBaseViewPlugin6", SYSTEM_TYPE));
            return false;
        }
        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        Map<String, Object> paramMap = getParamMap(param);
        ReportShowParameter formShowParameter = (ReportShowParameter)this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        // When the form was opened with a "commFilters" custom parameter, it holds a
        // Base64-serialized map of QFilters by key, which is decoded and set as the common filter.
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map)SerializationUtils.deSerializeFromBase64((String)customParams.get("commFilters"));
        }
        if(null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }
        String queryType = (String)paramMap.get("filter_querytype");
        // Relies on verifyQuery having passed, so filter_compview is not null here.
        if("orgview".equals(queryType)){
            // 处理组织视图
            DynamicObject companyView = (DynamicObject) paramMap.get("filter_compview");
            String companyViewNum = companyView.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            // 添加到filter中
            param.getFilter().addFilterItem("orgids", allOrgIds);
        }
        // The superclass runs last so that it sees the common filters and the "orgids" item added
        // above.
        super.beforeQuery(param);
    }

    /**
     * 初始化资金组织F7
     */
    private void initCompanyF7() {
        BasedataEdit companyF7 = (BasedataEdit) this.getControl("filter_company");
        // The listener runs each time the selector opens, so the authorized org list is recomputed
        // on every open.
        companyF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            //获取查询条件
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            //获取有权限的组织
            List<Long> authOrgList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                    this.getView().getFormShowParameter().getAppId(),this.getModel().getDataEntityType().getName(),"47150e89000000ac");
            //根据现金管理初始化和有权限的组织过滤集合
            DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit",
                    "cas_cashmgtinit",
                    "org as id",
                    new QFilter[]{new QFilter("org", "in",authOrgList)},
                    null);
            // For example, if orgs A, B and C are authorized and only A and C have init records,
            // the selector lists only A and C.
            QFilter qFilterOfBank = new QFilter("id", "in", OrgHelper.getIdList(coll));
            showParameter.getListFilterParameter().setFilter(qFilterOfBank);
        });
    }


    /**
     * 默认资金组织、汇率表条件、报告币条件
     */
    private void defaultOrg(){

        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        // Cleared first so that no earlier value remains when the user has no authorized org.
        this.getModel().setValue("filter_company",null);

        if (authOrgIds != null && !authOrgIds.isEmpty()) {
            DynamicObject company = null;
            // The current org is preferred when it is authorized; otherwise the first id in the
            // returned list is used.
            if (authOrgIds.contains(org)) {
                // Unlike the other branch, this result is added to the collection without an
                // emptiness check.
                company = BusinessDataServiceHelper.loadSingle(org, EntityMetadataCache.getDataEntityType("bos_org"));
                DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                dynamicObjects.add(company);
                this.getModel().setValue("filter_company",dynamicObjects);
            } else {
                company = BusinessDataServiceHelper.loadSingle(authOrgIds.get(0), EntityMetadataCache.getDataEntityType("bos_org"));
                if(EmptyUtil.isNoEmpty(company)){
                    DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                    dynamicObjects.add(company);
                    this.getModel().setValue("filter_company",dynamicObjects);
                }
            }
            // The rate table and currency defaults come from the same org that was chosen above.
            if (company != null) {
                DynamicObjectCollection coll =QueryServiceHelper.query("queryCashInit",
                        "cas_cashmgtinit",
                        "exratetable,standardcurrency",
                        new QFilter[]{new QFilter("org", "=",company.getPkValue())},
                        null);
                if (coll != null && !coll.isEmpty()) {
                    // Only the first matching init record is used, and both fields are set by id.
                    this.getModel().setValue("filter_reportcurrency",coll.get(0).getLong("standardcurrency"));
                    this.getModel().setValue("filter_exratetable",coll.get(0).getLong("exratetable"));
                }

            }
        }
    }

    /**
     * 通过视图编号获取组织视图根组织
     * */
    private static String getOrgRootId(String orgViewNumber){
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        // Returns the root id as a string, or null when the view has no root node.
        return (rootNode == null) ? null : rootNode.getId();
    }

    /**
     * 获取查询条件
     */
    private Map<String, Object> getParamMap(ReportQueryParam param) {
        // Translates the parameters on the first call after verifyQuery resets them; later calls
        // of the same query return the same map.
        if (paramMap == null) {
            paramMap = ReportDataHelper.transQueryParam(param);
        }
        return paramMap;
    }
}
