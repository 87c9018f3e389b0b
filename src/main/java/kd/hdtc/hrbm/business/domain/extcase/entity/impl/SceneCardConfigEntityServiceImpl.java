/* Scene-card configurations, bound to their entity. */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class SceneCardConfigEntityServiceImpl extends BaseEntityServiceImpl implements ISceneCardConfigEntityService {
    public SceneCardConfigEntityServiceImpl() {
        super(ExtCaseConstants.SCENE_CARD_CONFIG_ENTITY);
    }

    @Override
    public DynamicObject queryById(Long id) {
        // A null id returns null at once without a query. Otherwise only the listed fields,
        // including the entry rows, are loaded.
        return id == null ? null : queryOne("id,number,name,containcase,entryentity", id);
    }
}
