/* Relations of logic entities to their entity metadata (metadatanum). */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface LogicEntityRelService extends IBaseEntityService {

    /** The relation rows of these logic entities, never null. */
    DynamicObject[] queryByLogicEntityIds(List<Long> logicEntityIds);

    /** The relation row, or null. */
    DynamicObject queryById(Long id);
}
