/* Business-model publish records, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IBizModelPublishEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * Every query and save inherited from the generic base service runs against the business-model
 * publish entity, whose rows list the logic entities each publish carries.
 */
public class BizModelPublishEntityServiceImpl extends BaseEntityServiceImpl implements IBizModelPublishEntityService {
    public BizModelPublishEntityServiceImpl() {
        // The entity is fixed at construction and cannot be changed later.
        super(BizObjConstants.BIZ_MODEL_PUBLISH_ENTITY);
    }
}
