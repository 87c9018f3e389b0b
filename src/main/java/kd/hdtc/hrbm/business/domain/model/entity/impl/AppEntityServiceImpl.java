/* Applications, bound to their entity. */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.common.constant.BizObjConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * Every query and save inherited from the generic base service runs against the application
 * entity.
 */
public class AppEntityServiceImpl extends BaseEntityServiceImpl implements IAppEntityService {
    public AppEntityServiceImpl() {
        // The entity is fixed at construction and cannot be changed later.
        super(BizObjConstants.APP_ENTITY);
    }
}
