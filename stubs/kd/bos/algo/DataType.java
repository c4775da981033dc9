/* Stand-in of the platform: the type of a DataSet column, named as the database names it. */
package kd.bos.algo;

public class DataType {

    private final String name;

    public DataType(String name) {
        this.name = name;
    }

    public boolean isNumber() {
        return name.matches("DECIMAL|NUMERIC|INTEGER|BIGINT|SMALLINT|DOUBLE PRECISION");
    }

    @Override
    public String toString() {
        return name;
    }
}
