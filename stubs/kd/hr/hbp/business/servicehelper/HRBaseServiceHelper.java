/* Replacement for a sibling product's data helper bound to one entity: reads the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The row with that pk, or the first row a QFilter matches; null when there is none. */
    public DynamicObject queryOne(String selectFields, Object pkOrFilter) {
        if (pkOrFilter instanceof QFilter) {
            List<DynamicObject> rows = Store.query(entityName, new QFilter[]{(QFilter) pkOrFilter}, null);
            return rows.isEmpty() ? null : rows.get(0);
        }
        return Store.load(entityName, pkOrFilter);
    }
}
