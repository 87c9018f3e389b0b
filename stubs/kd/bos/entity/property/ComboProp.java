/* Stand-in for the host platform's ComboProp: a dynamic property of that kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    public ComboProp(String name, String kind) {
        super(name, kind);
    }
}
