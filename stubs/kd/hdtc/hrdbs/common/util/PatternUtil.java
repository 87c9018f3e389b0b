/* Replacement for a sibling product's pattern utilities. */
package kd.hdtc.hrdbs.common.util;

public class PatternUtil {
    /** True when the text holds an upper-case letter. */
    public static boolean containsUppercase(String text) {
        return text != null && !text.equals(text.toLowerCase(java.util.Locale.ROOT));
    }
}
