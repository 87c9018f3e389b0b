/*
 * Edits the options of a drop-down field in a popup form. The opener passes a list of maps with
 * "caption", "value" and "itemVisible". afterCreateNewData loads these one per row into
 * "entryentity" and also stores the list as JSON in the page cache. propertyChanged warns when an
 * option value repeats in another row. On OK, returnData refuses any row with an empty value. It
 * then turns the rows into ComboItem objects, serializes them through DcJsonSerializer using the
 * nested ComboJsonSerializer holder, and returns them with a comma-joined caption alias.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class ComboFieldItemsEditPlugin extends AbstractHDTCFormPlugin {
    private static final String BTN_OK = "btnok";
    private static final String VALUE = "value";
    private static final String CAPTION = "caption";
    private static final String ALIAS = "alias";
    private static final String ITEMS = "items";
    private static final String COMBO_FIELD_TYPE = "ComboField";
    private static final String ITEM_VISIBLE = "itemvisible";

    @Override
    public void initialize() {
        // 监听按钮点击事件
        this.addClickListeners(BTN_OK);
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

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // 打开form时的值即入口处传过来的值
        Object value = this.getView().getFormShowParameter().getCustomParams().get("value");

        // Input that is not a list is treated as an empty list, so the grid stays blank and the
        // cache holds an empty JSON array.
        List<Map<String, Object>> items = value instanceof List ? (List) value : new ArrayList<>();
        if (items.size() > 0) {
            // 获取当前视图的model
            IDataModel model = this.getModel();
            // 给分录实体批量创建新行，行数和前面传入的值一样
            int[] rowIndexs = model.batchCreateNewEntryRow("entryentity", items.size());
            // 给每一行的字段赋值
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                // 给分录实体内的每行赋值
                Map<String, String> caption = (Map<String, String>) item.get("caption");
                // The texts of all languages go into the cell as one multi-language value.
                model.setValue("caption", LocaleString.fromMap(caption), rowIndexs[i]);
                model.setValue("value", item.get("value"), rowIndexs[i]);
                // The incoming key is "itemVisible" while the grid field is "itemvisible".
                model.setValue(ITEM_VISIBLE, item.get("itemVisible"), rowIndexs[i]);
            }

        }
        // Written even when the list is empty.
        getPageCache().put(VALUE, SerializationUtils.toJsonString(items));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        if (VALUE.equals(propName)) {
            ChangeData data = args.getChangeSet()[0];
            Object val = data.getNewValue();
            IDataModel model = this.getModel();
            // The row being checked is the change data's row. The message uses 1-based numbers:
            // index 0 clashing with index 3 reports rows 1 and 4.
            int currentIndex = data.getRowIndex();
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            if (entryEntity == null) {
                return;
            } else {
                for (int i = 0; i < entryEntity.size(); ++i) {
                    DynamicObject row = entryEntity.get(i);
                    if (i != currentIndex) {
                        // Only the first duplicate is reported; the entered value stays in place. A
                        // cleared (null) value clashes with nothing.
                        if (val != null && val.equals(row.getString(VALUE))) {
                            String showInfo = ResManager.loadKDString("第%1$s行“下拉值”与第%2$s行重复。",
                                    "ComboFieldItemsEditPlugin_0", "hdtc-hrbm-formplugin");
                            this.getView().showErrorNotification(String.format(showInfo,
                                    currentIndex + 1, i + 1));
                            return;
                        }
                    }
                }
            }
        }

    }

    private void returnData() {
        // 要回填的值
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", COMBO_FIELD_TYPE);

        // 处理items
        Object items = getComboItems();
        DynamicObjectCollection rowKeyObjs = this.getModel().getEntryEntity("entryentity");
        if (rowKeyObjs != null) {
            for (int i = 0; i < rowKeyObjs.size(); ++i) {
                DynamicObject rowKeyObj = rowKeyObjs.get(i);
                // One row with an empty value is enough to block the whole return.
                if (HRStringUtils.isEmpty(rowKeyObj.getString(VALUE))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("“下拉值”不能为空",
                            "ComboFieldItemsEditPlugin_1", "hdtc-hrbm-formplugin"));
                    return;
                }
            }
        }
        result.put(VALUE, SerializationUtils.toJsonString(items));
        result.put(ALIAS, getComboAlias());
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    private Object getComboItems() {
        List<ComboItem> items = new ArrayList<>();
        IDataModel model = this.getModel();
        DynamicObjectCollection rowKeyObjs = model.getEntryEntity("entryentity");
        if (rowKeyObjs != null) {
            for (int i = 0; i < rowKeyObjs.size(); ++i) {
                DynamicObject rowKeyObj = rowKeyObjs.get(i);
                String value = rowKeyObj.getString(VALUE);
                String caption = rowKeyObj.getString(CAPTION);
                boolean itemVisible = rowKeyObj.getBoolean(ITEM_VISIBLE);

                // Each ComboItem takes the row index i, the caption wrapped as a LocaleString, the
                // value, null, and the visibility flag.
                items.add(new ComboItem(i, new LocaleString(caption), value, null, itemVisible));
            }
        }
        // The list is wrapped in a holder because DcJsonSerializer works on ORM-described types.
        // The holder's type is obtained from OrmUtils and registered with the binder so that the
        // "items" collection of ComboItem can be written out.
        ComboJsonSerializer comboJsonSerializer = new ComboJsonSerializer();
        comboJsonSerializer.setItems(items);
        // 用DcJsonSerializer把下拉项序列化为Map
        List<IDataEntityType> dts = Lists.newArrayListWithCapacity(4);
        dts.add(OrmUtils.getDataEntityType(ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJsonSerializer, null);
        // Returns the serialized "items" entry, or falls back to the raw ComboItem list if the map
        // has no such key.
        return mapCombo.getOrDefault(ITEMS, items);
    }

    private String getComboAlias() {
        String alias = "";
        IDataModel model = this.getModel();
        DynamicObjectCollection rowKeyObjs = model.getEntryEntity("entryentity");
        if (rowKeyObjs != null) {
            for (DynamicObject rowKeyObj : rowKeyObjs) {
                // A comma goes before every caption except the first: captions Red and Blue give
                // "Red,Blue".
                alias += (alias.equals("") ? alias : ",") + rowKeyObj.getString(CAPTION);
            }
        }
        return alias;
    }

    /**
     * Holder whose annotated getter declares "items" as a collection of ComboItem, so the ORM type
     * describes the list and serializes it under the key that getComboItems reads back.
     */
    public static class ComboJsonSerializer {
        private List<ComboItem> items = new ArrayList<>();

        @CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
        public List<ComboItem> getItems() {
            return items;
        }

        public void setItems(List<ComboItem> items) {
            this.items = items;
        }
    }
}
