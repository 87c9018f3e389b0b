/*
 * Dialog where the user picks which currency field of the parent form backs an amount field. When
 * the page is created, the combo is filled from the parent's "entryentity" rows whose fieldtype is
 * the currency field type, and an earlier choice passed in the "value" custom param is
 * preselected. Pressing OK sends the chosen field key and caption back to the parent, then closes
 * the dialog.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 金额类型属性配置，选择对应的币别字段
 */
public class AmountItemsEditPlugin extends AbstractHDTCFormPlugin {

    /** 操作--确定  */
    private static final String BTN_OK = "btnok";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String SELECT_CURRENTCY = "selectcurrentcy";

    @Override
    public void initialize() {
        addClickListeners(BTN_OK, SELECT_CURRENTCY);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without a parent view there are no entry rows to read, so setup is skipped and the combo
        // stays empty.
        if (getView()
            .getParentView() == null) {
            return;
        }
        ComboEdit comboEdit = getView().getControl(SELECT_CURRENTCY);
        List<ComboItem> comboItems = generateBaseDataComboItemList();
        comboEdit.setComboItems(comboItems);
        Object value = getView().getFormShowParameter().getCustomParams().get("value");
        // Only a Map is taken as an earlier choice, and its "value" key holds the currency field
        // key to preselect.
        if (value instanceof Map) {
            Map<String, Object> result = (Map<String, Object>) value;
            // 填充值
            getModel().setValue(SELECT_CURRENTCY, result.get("value"));
        }
    }

    /**
     * 生成币别字段下拉框
     *
     * @return 父页面中币别字段的下拉项，没有币别字段时为null
     */
    private List<ComboItem> generateBaseDataComboItemList() {
        // The parent's rows are read on every call, so the items match the parent's current
        // entries when the dialog opens and when OK is pressed.
        DynamicObjectCollection entryEntity = getView().getParentView().getModel().getEntryEntity("entryentity");
        List<DynamicObject> currencyEntry = entryEntity.stream().filter(dy -> FieldTypeEnum.CURRENCYFIELD.getType().equals(dy.getString("fieldtype"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(currencyEntry)) {
            return null;
        }
        List<ComboItem> items = Lists.newArrayListWithExpectedSize(currencyEntry.size());
        for(DynamicObject field : currencyEntry) {
            String name = field.getString("ename");
            // Rows with no ename are left out. A row with ename "Currency" and epropkey "currency"
            // becomes an item with caption "Currency" and value "currency".
            if (HRStringUtils.isNotEmpty(name)) {
                ComboItem comboItem = new ComboItem(new LocaleString(name), field.getString("epropkey"));
                items.add(comboItem);
            }
        }
        return items;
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
        // If nothing is selected, no data is returned and the dialog just closes.
        String value = (String) getModel().getValue(SELECT_CURRENTCY);
        if (value!=null) {
            Map<String, Object> result = new HashMap<>(16);
            Map<String, Object> items = new HashMap<>(2);
            items.put("value", value);
            List<ComboItem> comboItems = generateBaseDataComboItemList();
            // The caption is found by matching the selected key against freshly rebuilt items;
            // with no match, CAPTION stays unset and the alias becomes null.
            for (ComboItem comboItem : comboItems == null ? Lists.<ComboItem>newArrayList() : comboItems) {
                if(value.equals(comboItem.getValue())){
                    items.put(CAPTION, comboItem.getCaption());
                }
            }
            // "value" carries the key and caption serialised as JSON, and the alias repeats the
            // caption on its own.
            result.put("value", SerializationUtils.toJsonString(items));
            result.put(ALIAS, items.get(CAPTION));
            getView().returnDataToParent(result);
        }

        // Closes whether or not any data was returned.
        getView().close();
    }
}
