package kd.hdtc.hrbm.formplugin.web.datafix;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * <p>通用校验/修复方案编辑界面抽象类</p>
 *
 */
public abstract class AbstractCommonEditPlugin extends HDTCDataBaseEdit {

    /**
     * 属性值改变监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        // 获取改变的属性
        String propertyName = args.getProperty().getName();
        // Either field can complete the pair that builds the code, so a change to either one
        // recomputes it.
        if (StringUtils.equals(propertyName, "entity")
                || StringUtils.equals(propertyName, "fieldkey")) {
            doEntityOrFieldChanged();
        }
    }

    /**
     * 字段、实体项改变时后续逻辑
     */
    private void doEntityOrFieldChanged() {
        // Both values are read from the data entity rather than from the event, so the code always
        // uses the current value of the field that did not change.
        DynamicObject entityDyn = getModel().getDataEntity().getDynamicObject("entity");
        String fieldKey = getModel().getDataEntity().getString("fieldkey");

        // 同步修改编码
        if (entityDyn != null && StringUtils.isNotEmpty(fieldKey)) {
            // For example, an entity with id 1001 and fieldkey name gives the number "1001.name".
            getModel().setValue("number", entityDyn.getString("id") + "." + fieldKey);
        } else {
            // If the entity or fieldkey is missing, the number is set to an empty string rather
            // than to null.
            getModel().setValue("number", "");
        }
    }
}
