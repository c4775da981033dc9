/* Stand-in of the platform: the decimal column type. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {

    public BigDecimalType() {
        super("DECIMAL");
    }
}
