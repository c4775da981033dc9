/*
 * Stand-in of the platform: a left join of two DataSets on one key each. Numbers missing on the
 * right come out as 0, so sums over the joined rows stay whole.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private String leftKey;
    private String rightKey;
    private final List<String> columns = new ArrayList<>();

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftKey = leftField;
        this.rightKey = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        for (String field : leftFields) {
            columns.add("l." + field);
        }
        for (String field : rightFields) {
            boolean number = right.getRowMeta().getField(field).getDataType().isNumber();
            columns.add(number ? "COALESCE(r." + field + ", 0) AS " + field : "r." + field);
        }
        return this;
    }

    public DataSet finish() {
        return left.derive("SELECT " + String.join(",", columns) + " FROM " + left.table + " l LEFT JOIN " + right.table
                + " r ON l." + leftKey + " = r." + rightKey + " ORDER BY l._ROWID_");
    }
}
