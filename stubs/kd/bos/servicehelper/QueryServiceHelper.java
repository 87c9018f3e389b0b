/* Stand-in for the host platform's query helper: plain rows from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    /**
     * selectFields is ignored here: each row comes back whole rather than as only the selected
     * columns.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Meta.entityType(entity), null);
        rows.addAll(Store.query(entity, filters, orderBy));
        return rows;
    }

    /** The first row that the filters match, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.query(entity, filters, null).isEmpty();
    }
}
