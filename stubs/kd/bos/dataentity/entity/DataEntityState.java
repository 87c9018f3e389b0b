/* Stand-in for the host platform's state of a data entity: the properties changed against its stored row. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityState {
    private final DynamicObject entity;

    public DataEntityState(DynamicObject entity) {
        this.entity = entity;
    }

    /** The simple properties whose value differs from the stored row (all set ones for a new row). */
    public List<IDataEntityProperty> getBizChangedProperties() {
        String name = entity.getDynamicObjectType().getName();
        DynamicObject stored = name == null || entity.getPkValue() == null ? null : host.Store.load(name, entity.getPkValue());
        List<IDataEntityProperty> changed = new ArrayList<>();
        for (String key : entity.values().keySet()) {
            Object now = entity.values().get(key);
            if (now instanceof DynamicObjectCollection || now instanceof DynamicObject) {
                continue;
            }
            if (stored == null || !Objects.equals(String.valueOf(now), String.valueOf(stored.values().get(key)))) {
                IDataEntityProperty p = entity.getDynamicObjectType().getProperty(key);
                changed.add(p == null ? new DynamicProperty(key, "value") : p);
            }
        }
        return changed;
    }
}
