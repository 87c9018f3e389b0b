/* Data-fix scenes, bound to their entity; scenes are matched by the number of their entity. */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.BaseEntityServiceImpl;

public class DFSceneInfoEntityServiceImpl extends BaseEntityServiceImpl implements DFSceneInfoEntityService {
    /**
     * The field list every query here selects, including the dffientryentity entry of fields; a
     * field added here appears in all of them.
     */
    private static final String FIELDS = "id,number,name,entity,bizmodel,createorg,dffientryentity";

    public DFSceneInfoEntityServiceImpl() {
        super(DataFixConstants.DF_SCENE_INFO_ENTITY);
    }

    @Override
    public DynamicObject[] queryAllByEntityNumber(List<String> entityNumbers) {
        // Scenes of all the given entity numbers, in ascending id order.
        return query(FIELDS, new QFilter[]{new QFilter("entity.number", "in", entityNumbers)}, "id asc");
    }

    @Override
    public Boolean isExistsByEntityNumber(String entityNumber) {
        // Counts every scene of the entity, enabled or not.
        return count(new QFilter[]{new QFilter("entity.number", "=", entityNumber)}) > 0;
    }

    @Override
    public DynamicObject queryById(Long id) {
        return queryOne(FIELDS, id);
    }

    @Override
    public DynamicObject[] queryByIdList(List<Long> ids) {
        // No sort order is passed, so rows need not follow the order of ids.
        return query(FIELDS, new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public void updateEnableByEntityNumber(String entityNumber) {
        // enable is added to the field list so it can be set, and each matching scene is then
        // saved on its own.
        for (DynamicObject scene : query(FIELDS + ",enable", new QFilter[]{new QFilter("entity.number", "=", entityNumber)})) {
            // "0" is the value that DFBMSceneDomainServiceImpl filters out as disabled.
            scene.set("enable", "0");
            save(scene);
        }
    }
}
