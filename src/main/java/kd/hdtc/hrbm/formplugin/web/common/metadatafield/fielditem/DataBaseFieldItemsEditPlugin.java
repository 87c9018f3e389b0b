/*
 * Lets the user pick one base data record in a popup form and returns it to the opener. The
 * incoming map's "id" preselects "basedatafield", and the whole map is cached as JSON. On OK, the
 * selected record's "dentityid", "id" and localized "name" are packed into a JSON value, the name
 * becomes the alias, and getDatabaseFieldType supplies the type tag.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

public class DataBaseFieldItemsEditPlugin  extends AbstractHDTCFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String VALUE = "value";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String BASE_DATA_FIELD = "basedatafield";

    @Override
    public void initialize() {
        // 监听按钮点击事件
        this.addClickListeners(BTN_OK);
    }

    /**
     * Type tag for the result; subclasses can override it to report another field type.
     */
    protected String getDatabaseFieldType() {
        return "BasedataField";
    }

    // 在事件内取到入口处传过来的值，给字段赋值
    @Override
    public void afterCreateNewData(EventObject e) {
        // 打开form时的值即入口处传过来的值
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
        // 获取当前视图的model
        IDataModel model = this.getModel();

        // A non-map parameter leaves the field empty and the cache unset.
        if (value instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) value;
            // 给字段赋值
            model.setValue(BASE_DATA_FIELD, result.get("id"));
            getPageCache().put(VALUE, SerializationUtils.toJsonString(result));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                returnData();
                break;
            default:
                break;
        }
    }

    private void returnData() {
        // 要回填的值
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", getDatabaseFieldType());

        // 处理items
        Map<String, Object> items = getItems();
        result.put(VALUE, SerializationUtils.toJsonString(items));
        // The alias is the caption's LocaleString object, not a plain string, and it is null when
        // nothing is selected.
        result.put(ALIAS, items.get(CAPTION));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    private Map<String, Object> getItems() {
        Map<String, Object> items = new HashMap<>(16);
        IDataModel model = this.getModel();
        DynamicObject dynamicObject = model.getDataEntity().getDynamicObject(BASE_DATA_FIELD);
        // With no record selected, the map is empty, so the returned value is "{}".
        if (null == dynamicObject) {
            return items;
        }
        items.put(VALUE, dynamicObject.getString("dentityid"));
        items.put("id", dynamicObject.getString("id"));
        items.put(CAPTION, dynamicObject.getLocaleString("name"));
        return items;
    }

}
