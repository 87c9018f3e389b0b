/* Data-fix scenes (hrbm_dfsceneinfo) seen from the business models (logic-entity relations) they belong to. */
package kd.hdtc.hrbm.business.domain.datafix;

import java.util.List;
import java.util.Map;

public interface IDFBMSceneDomainService {
    /** The id of the enabled scene of that business model, 0 when it has none. */
    Long getIdLogicEntityId(Long logicEntityId);

    /** Per business model with an enabled scene: the keys of its data-fix fields, comma-joined. */
    Map<Long, String> getDFDataByBMIdList(List<Long> bmIds);

    /** Per business model with an enabled scene: "是". Models without one have no entry. */
    Map<Long, String> getExistsByBMIdList(List<Long> bmIds);
}
