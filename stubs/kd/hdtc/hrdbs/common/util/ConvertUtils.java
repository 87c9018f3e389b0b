/* Replacement for a sibling product's conversion utilities. */
package kd.hdtc.hrdbs.common.util;

public class ConvertUtils {
    /** The array's elements as a modifiable list; null gives an empty list. */
    public static <T> java.util.List<T> toList(T[] array) {
        return array == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(java.util.Arrays.asList(array));
    }

    public static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString().trim());
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /** The whole number of the value; null or blank gives 0. */
    public static int toInt(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
