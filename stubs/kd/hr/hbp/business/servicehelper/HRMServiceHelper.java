/* Replacement for a sibling product's micro-service helper: dispatches through the host's service dispatch. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }
}
