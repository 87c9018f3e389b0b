/* Data-fix scenes: one scene per business entity, with the fields it repairs. */
package kd.hdtc.hrbm.business.domain.datafix.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface DFSceneInfoEntityService extends IBaseEntityService {

    DynamicObject[] queryAllByEntityNumber(List<String> entityNumbers);

    Boolean isExistsByEntityNumber(String entityNumber);

    DynamicObject queryById(Long id);

    DynamicObject[] queryByIdList(List<Long> ids);

    /** Disables (enable = "0") the scenes of that entity number. */
    void updateEnableByEntityNumber(String entityNumber);
}
