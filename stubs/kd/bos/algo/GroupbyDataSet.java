/*
 * Stand-in of the platform: groups a DataSet and aggregates each group. minP/maxP take a field's
 * value from the row with the smallest/largest value of another field.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {

    private final DataSet source;
    private final String groups;
    private final List<String> aggregates = new ArrayList<>();
    private final List<String> windows = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.groups = String.join(",", fields);
    }

    public GroupbyDataSet sum(String expression, String alias) {
        aggregates.add("SUM(" + expression + ") AS " + alias);
        return this;
    }

    public GroupbyDataSet minP(String orderField, String field, String alias) {
        return pick(orderField, field, alias);
    }

    public GroupbyDataSet maxP(String orderField, String field, String alias) {
        return pick(orderField + " DESC", field, alias);
    }

    private GroupbyDataSet pick(String order, String field, String alias) {
        String partition = groups.isEmpty() ? "" : "PARTITION BY " + groups + " ";
        windows.add("FIRST_VALUE(" + field + ") OVER (" + partition + "ORDER BY " + order + ") AS " + alias);
        aggregates.add("MAX(" + alias + ") AS " + alias);
        return this;
    }

    public DataSet finish() {
        String from = windows.isEmpty() ? source.table : "(SELECT g.*, " + String.join(",", windows) + " FROM " + source.table + " g)";
        String keys = groups.isEmpty() ? "" : groups + ",";
        return source.derive("SELECT " + keys + String.join(",", aggregates) + " FROM " + from
                + (groups.isEmpty() ? "" : " GROUP BY " + groups));
    }
}
