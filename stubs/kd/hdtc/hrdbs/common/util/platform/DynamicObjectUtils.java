/* Replacement for a sibling product's data-entity utilities: large text fields. */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {
    public static void setBigText(DynamicObject obj, String field, String text) {
        obj.set(field, text);
    }

    /** The full text of a large text field: the "_tag" value that holds it, else the field itself. */
    public static String getBigText(DynamicObject obj, String field) {
        String tag = obj.getString(field + "_tag");
        return tag == null || tag.isEmpty() ? obj.getString(field) : tag;
    }
}
