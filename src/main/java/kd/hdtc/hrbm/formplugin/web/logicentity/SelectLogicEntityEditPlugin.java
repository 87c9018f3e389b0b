/*
 * The dialog that picks the logic entity a scene card works on (hrbm_selectlogicentity). It is the
 * entry-type dialog's logic-entity picker: the same "mainentity" F7 on the business object's main
 * entities, with the scene card passed on to the filter, and OK returns the card and the entity.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class SelectLogicEntityEditPlugin extends SelectCommonEntryEditPlugin {

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if ("mainentity".equals(beforeF7SelectEvent.getProperty().getName())) {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            String bizObjId = (String) this.getView().getFormShowParameter().getCustomParam("bizobj");
            String sceneCardConfigId = (String) this.getView().getFormShowParameter().getCustomParam("sceneCardconfigid");
            buildAndAddQFilter(listShowParameter.getListFilterParameter().getQFilters(), bizObjId, sceneCardConfigId);
        }
    }

    /**
     * The logic entities offered for that business object and scene card.
     */
    public void buildAndAddQFilter(List<QFilter> qFilters, String bizObjId, String sceneCardConfigId) {
        buildAndAddQFilter(qFilters, bizObjId);
    }

    @Override
    public void click(EventObject evt) {
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        DynamicObject logicEntity = this.getModel().getDataEntity().getDynamicObject("mainentity");
        if (logicEntity == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先选择逻辑实体。", "SelectLogicEntityEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("sceneCardconfigid", this.getModel().getDataEntity().getString("sceneCardconfigid"));
        result.put("logicntityid", logicEntity.getLong("id"));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }
}
