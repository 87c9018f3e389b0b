/*
 * Stand-in for the client meta of a control built from its design element: a map of its
 * properties (id, key, name, custom styles, items) that is also handed to the view as a control.
 */
package kd.bos.metadata.form;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.Control;

public class ControlMeta extends Control implements Map<String, Object> {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean containsKey(Object k) {
        return values.containsKey(k);
    }

    @Override
    public boolean containsValue(Object v) {
        return values.containsValue(v);
    }

    @Override
    public Object get(Object k) {
        return values.get(k);
    }

    @Override
    public Object put(String k, Object v) {
        if ("key".equals(k)) {
            setKey((String) v);
        }
        return values.put(k, v);
    }

    @Override
    public Object remove(Object k) {
        return values.remove(k);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        m.forEach(this::put);
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public Collection<Object> values() {
        return values.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return values.entrySet();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
