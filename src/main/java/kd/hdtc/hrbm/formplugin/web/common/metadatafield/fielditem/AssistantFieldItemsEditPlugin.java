/*
 * Dialog for choosing an assistant data group for a field. Clicking the selection field opens a
 * modal group picker. The picked group's alias and value are kept in the page cache as JSON under
 * "value", and OK sends that cached choice to the parent, then closes. An earlier choice passed as
 * a "value" map seeds both the field and the cache, so OK without picking again returns it
 * unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 辅助资料属性配置，选择辅助资料分组并回传
 *
 */
public class AssistantFieldItemsEditPlugin extends AbstractHDTCFormPlugin {

    /** 操作--确定  */
    private static final String BTN_OK = "btnok";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String SELECT_TYPE = "selecttype";
    private static final String SELECTASSITANTGROUP_PAGE = "ide_select_assitant_group";

    @Override
    public void initialize() {
        // SELECT_TYPE is registered too because clicking that field is what opens the group
        // picker.
        addClickListeners(BTN_OK, SELECT_TYPE);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object value = getView().getFormShowParameter().getCustomParams().get("value");
        if (value instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) value;
            // The field shows the caption, while the whole map is cached so returnData can send
            // back both caption and value.
            getModel().setValue(SELECT_TYPE, result.get(CAPTION));
            getPageCache().put("value", SerializationUtils.toJsonString(result));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case BTN_OK : returnData();
            break;
            case SELECT_TYPE :
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(SELECTASSITANTGROUP_PAGE);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The picker echoes this propertyName in its returned rows, and closedCallBack
                // uses it to find the row meant for this field.
                showParameter.setCustomParam("propertyName", SELECT_TYPE);
                CloseCallBack closeCallBack = new CloseCallBack(this, SELECT_TYPE);
                showParameter.setCloseCallBack(closeCallBack);
                // 打开页面
                getView().showForm(showParameter);
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if (SELECT_TYPE.equals(actionId)) {
            // 获取关闭返回的辅助资料分组信息
            List<Map<String, Object>> returnData = (List<Map<String, Object>>) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                for (Map<String, Object> data : returnData) {
                    // The first row for this field wins and any later rows are ignored.
                    if (SELECT_TYPE.equals(data.get("propertyName"))) {
                        getModel().setValue(SELECT_TYPE, data.get(ALIAS));
                        Map<String,Object> items = new HashMap<>(16);
                        // The picker's alias is stored under CAPTION so the cache has the same
                        // keys as the seeded map.
                        items.put(CAPTION, data.get(ALIAS));
                        items.put("value", data.get("value"));
                        getPageCache().put("value", JsonUtils.toStr(items));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 回传数据
     */
    private void returnData() {
        Map<String, Object> result = new HashMap<>(16);
        String selectCache = getPageCache().get("value");
        Map<String,Object> items;
        // With nothing cached, an empty map is serialised and the alias sent to the parent is
        // null.
        if (selectCache!=null) {
            items = JsonUtils.castType(selectCache, Map.class);
        } else {
            items = new HashMap<>(2);
        }
        result.put("value", SerializationUtils.toJsonString(items));
        result.put(ALIAS, items.get(CAPTION));
        getView().returnDataToParent(result);
        getView().close();
    }
}
