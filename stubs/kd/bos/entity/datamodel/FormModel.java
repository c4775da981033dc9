/*
 * Stand-in of the platform: the values of a form's fields. The fields come from
 * forms/<formId>.properties on the class path, one "name=type[:entity] [default]" a line, with
 * type text, combo, date, checkbox, basedata or mulbasedata, and "@columns=" for report columns.
 */
package kd.bos.entity.datamodel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormModel {

    private final String formId;
    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<String> columns = new ArrayList<>();
    private final List<Consumer<PropertyChangedArgs>> listeners = new ArrayList<>();

    public FormModel(String formId) {
        this.formId = formId;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                FormModel.class.getResourceAsStream("/forms/" + formId + ".properties"), StandardCharsets.UTF_8))) {
            for (String line : reader.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList())) {
                String[] field = line.split("=", 2);
                String[] type = field[1].trim().split("\\s+", 2);
                if ("@columns".equals(field[0])) {
                    columns.addAll(Arrays.asList(field[1].split(",")));
                    continue;
                }
                types.put(field[0].trim(), type[0]);
                values.put(field[0].trim(), convert(type[0], type.length > 1 ? type[1] : null));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Form " + formId + " cannot be read", e);
        }
    }

    public void addPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        listeners.add(listener);
    }

    public List<String> getColumns() {
        return columns;
    }

    public MainEntityType getDataEntityType() {
        return new MainEntityType(formId);
    }

    public DynamicObject getDataEntity() {
        DynamicObject entity = new DynamicObject(getDataEntityType());
        values.forEach(entity::set);
        return entity;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    /** Sets a field from a value or an id, and tells the listeners when it changed. */
    public void setValue(String name, Object value) {
        Object old = values.get(name);
        Object converted = convert(types.get(name), value);
        values.put(name, converted);
        if (!Objects.equals(key(old), key(converted))) {
            PropertyChangedArgs args = new PropertyChangedArgs(new FieldProp(name), new ChangeData[]{new ChangeData(converted)});
            listeners.forEach(listener -> listener.accept(args));
        }
    }

    /** The filter of a query: records as they are, a multi-select as its records (null when none). */
    public FilterInfo toFilterInfo() {
        FilterInfo filter = new FilterInfo();
        values.forEach((name, value) -> {
            if (value instanceof MulBasedataDynamicObjectCollection) {
                DynamicObjectCollection records = new DynamicObjectCollection();
                ((MulBasedataDynamicObjectCollection) value).forEach(row -> records.add(row.getDynamicObject("fbasedataid")));
                value = records.isEmpty() ? null : records;
            }
            filter.addFilterItem(name, value);
        });
        return filter;
    }

    private static Object key(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(FormModel::key).collect(Collectors.toList());
        }
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            return record.get("fbasedataid") != null ? key(record.get("fbasedataid")) : record.getPkValue();
        }
        return value;
    }

    private Object convert(String type, Object value) {
        String kind = type == null ? "text" : type.split(":")[0];
        String entity = type == null || !type.contains(":") ? null : type.split(":")[1];
        switch (kind) {
            case "basedata":
                return record(entity, value);
            case "mulbasedata":
                MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
                Collection<?> items = value == null || "".equals(value) ? List.of() : value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList(value.toString().split(","));
                for (Object item : items) {
                    DynamicObject row = new DynamicObject(new DynamicObjectType(entity + "_mul"));
                    row.set("fbasedataid", record(entity, item));
                    rows.add(row);
                }
                return rows;
            case "date":
                return "".equals(value) ? null : value instanceof String ? Timestamp.valueOf(value + " 00:00:00") : (Date) value;
            case "checkbox":
                return value == null ? Boolean.FALSE : Boolean.valueOf(value.toString());
            default:
                return value == null || "".equals(value) ? null : value.toString();
        }
    }

    private static DynamicObject record(String entity, Object value) {
        if (value == null || value instanceof DynamicObject || "".equals(value)) {
            return "".equals(value) ? null : (DynamicObject) value;
        }
        return BusinessDataServiceHelper.loadSingle(Long.valueOf(value.toString().trim()), new DynamicObjectType(entity));
    }
}
