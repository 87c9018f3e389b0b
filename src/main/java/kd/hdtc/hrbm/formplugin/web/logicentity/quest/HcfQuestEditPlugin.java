/*
 * Query-configuration dialog for a sub-info set. On OK it hands the caller's own show parameters
 * back to the parent, with a fixed template id and the form's `mulline` value added, and then
 * closes.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.quest;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 子信息集查询配置
 *
 */
public class HcfQuestEditPlugin extends AbstractHDTCFormPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the OK button is wired; the dialog has no other click handling.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if ("btnok".equals(key)) {
            // The show parameters map itself is extended and returned, so the parent receives its
            // original parameters plus the two added keys.
            final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("template", 1893679832626227200L);//固定的模型类型
            // `mulline` is passed as the form's string value, unchanged.
            customParams.put("mulline", this.getModel().getDataEntity().getString("mulline"));
            this.getView().returnDataToParent(customParams);
            this.getView().close();
        }
    }

}
