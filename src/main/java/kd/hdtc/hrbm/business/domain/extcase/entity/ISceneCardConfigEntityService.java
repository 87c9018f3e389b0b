/* Scene-card configurations (hrbm_scenecardconfig). */
package kd.hdtc.hrbm.business.domain.extcase.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface ISceneCardConfigEntityService extends IBaseEntityService {
    /** The whole configuration row, or null. */
    DynamicObject queryById(Long id);
}
