/* Stand-in for the host platform's network address helper: this machine's address. */
package kd.bos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetAddressUtils {
    public static String getLocalIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
