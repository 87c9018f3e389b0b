/* Stand-in for the host platform's BasedataProp: a dynamic property of that kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, String kind) {
        super(name, kind);
    }
}
