/* Stand-in of the platform: one column of a DataSet. */
package kd.bos.algo;

public class Field {

    private final String name;
    private final DataType dataType;

    Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
