/* Stand-in for the host platform's business-data helper: loads whole rows from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    /**
     * selectFields is ignored here: whole rows come back, not only the listed properties.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.query(entity, filters, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.load(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        return Store.load(entity, pk);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Meta.entityType(entity));
    }
}
