/* Replacement for a sibling product's developer utilities. */
package kd.hdtc.hrdbs.common.util;

import kd.bos.isv.ISVService;

public class IsvUtils {
    /** True when the developer id is the current developer's. */
    public static boolean isCurrentIsv(String isv) {
        return isv != null && isv.equals(ISVService.getISVInfo().getId());
    }
}
