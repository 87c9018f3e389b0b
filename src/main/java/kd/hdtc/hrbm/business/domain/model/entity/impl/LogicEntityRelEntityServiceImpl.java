/* Relations between logic entities, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class LogicEntityRelEntityServiceImpl extends BaseEntityServiceImpl implements ILogicEntityRelEntityService {
    public LogicEntityRelEntityServiceImpl() {
        // Passes the entity number hrbm_logicentityrel to the base class. BizObjConstants has no
        // constant for this entity, so renaming the entity means changing this literal.
        super("hrbm_logicentityrel");
    }
}
