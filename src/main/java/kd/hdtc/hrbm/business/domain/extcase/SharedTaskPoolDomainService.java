/* The shared task pools (entity hrbm_sharedtaskpool) and their supported-field settings. */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface SharedTaskPoolDomainService {
    /** The shared task pool with that pk, or null. */
    DynamicObject queryTaskPoolById(Object pkId);

    /** A JSON object of strings as a map; null or blank gives an empty map. */
    Map<String, String> jsonStr2Map(String json);
}
