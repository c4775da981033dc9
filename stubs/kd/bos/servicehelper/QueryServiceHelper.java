/*
 * Stand-in of the platform: queries an entity table. Property paths such as draftbilltype.name
 * (a referenced record) or entry.debtbillid (an entry row) are joined in through meta_ref, and
 * filter values go in as parameters.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Pattern PATH = Pattern.compile("'[^']*'|\\b([a-z_][a-z0-9_]*)\\.([a-z_][a-z0-9_]*)\\b");

    /**
     * This stub ignores algoKey and builds the query from the entity and filters alone; the
     * platform takes algoKey as a key that names the query.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Object> params = new ArrayList<>();
        return new DataSet(DB.newTable(sql(entityName, selectFields, filters, orderBys, params), params));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(null, entityName, selectFields, filters, null);
    }

    /**
     * As in queryDataSet, algoKey is not used here; the platform takes it as the name of the
     * query.
     */
    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<Object> params = new ArrayList<>();
        DynamicObjectCollection result = new DynamicObjectCollection();
        DynamicObjectType type = new DynamicObjectType(entityName);
        for (Map<String, Object> row : DB.rows(sql(entityName, selectFields, filters, orderBys, params), params)) {
            DynamicObject object = new DynamicObject(type);
            row.forEach(object::set);
            result.add(object);
        }
        return result;
    }

    static String sql(String entityName, String selectFields, QFilter[] filters, String orderBys, List<Object> params) {
        Map<String, String> joins = new LinkedHashMap<>();
        List<String> paths = new ArrayList<>();
        String select = paths(entityName, selectFields, joins, paths);
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(paths(entityName, filter.toSql(params), joins, paths));
            }
        }
        String order = orderBys == null || orderBys.isEmpty() ? "" : " ORDER BY " + paths(entityName, orderBys, joins, paths);
        String base = "SELECT t.*" + String.join("", paths) + " FROM " + entityName + " t" + String.join("", joins.values());
        return "SELECT " + select + " FROM (" + base + ") q" + where + order;
    }

    /** Replaces each property path by a column of the joined base query. */
    private static String paths(String entityName, String text, Map<String, String> joins, List<String> paths) {
        Matcher matcher = PATH.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String[] reference = matcher.group(1) == null ? null : DB.reference(entityName, matcher.group(1));
            if (reference == null) {
                matcher.appendReplacement(out, Matcher.quoteReplacement(matcher.group()));
                continue;
            }
            String property = matcher.group(1);
            String alias = "j_" + property;
            joins.computeIfAbsent(property, p -> " LEFT JOIN " + reference[0] + " " + alias + " ON "
                    + ("true".equalsIgnoreCase(reference[1]) ? alias + ".parentid = t.id" : alias + ".id = t." + p));
            String column = property + "__" + matcher.group(2);
            if (!paths.contains(", " + alias + "." + matcher.group(2) + " AS " + column)) {
                paths.add(", " + alias + "." + matcher.group(2) + " AS " + column);
            }
            matcher.appendReplacement(out, column);
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
