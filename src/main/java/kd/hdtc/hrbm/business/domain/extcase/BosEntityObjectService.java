/* The host's entity objects (bos_entityobject): one row per entity, with number, name and model type. */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface BosEntityObjectService {
    /** The entity objects with those numbers, keyed by number. */
    Map<String, DynamicObject> queryOneByNumberList(List<String> numbers);
}
