/*
 * Entity picker for the business activity being modified. It takes the parent's filters, drops the
 * `cusstatus` condition for the `HRMP_MODIFY_ACTIVITY_OBJ_RULE` scene card, and always restricts
 * results to one fixed model type.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.hrmp;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.formplugin.web.logicentity.SelectLogicEntityEditPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 添加实体（您计划修改的业务活动对应的单据）
 *
 */
public class SelectActivityLogicEntityEditPlugin extends SelectLogicEntityEditPlugin {

    @Override
    public void buildAndAddQFilter(List<QFilter> qFilters, String bizObjId, String sceneCardConfigId) {
        // The parent filters are built first so that this method can remove and append conditions
        // on the same list.
        super.buildAndAddQFilter(qFilters, bizObjId, sceneCardConfigId);
        // 取消对当前状态的过滤
        if (HRStringUtils.equals(SceneCardConfigEnum.HRMP_MODIFY_ACTIVITY_OBJ_RULE.getStrId(), sceneCardConfigId)) {
            // Removes every filter on `cusstatus`, so entities in any current status are offered
            // for this scene only.
            qFilters.removeIf(it -> HRStringUtils.equals("cusstatus", it.getProperty()));
        }
        // 按模型类型过滤
        qFilters.add(new QFilter("template", "=", Long.valueOf("2073930363746622464")));
    }
}
