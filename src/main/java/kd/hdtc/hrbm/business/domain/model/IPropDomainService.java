/* Properties (fields) of logic entities. */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPropDomainService {
    /** All properties of the logic entity, its own and the extended ones, deleted ones included. */
    List<DynamicObject> getPropByEntityIdAndExtends(Long logicEntityId);

    /**
     * count free property indexes (eindex) of the logic entity (null or 0: a new one), from
     * THREE_HUNDRED + 10 up in steps of 10, capped at PROP_MAX_INDEX.
     */
    java.util.LinkedList<Integer> getPropIndexList(Long logicEntityId, int count);

    /** The logic entity's properties that are not deleted, without the preset ones (base config "PROP_WHITE" keys). */
    List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(Long logicEntityId);
}
