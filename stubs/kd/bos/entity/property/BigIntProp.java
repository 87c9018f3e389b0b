/* Stand-in for the host platform's BigIntProp: a dynamic property of the long kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BigIntProp extends DynamicProperty {
    public BigIntProp(String name, String kind) {
        super(name, kind);
    }
}
