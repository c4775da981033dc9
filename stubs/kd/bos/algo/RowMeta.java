/* Stand-in of the platform: the columns of a DataSet. */
package kd.bos.algo;

import java.util.Map;

import kd.bos.algo.datatype.BigDecimalType;

public class RowMeta {

    private final Field[] fields;

    RowMeta(Map<String, String> columns) {
        fields = columns.entrySet().stream().map(c -> new Field(c.getKey(),
                c.getValue().matches("DECIMAL|NUMERIC.*") ? new BigDecimalType() : new DataType(c.getValue()))).toArray(Field[]::new);
    }

    public Field[] getFields() {
        return fields;
    }

    public Field getField(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
