/*
 * Stand-in of the platform: a DataSet is a table in the in-memory database, and every operation
 * runs SQL over it into a new table. Rows keep their order unless orderBy or groupBy changes it.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row> {

    final String table;

    public DataSet(String table) {
        this.table = table;
    }

    DataSet derive(String select) {
        return new DataSet(DB.newTable(select, Collections.emptyList()));
    }

    public DataSet select(String fields) {
        return derive("SELECT " + fields + " FROM " + table + " ORDER BY _ROWID_");
    }

    public DataSet filter(String expression) {
        return derive("SELECT * FROM " + table + " WHERE " + expression + " ORDER BY _ROWID_");
    }

    public DataSet copy() {
        return new DataSet(table);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    public DataSet union(DataSet other) {
        return derive("SELECT * FROM (SELECT * FROM " + table + " UNION ALL SELECT * FROM " + other.table + ")");
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** A field may end with " desc"; rows that tie keep their order. */
    public DataSet orderBy(String[] fields) {
        return derive("SELECT * FROM " + table + " ORDER BY " + String.join(",", fields) + ", _ROWID_");
    }

    public DataSet addField(String expression, String alias) {
        return derive("SELECT " + table + ".*, " + expression + " AS " + alias + " FROM " + table + " ORDER BY _ROWID_");
    }

    public DataSet updateField(String field, String expression) {
        List<String> columns = new ArrayList<>();
        for (String column : DB.columns(table).keySet()) {
            columns.add(column.equals(field) ? expression + " AS " + column : column);
        }
        return select(String.join(",", columns));
    }

    public RowMeta getRowMeta() {
        return new RowMeta(DB.columns(table));
    }

    @Override
    public Iterator<Row> iterator() {
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> values : DB.rows("SELECT * FROM " + table + " ORDER BY _ROWID_", Collections.emptyList())) {
            rows.add(new Row(values));
        }
        return rows.iterator();
    }
}
