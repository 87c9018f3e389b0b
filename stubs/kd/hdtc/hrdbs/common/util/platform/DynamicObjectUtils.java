/* Replacement for a sibling product's data-entity utilities: large text fields. */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {
    public static void setBigText(DynamicObject obj, String field, String text) {
        obj.set(field, text);
    }
}
