/* Stand-in for the host platform's ComboProp: a dynamic property of that kind. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    private java.util.List<kd.bos.entity.ValueMapItem> comboItems = new java.util.ArrayList<>();

    public ComboProp(String name, String kind) {
        super(name, kind);
    }

    public java.util.List<kd.bos.entity.ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(java.util.List<kd.bos.entity.ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }
}
