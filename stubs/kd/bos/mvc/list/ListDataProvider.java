/*
 * Stand-in for the host platform's list data provider: one page of the list entity's rows under
 * the list's filters and order. The list view sets the query before it asks for the data.
 */
package kd.bos.mvc.list;

import java.util.List;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private QFilter[] filters;
    private String orderBy;

    public void setQuery(String entityName, QFilter[] filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Store.query(entityName, filters, orderBy);
        DynamicObjectType type = Meta.entityType(entityName);
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        for (int i = Math.max(start, 0); i < rows.size() && (limit <= 0 || i < start + limit); i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
