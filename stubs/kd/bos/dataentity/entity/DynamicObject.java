/*
 * Stand-in for the host platform's data entity: a map of values typed by a DynamicObjectType.
 * Dotted paths read through references ("version.name"); a base-data property holds the
 * referenced row, and setting an id on it loads that row from the in-memory store.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Meta;
import host.Ref;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject implements java.io.Serializable {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType() : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(this);
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return resolve(name, values.get(name));
        }
        int dot = name.indexOf('.');
        if (dot > 0 && !type.getProperties().containsKey(name)) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        DynamicProperty p = type.getProperty(name);
        if (name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        if (p != null && p.isCollection()) {
            DynamicObjectCollection coll = newCollection(p, this);
            values.put(name, coll);
            return coll;
        }
        return null;
    }

    /** An empty collection of the property: multi-base-data values are MulBasedataDynamicObjectCollections. */
    public static DynamicObjectCollection newCollection(DynamicProperty p, Object parent) {
        return "mulbasedata".equals(p.getKind()) ? new MulBasedataDynamicObjectCollection(p.getItemType(), parent)
                : new DynamicObjectCollection(p.getItemType(), parent);
    }

    private Object resolve(String name, Object v) {
        if (v instanceof Ref) {
            Object loaded = ((Ref) v).load();
            values.put(name, loaded);
            return loaded;
        }
        return v;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p != null && "muliLang".equals(p.getKind()) && value instanceof Map && !(value instanceof OrmLocaleValue)) {
            OrmLocaleValue locale = new OrmLocaleValue();
            ((Map<?, ?>) value).forEach((k, v) -> locale.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
            value = locale;
        }
        if (p == null && !values.containsKey(name) && Meta.isDynamic(type)) {
            Meta.addDynamicProperty(type, name, value);
        }
        if (p != null && ("basedata".equals(p.getKind()) || "mulbasedataitem".equals(p.getKind()))
                && value != null && !(value instanceof DynamicObject) && !(value instanceof Ref)) {
            if (value instanceof String && ((String) value).isEmpty()) {
                value = null;
            } else {
                value = new Ref(p.getRefEntity(), value);
            }
        }
        if (p != null && "mulbasedata".equals(p.getKind()) && value != null && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = newCollection(p, this);
            for (Object id : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value) {
                rows.addNew().set("fbasedataid", id);
            }
            value = rows;
        }
        if (p != null && ("text".equals(p.getKind()) || "combo".equals(p.getKind()))
                && (value instanceof Character || value instanceof CharSequence && !(value instanceof String))) {
            value = value.toString();
        }
        if (p != null && "boolean".equals(p.getKind()) && value instanceof String) {
            value = "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return String.valueOf(v);
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : new BigDecimal(toNumber(v).toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return (Date) v;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicProperty p = type.getProperty(name);
            DynamicObjectCollection coll = p == null ? new DynamicObjectCollection(Meta.entryType(type, name), this) : newCollection(p, this);
            values.put(name, coll);
            return coll;
        }
        return (DynamicObjectCollection) v;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v == null ? null : String.valueOf(v));
    }

    private static Number toNumber(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        return new BigDecimal(s);
    }

    @Override
    public String toString() {
        return host.Json.show(this);
    }
}
