// 苍穹（Cosmic）平台替身：代替平台的动态实体，一行数据，属性名到值；引用属性的值是被引用的那一行。
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

public class DynamicObject {

    private final transient DynamicObjectType type;

    /**
     * 属性值，序列化时即为这一行的数据
     */
    @JsonValue
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String property) {
        return (int) getLong(property);
    }

    public boolean getBoolean(String property) {
        Object value = get(property);
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object value = get(property);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(property), new ArrayList<>());
            set(property, value);
        }
        return (DynamicObjectCollection) value;
    }
}
