/* Replacement for a sibling product's generic entity service: data access bound to one entity. */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    String getEntityName();

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy);

    DynamicObject[] query(String selectFields, Object[] pks);

    DynamicObject queryOne(String selectFields, Object pk);

    int count(QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    java.util.List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

    Object save(DynamicObject obj);
}
