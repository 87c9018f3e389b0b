/*
 * The shared task pools (entity hrbm_sharedtaskpool), their supported-field settings and the
 * query entities and list forms of their in-progress and finished task lists.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface SharedTaskPoolDomainService {
    /** The shared task pool with that pk, or null. */
    DynamicObject queryTaskPoolById(Object pkId);

    /** A JSON object of strings as a map; null or blank gives an empty map. */
    Map<String, String> jsonStr2Map(String json);

    /**
     * Saves the pool's process and finish query entity (its task entity joined with the source
     * bill) and list form from its grid rows, and stores the list form numbers on the pool.
     */
    void saveQueryList(DynamicObject taskPool);
}
