/* Stand-in for the host platform's TextProp: a dynamic property of that kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
    public TextProp() {
        super(null, "text");
    }

    public TextProp(String name, String kind) {
        super(name, kind);
    }
}
