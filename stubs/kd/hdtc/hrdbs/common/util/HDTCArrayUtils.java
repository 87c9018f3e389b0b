/* Replacement for a sibling product's array utilities. */
package kd.hdtc.hrdbs.common.util;

public class HDTCArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
