/* Stand-in for the host platform's list set-filter event: filters and order the list applies. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
