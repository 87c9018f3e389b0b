/* Replacement for a sibling product's generic entity service implementation, over the host's helpers. */
package kd.hdtc.hrdbs.business.entity;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

public class BaseEntityServiceImpl implements IBaseEntityService {
    private final String entityName;

    public BaseEntityServiceImpl(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy);
    }

    @Override
    public DynamicObject[] query(String selectFields, Object[] pks) {
        return query(selectFields, new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    @Override
    public DynamicObject queryOne(String selectFields, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectFields);
    }

    @Override
    public int count(QFilter[] filters) {
        return query("id", filters).length;
    }

    /** The whole rows (with their entries and references) that the filters match. */
    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, null, filters);
    }

    /** The plain rows that the filters match. */
    @Override
    public java.util.List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return java.util.Arrays.asList(query(selectFields, filters));
    }

    @Override
    public Object save(DynamicObject obj) {
        return SaveServiceHelper.save(new DynamicObject[]{obj})[0];
    }
}
