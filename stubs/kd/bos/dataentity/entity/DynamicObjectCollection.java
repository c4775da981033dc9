/* Stand-in of the platform: a list of records, such as the rows of an entry or a query. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
