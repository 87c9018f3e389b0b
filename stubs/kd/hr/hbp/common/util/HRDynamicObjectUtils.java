/* Replacement for a sibling product's data-entity utilities. */
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies every value of the source (references and the id included) into the target. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            target.set(e.getKey(), source.get(e.getKey()));
        }
    }
}
