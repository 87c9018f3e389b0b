/* Replacement for a sibling product's conversion utilities. */
package kd.hdtc.hrdbs.common.util;

public class ConvertUtils {
    public static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }
}
