/* Stand-in of the platform: loads whole records of an entity. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** The records that match the filters; their references and entries load when read. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectCollection ids = QueryServiceHelper.query(entityName, "distinct id", filters);
        DynamicObjectType type = new DynamicObjectType(entityName);
        return ids.stream().map(id -> loadSingle(id.getPkValue(), type)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        List<Map<String, Object>> rows = DB.rows("SELECT * FROM " + type.getName() + " WHERE id = ?", List.of(pk));
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject object = new DynamicObject(type);
        rows.get(0).forEach(object::set);
        return object;
    }
}
