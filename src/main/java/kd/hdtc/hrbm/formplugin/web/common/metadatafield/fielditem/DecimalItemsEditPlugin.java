/*
 * Edits the number of decimal places of a numeric field in a popup form. The opening map's "scale"
 * preloads the field. The result is returned after the "btnok" operation finishes without
 * validation errors rather than on a plain click, so the form's validation rules decide whether it
 * can close. The result carries the opener's "type" unchanged, the JSON {"scale": n} and the scale
 * as text for the alias.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

public class DecimalItemsEditPlugin extends AbstractHDTCFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String ALIAS = "alias";
    private static final String SCALE = "scale";

    @Override
    public void initialize() {
        // 监听按钮点击事件
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 打开form时的值即入口处传过来的值
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        if(data instanceof Map){
            // Only the "scale" entry is read; any other keys in the map are ignored.
            Map<String,Integer> value = (Map<String,Integer>)data;
            this.getModel().setValue(SCALE,value.get(SCALE));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 判断校验结果，成功则返回值
        ValidateResultCollection validateResult = afterDoOperationEventArgs
                .getOperationResult()
                .getValidateResult();
        // Any validation error keeps the form open and returns nothing.
        if (CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            // The type is read from the opening parameters at return time and passed through as
            // is; it is null if the opener sent none.
            String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");
            if (BTN_OK.equals(operateKey)) {
                this.returnData(type);
            }
        }
    }

    private void returnData(String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Example: scale 2 gives value {"scale":2} and alias "2".
        int scale = dataEntity.getInt(SCALE);
        // 要回填的值
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", type);

        Map<String, Integer> items = getItems(scale);
        result.put("value", SerializationUtils.toJsonString(items));
        result.put(ALIAS, String.valueOf(scale));
        this.getView().returnDataToParent(result);
        this.getView().close();
    }


    private Map<String, Integer> getItems(int scale) {
        Map<String, Integer> items = new HashMap<>(16);
        items.put(SCALE, scale);
        return items;
    }

}
