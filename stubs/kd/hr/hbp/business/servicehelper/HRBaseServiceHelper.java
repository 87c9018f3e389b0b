/* Replacement for a sibling product's data helper bound to one entity: reads the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** The whole rows the filters match. */
    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The first row that the filters match, or null. */
    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows that the filters match, whole (entries included). */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    /** The first row that the filters match, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(filters);
    }

    /** The row with that pk, or the first row a QFilter matches; null when there is none. */
    public DynamicObject queryOne(String selectFields, Object pkOrFilter) {
        if (pkOrFilter instanceof QFilter) {
            List<DynamicObject> rows = Store.query(entityName, new QFilter[]{(QFilter) pkOrFilter}, null);
            return rows.isEmpty() ? null : rows.get(0);
        }
        return Store.load(entityName, pkOrFilter);
    }

    /** The rows that the filters match in that order ("index", "index desc"). */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The first matching row as a flat row: each selected field, dotted ones included, is a plain value. */
    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters, null);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject flat = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType());
        for (String field : selectFields.split(",")) {
            Object v = rows.get(0).get(field.trim());
            flat.set(field.trim(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return flat;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    public Object[] save(DynamicObject[] rows) {
        return kd.bos.servicehelper.SaveServiceHelper.save(rows);
    }
}
