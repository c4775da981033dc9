/*
 * Stand-in of the platform: a record of an entity, values by property name. A property that holds
 * an id of another entity, or names an entry, is read from the database when it is asked for.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = values.get(name);
        return value instanceof DynamicObject ? getDynamicObject(name).getLong("id") : value == null ? 0L : ((Number) value).longValue();
    }

    public Date getDate(String name) {
        return (Date) values.get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = values.get(name);
        String[] reference = DB.reference(type.getName(), name);
        if (value == null || value instanceof DynamicObject || reference == null) {
            return (DynamicObject) value;
        }
        return BusinessDataServiceHelper.loadSingle(value, new DynamicObjectType(reference[0]));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        String[] reference = DB.reference(type.getName(), name);
        if (value != null || reference == null) {
            return (DynamicObjectCollection) value;
        }
        return QueryServiceHelper.query(reference[0], "*", new QFilter[]{new QFilter("parentid", "=", getPkValue())});
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DynamicObject && getPkValue() != null && type.getName().equals(((DynamicObject) other).type.getName())
                && getPkValue().equals(((DynamicObject) other).getPkValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type.getName(), getPkValue());
    }

    @Override
    public String toString() {
        Object name = values.containsKey("name") ? values.get("name") : values.get("fbasedataid");
        return name == null ? values.toString() : String.valueOf(name);
    }

}
