/*
 * Stand-in runtime part of the host platform's ORM: the type of a plain Java class, whose
 * properties are its bean getters (getX / isX), by name.
 */
package kd.bos.dataentity.serialization;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class PojoType implements IDataEntityType {
    private final Class<?> type;
    private final Map<String, Method> getters = new java.util.TreeMap<>();

    public PojoType(Class<?> type) {
        this.type = type;
        for (Method m : type.getMethods()) {
            String n = m.getName();
            if (m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class) {
                if (n.startsWith("get") && n.length() > 3) {
                    getters.put(Introspector.decapitalize(n.substring(3)), m);
                } else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) {
                    getters.put(Introspector.decapitalize(n.substring(2)), m);
                }
            }
        }
    }

    public Class<?> getType() {
        return type;
    }

    public Map<String, Method> getGetters() {
        return getters;
    }

    @Override
    public String getName() {
        return type.getSimpleName();
    }

    @Override
    public Map<String, IDataEntityProperty> getProperties() {
        Map<String, IDataEntityProperty> props = new LinkedHashMap<>();
        for (String name : getters.keySet()) {
            props.put(name, new IDataEntityProperty() {
                @Override
                public LocaleString getDisplayName() {
                    return new LocaleString(name);
                }

                @Override
                public String getName() {
                    return name;
                }
            });
        }
        return props;
    }
}
