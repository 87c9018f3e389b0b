/* Business-model records, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IBizModelRecordEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * Every query and save inherited from the generic base service runs against the business-model
 * record entity, which registers models for delivery.
 */
public class BizModelRecordEntityServiceImpl extends BaseEntityServiceImpl implements IBizModelRecordEntityService {
    public BizModelRecordEntityServiceImpl() {
        // The entity is fixed at construction and cannot be changed later.
        super(BizObjConstants.BIZ_MODEL_RECORD_ENTITY);
    }
}
