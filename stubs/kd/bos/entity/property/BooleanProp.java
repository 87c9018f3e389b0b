/* Stand-in for the host platform's BooleanProp: a dynamic property of that kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {
    public BooleanProp() {
        super(null, "boolean");
    }

    public BooleanProp(String name, String kind) {
        super(name, kind);
    }
}
