/*
 * Dialog for picking a base data field and one of its display properties. The parent passes
 * "baseDataMap", keyed by field key, whose entries carry ename, epropkey and baseEntityId. The
 * first combo lists those fields, and choosing one reloads the second combo from the metadata of
 * that entry's baseEntityId. OK requires both choices and builds a "fieldName.propertyName"
 * caption. It then returns the type marker, the caption as alias and a JSON value to the parent.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 基础资料属性配置，选择基础资料字段及其显示属性
 *
 */
public class BaseDataPropItemsEditPlugin extends AbstractHDTCFormPlugin {

    /** 操作--确定  */
    private static final String BTN_OK = "btnok";
    private static final String ALIAS = "alias";
    private static final String CAPTION = "caption";
    private static final String REF_BASE_FIELD = "refbasefield";
    private static final String REF_DISPLAY_PROP = "refdisplayprop";

    /**
     * Type marker sent back with every result under the "type" key.
     */
    private static final String BASEDATA_PROP_FIELD = "BasedataPropField";

    @Override
    public void initialize() {
        addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object data = customParams.get("value");
        // 获取视图中基础资料选项下拉框信息
        Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
        List<ComboItem> comboItems = generateBaseDataComboItemList(baseDataMap);
        ComboEdit comboEdit = getView().getControl(REF_BASE_FIELD);
        comboEdit.setComboItems(comboItems);
        // An earlier choice is a map holding baseDataNumber and baseDataPropNumber. The property
        // combo is refilled only when that field number is present and the map is not empty.
        if (data instanceof Map) {
            Map<String, String> baseData = (Map<String, String>) data;
            String baseDataNumber = baseData.get("baseDataNumber");
            if (HRStringUtils.isNotEmpty(baseDataNumber) && CollectionUtils.isNotEmpty(baseDataMap)) {
                ComboEdit propComboEdit = getView().getControl(REF_DISPLAY_PROP);
                List<ComboItem> propComboItems = generatePropComboItemList(baseDataNumber,
                    baseDataMap.get(baseDataNumber));
                propComboEdit.setComboItems(propComboItems);
                getModel().setValue(REF_BASE_FIELD, baseDataNumber);
            }
            // Set after the base field, so the restored property is not left cleared if the
            // base-field change reaches propertyChanged. It is set even when the base field itself
            // was not restored.
            getModel().setValue(REF_DISPLAY_PROP, baseData.get("baseDataPropNumber"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyKey = propertyChangedArgs.getProperty().getName();
        // 选择基础资料字段时，更新显示属性字段下拉框
        if (HRStringUtils.equals(REF_BASE_FIELD, propertyKey)) {
            ComboEdit comboEdit = getView().getControl(REF_DISPLAY_PROP);
            String refBaseFieldNumber = (String) getModel().getValue(REF_BASE_FIELD);
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
            List<ComboItem> comboItems = generatePropComboItemList(refBaseFieldNumber, baseDataMap.get(refBaseFieldNumber));
            comboEdit.setComboItems(comboItems);
            // 清空此前选择的显示属性字段
            getModel().setValue(REF_DISPLAY_PROP, null);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case BTN_OK : returnData();
            break;
        }
    }

    /**
     * 回传数据
     */
    private void returnData() {
        DynamicObject dataEntity = getModel().getDataEntity();
        String refBaseField = dataEntity.getString(REF_BASE_FIELD);
        String refDisplayProp = dataEntity.getString(REF_DISPLAY_PROP);
        // Both choices are required; otherwise an error is shown and the dialog stays open.
        if (HRStringUtils.isEmpty(refBaseField) || HRStringUtils.isEmpty(refDisplayProp)) {
            getView().showErrorNotification(ResManager.loadKDString("基础资料字段或显示属性不能为空，请检查并修改。", "BaseDataPropItemsEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", BASEDATA_PROP_FIELD);
        StringBuilder builder = new StringBuilder();
        // 基础资料名.属性名
        Map<String, String> items = getItems(refBaseField, refDisplayProp);
        // For example, baseDataName "Department" and baseDataPropName "Name" give
        // "Department.Name"; a missing name is appended as the text "null".
        String caption = builder.append(items.get("baseDataName"))
            .append(".")
            .append(items.get("baseDataPropName")).toString();
        // The caption goes into the same map that is serialised, so "value" holds both numbers,
        // both names and the caption.
        items.put("caption", caption);
        result.put(ALIAS, caption);
        result.put("value", SerializationUtils.toJsonString(items));
        getView().returnDataToParent(result);
        getView().close();
    }

    /**
     * 获取属性
     *
     * @param refBaseField     参照基础资料
     * @param refDisplayProp   显示属性
     * @return 返回属性
     */
    private Map<String, String> getItems(String refBaseField, String refDisplayProp) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Map<String, Map<String, String>> baseDataMap = (Map<String, Map<String, String>>) customParams.get("baseDataMap");
        Map<String, String> baseData = baseDataMap.get(refBaseField);
        Map<String, String> items = Maps.newHashMapWithExpectedSize(4);
        items.put("baseDataNumber", refBaseField);
        items.put("baseDataName", baseData.get("ename"));
        items.put("baseDataPropNumber", refDisplayProp);
        // The property name is taken from the entity's metadata, not from baseDataMap.
        items.put("baseDataPropName", getBaseDataPropName(refDisplayProp, baseData.get("baseEntityId")));
        return items;
    }

    /**
     * 生成基础数据下拉框
     *
     * @param baseDataMap      基础资料选项
     * @return                 返回基础数据下拉框信息
     */
    private List<ComboItem> generateBaseDataComboItemList(Map<String, Map<String, String>> baseDataMap) {
        // A missing or empty map gives an empty list, so the combo is cleared rather than set to
        // null.
        if (CollectionUtils.isEmpty(baseDataMap)) {
            return new ArrayList<>();
        }
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(baseDataMap.size());
        for (Map<String, String> comboMap : baseDataMap.values()) {
            if (HRStringUtils.isNotEmpty(comboMap.get("ename"))) {
                // The item value is epropkey, and later lookups index baseDataMap with that value,
                // so each map key is expected to equal its entry's epropkey.
                ComboItem comboItem = new ComboItem(new LocaleString(comboMap.get("ename")), comboMap.get("epropkey"));
                items.add(comboItem);
            }
        }
        return items;
    }

    /**
     * 生成属性字段下拉框
     *
     * @param refBaseFieldNumber   参照基础资料
     * @param baseData             基础数据
     * @return                     返回属性字段下拉框信息
     */
    private List<ComboItem> generatePropComboItemList(String refBaseFieldNumber, Map<String, String> baseData) {
        // Any missing input, whether field number, map entry or entity id, gives an empty list.
        if (HRStringUtils.isEmpty(refBaseFieldNumber)) {
            return new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(baseData)) {
            return new ArrayList<>();
        }
        String entityId = baseData.get("baseEntityId");
        if (HRStringUtils.isEmpty(entityId)) {
            return new ArrayList<>();
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityTypeById(entityId);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(allFields.size());
        for(IDataEntityProperty field : allFields.values()) {
            // Fields marked as ignored by the database are skipped, so only stored fields can be
            // chosen.
            if (field.isDbIgnore()) {
                continue;
            }
            // The value is the field name, which getBaseDataPropName later uses to look the field
            // up again.
            ComboItem comboItem = new ComboItem(field.getDisplayName(), field.getName());
            items.add(comboItem);
        }
        return items;
    }

    /**
     * 获取基础数据属性名称
     *
     * @param refBaseFieldNumber     参照基础资料
     * @param entityId               实体标识
     * @return                       返回基础数据属性名称
     */
    private String getBaseDataPropName(String refBaseFieldNumber, String entityId) {
        // An empty string is returned for missing inputs or a field name the entity does not have.
        String baseDataPropName = "";
        if (HRStringUtils.isEmpty(refBaseFieldNumber)) {
            return baseDataPropName;
        }
        if (HRStringUtils.isEmpty(entityId)) {
            return baseDataPropName;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityTypeById(entityId);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        IDataEntityProperty iDataEntityProperty = allFields.get(refBaseFieldNumber);
        if (iDataEntityProperty == null) {
            return baseDataPropName;
        }
        // The display name's value for the current locale is what appears after the dot in the
        // caption.
        baseDataPropName = iDataEntityProperty.getDisplayName().getLocaleValue();
        return baseDataPropName;
    }
}
