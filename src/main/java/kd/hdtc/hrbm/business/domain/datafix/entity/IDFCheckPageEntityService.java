/* The check pages of data-fix scenes. */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IDFCheckPageEntityService extends IBaseEntityService {

    /** The scene's check pages; empty when there are none. */
    DynamicObject[] getCheckPagesByDfSceneId(Long sceneId);
}
