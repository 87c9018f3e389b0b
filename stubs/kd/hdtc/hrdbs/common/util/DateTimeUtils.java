/* Replacement for a sibling product's date utilities: the difference of two dates in a unit. */
package kd.hdtc.hrdbs.common.util;

import java.util.Date;

public class DateTimeUtils {
    /** The whole units ("s", "m", "h", "d") from start to end. */
    public static long dateDiff(String unit, Date start, Date end) {
        long ms = end.getTime() - start.getTime();
        switch (unit) {
            case "m":
                return ms / 60_000L;
            case "h":
                return ms / 3_600_000L;
            case "d":
                return ms / 86_400_000L;
            default:
                return ms / 1000L;
        }
    }
}
