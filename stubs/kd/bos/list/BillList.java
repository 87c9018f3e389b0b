/* Stand-in for the host platform's list grid of a bill list: the entity it lists. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private String entityId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    private final ListFilterParameter filterParameter = new ListFilterParameter();

    /** The filters the embedded list applies to its rows. */
    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }
}
