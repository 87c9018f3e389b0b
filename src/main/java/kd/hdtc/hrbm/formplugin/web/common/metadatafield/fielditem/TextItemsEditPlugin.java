/*
 * Lets the user edit the minimum and maximum length of a text field item in a dialog and sends the
 * result back to the parent form. afterCreateNewData loads an incoming "value" map from the custom
 * show parameters into the MaxLength and MinLength fields. After the btnok operation finishes with
 * no validation errors, returnData checks the range. It then returns the type, a JSON value map
 * and a bracketed alias to the parent, and closes the dialog. The "type" custom parameter is
 * passed through unchanged.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 文本框字段项
 */
public class TextItemsEditPlugin extends AbstractHDTCFormPlugin {
    private static final String BTN_OK = "btnok";
    private static final String ALIAS = "alias";
    /**
     * MAX_LENGTH and MIN_LENGTH are both model field keys and keys of the incoming and returned
     * value maps, so renaming one changes what the parent must send and read.
     */
    private static final String MAX_LENGTH = "MaxLength";
    private static final String MIN_LENGTH = "MinLength";

    @Override
    public void initialize() {
        // 点击确定按钮
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        // Only a Map value is loaded; a missing value or one of another type leaves both fields at
        // their defaults, and a map lacking a key sets that field to null.
        if (data instanceof Map) {
            Map<String, Integer> value = (Map<String, Integer>) data;
            this.getModel().setValue(MAX_LENGTH, value.get(MAX_LENGTH));
            this.getModel().setValue(MIN_LENGTH, value.get(MIN_LENGTH));
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        ValidateResultCollection validateResult = afterDoOperationEventArgs.getOperationResult().getValidateResult();
        // Any validation error stops data from being returned, so the dialog stays open for
        // correction.
        if (CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
            String type = (String) this.getView().getFormShowParameter().getCustomParams().get("type");
            // 点击确认保存数据
            if (BTN_OK.equals(operateKey)) {
                this.returnData(type);
            }
        }
    }

    /**
     * 保存数据
     */
    private void returnData(String type) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        int maxLength = dataEntity.getInt(MAX_LENGTH);
        int minLength = dataEntity.getInt(MIN_LENGTH);
        // Equal lengths pass; for example min 5 and max 3 shows the error and returns early, so
        // nothing reaches the parent and the dialog stays open.
        if (minLength > maxLength) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("最小长度不能大于最大长度，请修改。", "TextItemsEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        StringBuilder builder = new StringBuilder("[");
        result.put("type", type);
        Map<String, Integer> items = this.getItems(minLength, maxLength);
        result.put("value", SerializationUtils.toJsonString(items));
        // The alias is the range as "[min,max]"; for example min 2 and max 50 gives "[2,50]".
        result.put(ALIAS, builder.append(minLength).append(",").append(maxLength).append("]").toString());
        // Data is handed to the parent before the view closes, so the parent receives this map.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * 获取单行文本框属性
     *
     * @param minLength 最小长度
     * @param maxLength 最大长度
     * @return 单行文本框：最小长度，最大长度
     */
    private Map<String, Integer> getItems(int minLength, int maxLength) {
        // The map always holds exactly the two length entries, keyed like the model fields so
        // afterCreateNewData can read it back when the dialog reopens.
        Map<String, Integer> items = Maps.newHashMapWithExpectedSize(4);
        items.put(MAX_LENGTH, maxLength);
        items.put(MIN_LENGTH, minLength);
        return items;
    }
}
