package kd.tmc.cdm.report.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 报表过滤面板 过滤条件. Each filter item is compared against a default property unless the
 * mapping names another one under the item's key; an empty item adds no condition.
 */
public class RptFilterParamHelper {

    /**
     * 资金组织: the org view's org ids for the orgview query type, else the selected org ids
     * (filter_company_ID), else the selected orgs. With none of them the filter is 1 = 1, so
     * other conditions can be and-ed to it.
     */
    public static QFilter initOrgFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        String property = property(mapping, BillTradeConstant.FILTER_COMPANY, BillTradeConstant.COMPANY);
        Object orgIds;
        if (BillTradeConstant.FILTER_QUERY_TYPE_ORG_VIEW.equals(filterParam.get(BillTradeConstant.FILTER_QUERY_TYPE))) {
            orgIds = filterParam.get("orgids");
        } else if (EmptyUtil.isNoEmpty(filterParam.get(BillTradeConstant.FILTER_COMPANY_ID))) {
            orgIds = filterParam.get(BillTradeConstant.FILTER_COMPANY_ID);
        } else {
            orgIds = idList(filterParam.get(BillTradeConstant.FILTER_COMPANY));
        }
        return EmptyUtil.isEmpty(orgIds) ? new QFilter("1", "=", 1) : new QFilter(property, "in", orgIds);
    }

    /**
     * 币别
     */
    public static QFilter initCurrencyFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        return f7MultiSelectFilter(filterParam, BillTradeConstant.FILTER_CURRENCIES,
                property(mapping, BillTradeConstant.FILTER_CURRENCIES, "currency"));
    }

    /**
     * 多选基础资料: the property is one of the selected records' ids, or null when none is selected.
     */
    public static QFilter f7MultiSelectFilter(Map<String, Object> filterParam, String key, String property) {
        List<Object> ids = idList(filterParam.get(key));
        return ids.isEmpty() ? null : new QFilter(property, "in", ids);
    }

    /**
     * 下拉选择: the property equals the chosen value, or null when nothing is chosen.
     */
    public static QFilter selectFilter(Map<String, Object> filterParam, String key, String property) {
        Object value = filterParam.get(key);
        return EmptyUtil.isEmpty(value) ? null : new QFilter(property, "=", value);
    }

    /**
     * 明细报表 过滤条件: org, currency, bank, bank account, bill type and date range, on the
     * properties org, currency, bank, accountbank, billtype and bizdate unless mapped.
     */
    public static QFilter initFilter(Map<String, Object> filterParam, Map<String, String> mapping) {
        Map<String, String> properties = new HashMap<>(mapping);
        properties.putIfAbsent(BillTradeConstant.FILTER_COMPANY, "org");
        QFilter filter = initOrgFilter(filterParam, properties);
        filter.and(initCurrencyFilter(filterParam, properties));
        filter.and(f7MultiSelectFilter(filterParam, BillTradeConstant.FILTER_BANK, property(properties, BillTradeConstant.FILTER_BANK, "bank")));
        filter.and(f7MultiSelectFilter(filterParam, BillTradeConstant.FILTER_ACCOUNT_BANK, property(properties, BillTradeConstant.FILTER_ACCOUNT_BANK, "accountbank")));
        filter.and(f7MultiSelectFilter(filterParam, BillTradeConstant.FILTER_BILLTYPEBASE, property(properties, BillTradeConstant.FILTER_BILLTYPEBASE, "billtype")));
        filter.and(BillEndorseHelper.initDateRange(filterParam, properties));
        return filter;
    }

    private static String property(Map<String, String> mapping, String key, String defaultProperty) {
        return mapping != null && mapping.containsKey(key) ? mapping.get(key) : defaultProperty;
    }

    private static List<Object> idList(Object records) {
        List<Object> ids = new ArrayList<>();
        if (records instanceof DynamicObjectCollection) {
            for (DynamicObject record : (DynamicObjectCollection) records) {
                ids.add(record.getPkValue());
            }
        }
        return ids;
    }
}
