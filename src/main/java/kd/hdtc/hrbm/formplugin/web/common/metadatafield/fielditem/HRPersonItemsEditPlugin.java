/*
 * Lets the user choose a person entity name from a drop-down in a popup form and returns the
 * choice with its display name. afterCreateNewData copies the incoming "personEntityName" into the
 * field and caches the whole map as JSON. On OK, returnData blocks a blank choice. getItems then
 * builds a map of the chosen value and the matching combo item's name, which is serialized as the
 * value, with the name used as the alias. The result map holds no "type" entry.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRPersonItemsEditPlugin extends AbstractHDTCFormPlugin {

    private static final String PERSONENTITY_NAME = "personEntityName";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String BTN_OK = "btnok";

    @Override
    public void initialize() {
        // 监听按钮点击事件
        this.addClickListeners(BTN_OK);
    }

    // 在事件内取到入口处传过来的值，给字段赋值
    @Override
    public void afterCreateNewData(EventObject e) {
        // 打开form时的值即入口处传过来的值
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        // 获取当前视图的model
        IDataModel model = this.getModel();

        if(value instanceof Map){
            Map<String,Object> result = (Map<String,Object>)value;
            // 给字段赋值
            model.setValue(PERSONENTITY_NAME,result.get(PERSONENTITY_NAME));
            getPageCache().put("value", SerializationUtils.toJsonString(result));
        }
    }

    @Override
    public void click(EventObject evt){
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                returnData();
                break;
            default:
                break;
        }
    }

    private void returnData(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String personEntityName = dataEntity.getString(PERSONENTITY_NAME);
        // A blank choice shows a notification and keeps the form open with nothing returned.
        if (HRStringUtils.isBlank(personEntityName)){
            this.getView().showErrorNotification(ResManager.loadKDString("“下拉值”不能为空",
                    "HRPersonItemsEditPlugin_0", "hdtc-hrbm-formplugin"));
            return;
        }

        // 要回填的值
        Map<String, Object> result = new HashMap<>(16);
        // 处理items
        Map<String, Object> items = getItems();
        result.put("value", SerializationUtils.toJsonString(items));
        result.put(ALIAS, items.get(CAPTION));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    private Map<String, Object> getItems() {
        Map<String, Object> items = new HashMap<>(16);
        IDataModel model = this.getModel();

        // 取下拉值
        DynamicObject dataEntity = model.getDataEntity();
        String personEntityName = dataEntity.getString(PERSONENTITY_NAME);

        items.put(PERSONENTITY_NAME, personEntityName);
        // 取下拉值对应的显示名称
        ComboProp  prop = ((ComboProp) getModel().getDataEntity().getDataEntityType().getProperties().get(PERSONENTITY_NAME));
        if(prop != null){
            // Scans the options in order, and the first one whose value equals the chosen name
            // supplies the caption. If none matches, the caption key is absent and the alias is
            // null.
            for (ValueMapItem valueMapItem : prop.getComboItems()) {
                if (valueMapItem.getValue().equals(personEntityName)){
                    // getName gives the option's display name, which becomes both the caption and
                    // the returned alias.
                    items.put(CAPTION,valueMapItem.getName());
                    break;
                }
            }
        }

        return items;
    }

}
