/* Replacement for a sibling product's common data service: rows of any entity by id or filter. */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseCommonDomainService {
    /** The row of the entity with that id, or null; an empty select means all fields. */
    DynamicObject queryOneById(String entityNumber, String selectFields, Object id);

    DynamicObject[] queryByFilter(String entityNumber, String selectFields, QFilter[] filters);
}
