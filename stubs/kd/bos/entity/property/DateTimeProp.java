/* Stand-in for the host platform's DateTimeProp: a dynamic property of the date and datetime kinds. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateTimeProp(String name, String kind) {
        super(name, kind);
    }
}
