/*
 * Keeps the number field equal to the number of the chosen extcase: clearing extcase clears
 * number, choosing one copies its number, and the number control is then redrawn so the form shows
 * the new value.
 */
package kd.hdtc.hrbm.formplugin.web.configrelmapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * 约定性扩展映射 - edit
 */
public class ConfigRelMappingEditPlugin extends HDTCDataBaseEdit {

    /**
     * 属性变化事件监听
     *
     * @param args 事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        if ("extcase".equals(args.getProperty().getName())) {
            // Only the first change-set entry is read; its new value is the selected extcase
            // object, or empty when the selection was cleared.
            DynamicObject extCase = (DynamicObject) args.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(extCase)) {
                this.getModel().setValue("number", null);
            } else {
                this.getModel().setValue("number", extCase.getString("number"));
            }
            this.getView().updateView("number");
        }
    }
}
