/* Stand-in for the host platform's developer service helper: the same identity as ISVService. */
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }
}
