/*
 * Stand-in for the host platform's ORM JSON serializer: a plain Java object becomes a map of its
 * bean properties; nested objects and collection items become maps the same way, multi-language
 * texts become {locale: text} and null values are left out.
 */
package kd.bos.dataentity.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class DcJsonSerializer {
    private final ListDcxmlBinder binder;

    public DcJsonSerializer(ListDcxmlBinder binder) {
        this.binder = binder;
    }

    public Map<String, Object> serializeToMap(Object entity, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Method> e : new PojoType(entity.getClass()).getGetters().entrySet()) {
            Object v;
            try {
                v = e.getValue().invoke(entity);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new IllegalStateException(ex);
            }
            if (v != null) {
                map.put(e.getKey(), value(v));
            }
        }
        return map;
    }

    private Object value(Object v) {
        if (v instanceof ILocaleString) {
            Map<String, String> texts = new LinkedHashMap<>();
            texts.put(SerializationUtils.LOCALE, ((ILocaleString) v).getLocaleValue());
            return texts;
        }
        if (v instanceof Collection) {
            List<Object> items = new ArrayList<>();
            for (Object item : (Collection<?>) v) {
                items.add(item == null ? null : value(item));
            }
            return items;
        }
        if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean || v instanceof Map || v instanceof Enum
                || v.getClass().getName().startsWith("java.")) {
            return v;
        }
        return serializeToMap(v, null);
    }
}
