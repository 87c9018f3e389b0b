/* Stand-in for the host platform's developer service: the current developer comes from the run's setting "isv". */
package kd.bos.isv;

public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(host.Host.setting("isv", "isvdev"));
    }
}
