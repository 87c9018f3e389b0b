/* Business objects, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * Every query and save inherited from the generic base service runs against the business-object
 * entity of the model tree.
 */
public class BizObjEntityServiceImpl extends BaseEntityServiceImpl implements IBizObjEntityService {
    public BizObjEntityServiceImpl() {
        // The entity is fixed at construction and cannot be changed later.
        super(BizObjConstants.BIZ_OBJ_ENTITY);
    }
}
