/* Check pages of data-fix scenes, bound to their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFCheckPageEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

/**
 * The constructor binds the inherited query helpers to the check-page entity.
 */
public class DFCheckPageEntityServiceImpl extends BaseEntityServiceImpl implements IDFCheckPageEntityService {
    public DFCheckPageEntityServiceImpl() {
        super(DataFixConstants.DF_CHECK_PAGE_ENTITY);
    }

    @Override
    public DynamicObject[] getCheckPagesByDfSceneId(Long sceneId) {
        // Filters on the scene reference dfsceneinfo.id, loads only id, checkentity and
        // checkparamcfg, and returns pages in ascending id order.
        return query("id,checkentity,checkparamcfg", new QFilter[]{new QFilter("dfsceneinfo.id", "=", sceneId)}, "id asc");
    }
}
