/* Stand-in of the platform: the value of a multi-select field; each row holds its record under "fbasedataid". */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
