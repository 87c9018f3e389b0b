/* Stand-in for the host platform's collection of entry or multi-base-data rows of one row type. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
        this.type = new DynamicObjectType();
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type == null ? new DynamicObjectType() : type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, Collection<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (row != null && row.getParent() == null) {
            row.setParent(parent);
        }
        return super.add(row);
    }
}
