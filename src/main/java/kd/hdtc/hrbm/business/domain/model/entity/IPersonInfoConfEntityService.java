/* Person-information configurations of entities (hom_personinfoconf). */
package kd.hdtc.hrbm.business.domain.model.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IPersonInfoConfEntityService extends IBaseEntityService {
    /** The configuration of the entity with that number (field entityobj), or null. */
    DynamicObject queryOriginalByEntityObj(String entityNumber);
}
