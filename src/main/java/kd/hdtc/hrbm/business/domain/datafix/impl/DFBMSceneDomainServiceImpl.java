/* Data-fix scenes seen from their business models; disabled scenes (enable = "0") do not count. */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFBMSceneDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;

/**
 * Links scenes to business models through bizmodel.id, and every query goes through enabledScenes.
 */
public class DFBMSceneDomainServiceImpl implements IDFBMSceneDomainService {
    /**
     * Taken from ServiceFactory when this object is created, so all instances share the same
     * entity service.
     */
    private final DFSceneInfoEntityService sceneInfoEntityService = ServiceFactory.getService(DFSceneInfoEntityService.class);

    private DynamicObject[] enabledScenes(List<Long> bmIds) {
        // Any enable value other than "0" counts as enabled; rows come in ascending id order,
        // lowest id first.
        return sceneInfoEntityService.query("id,bizmodel,enable,dffientryentity",
            new QFilter[]{new QFilter("bizmodel.id", "in", bmIds), new QFilter("enable", "!=", "0")}, "id asc");
    }

    @Override
    public Long getIdLogicEntityId(Long logicEntityId) {
        List<Long> ids = new ArrayList<>();
        ids.add(logicEntityId);
        DynamicObject[] scenes = enabledScenes(ids);
        // When a model has several enabled scenes, the one with the lowest id is returned; 0 means
        // none.
        return scenes.length == 0 ? 0L : scenes[0].getLong("id");
    }

    @Override
    public Map<Long, String> getDFDataByBMIdList(List<Long> bmIds) {
        Map<Long, String> fields = new HashMap<>();
        for (DynamicObject scene : enabledScenes(bmIds)) {
            List<String> keys = new ArrayList<>();
            // Only fields marked isdatafix are kept: fields a (true), b (false) and c (true) give
            // "a,c".
            for (DynamicObject field : scene.getDynamicObjectCollection("dffientryentity")) {
                if (field.getBoolean("isdatafix")) {
                    keys.add(field.getString("fieldkey"));
                }
            }
            // If two enabled scenes share a model, the later one (higher id) overwrites the
            // earlier; a scene with no repaired field maps to "".
            fields.put(scene.getLong("bizmodel.id"), String.join(",", keys));
        }
        return fields;
    }

    @Override
    public Map<Long, String> getExistsByBMIdList(List<Long> bmIds) {
        Map<Long, String> exists = new HashMap<>();
        for (DynamicObject scene : enabledScenes(bmIds)) {
            // The same lookup as getDFDataByBMIdList, but it records only that an enabled scene
            // exists.
            exists.put(scene.getLong("bizmodel.id"), "是");
        }
        return exists;
    }
}
