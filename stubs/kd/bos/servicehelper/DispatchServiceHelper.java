/*
 * Stand-in for the host platform's micro-service dispatch: the service named (cloud, app, IName)
 * is the stand-in class kd.<cloud>.<app>.Name; the method with that name and argument count runs.
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String simple = serviceName.startsWith("I") ? serviceName.substring(1) : serviceName;
        String cls = "kd." + cloudId + "." + appId + "." + simple;
        try {
            Class<?> type = Class.forName(cls);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
                    return m.invoke(type.getDeclaredConstructor().newInstance(), params);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service " + serviceName + "." + methodName, e);
        }
        throw new IllegalStateException("no service method " + cls + "." + methodName);
    }
}
