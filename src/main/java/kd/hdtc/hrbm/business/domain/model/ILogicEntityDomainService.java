/* Logic entities (business models). */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ILogicEntityDomainService {
    /** The logic entity with that id (a number or its text), or null for null or an unknown id. */
    DynamicObject getLogicEntityInfoById(Object id);

    /** The logic entities with that number; empty when there are none. */
    DynamicObject[] getLogicEntityInfoByNumber(String number);

    /** The logic entities whose business object belongs to one of those apps. */
    DynamicObject[] getLogicEntityByAppId(List<Object> appIds);
}
