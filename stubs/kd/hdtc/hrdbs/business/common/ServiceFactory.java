/*
 * Replacement for a sibling product's service factory: one instance per service interface; the
 * implementation of a.b.IName (or a.b.Name) is a.b.impl.NameImpl.
 */
package kd.hdtc.hrdbs.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            service = create(type);
            Object earlier = SERVICES.putIfAbsent(type, service);
            service = earlier == null ? service : earlier;
        }
        return type.cast(service);
    }

    private static Object create(Class<?> type) {
        String simple = type.getSimpleName();
        if (simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1))) {
            simple = simple.substring(1);
        }
        String name = type.getPackage().getName() + ".impl." + simple + "Impl";
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no implementation " + name + " for " + type.getName(), e);
        }
    }
}
