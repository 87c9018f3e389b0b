/* Logic entities (business models), bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class LogicEntityEntityServiceImpl extends BaseEntityServiceImpl implements ILogicEntityEntityService {
    public LogicEntityEntityServiceImpl() {
        // Passes the entity number hrbm_logicentity to the base class. This is the same value as
        // BizObjConstants.LOGIC_ENTITY, and the tree and logic-entity domain services query
        // through this service.
        super("hrbm_logicentity");
    }
}
