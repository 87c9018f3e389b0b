/* Replacement for a sibling product's object utilities. */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

public class HRObjectUtils {
    /** Null, an empty string, collection, map or array is empty. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o instanceof Object[] && ((Object[]) o).length == 0;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
