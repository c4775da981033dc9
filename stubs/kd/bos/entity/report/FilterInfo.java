/* Stand-in of the platform: the filter values of a report query, and common filters passed in. */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();
    private Map<String, QFilter> commFilter = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        items.put(propName, new FilterItemInfo(propName, value));
    }

    public FilterItemInfo getFilterItem(String propName) {
        return items.get(propName);
    }

    public List<FilterItemInfo> getFilterItems() {
        return new ArrayList<>(items.values());
    }

    public Object getValue(String propName) {
        FilterItemInfo item = items.get(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        Object value = getValue(propName);
        return value == null ? null : value.toString();
    }

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    public void setCommFilter(Map<String, QFilter> commFilter) {
        this.commFilter = commFilter;
    }
}
