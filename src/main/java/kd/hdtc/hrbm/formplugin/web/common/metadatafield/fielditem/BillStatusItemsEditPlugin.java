/*
 * Edits the status items of a combo-style field in a popup form and hands the result back to the
 * form that opened it. The opener's map supplies "StatusItems" and an optional "DefValue", and
 * afterCreateNewData loads them into the "entryentity" grid. While the user edits, propertyChanged
 * keeps keys and names unique across rows and allows at most one default row. On OK, returnData
 * rebuilds the same map shape from the rows, serializes it to JSON and returns it with a
 * comma-joined alias of the names.
 */
package kd.hdtc.hrbm.formplugin.web.common.metadatafield.fielditem;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class BillStatusItemsEditPlugin extends AbstractHDTCFormPlugin {
    private static final String BTN_OK = "btnok";
    private static final String STATUS_KEY = "statuskey";
    private static final String STATUS_NAME = "statusname";
    private static final String ALIAS = "alias";
    private static final String DEF_VALUE = "defvalue";
    /**
     * Type tag put in every result from this form.
     */
    private static final String COMBO_FIELD_TYPE = "ComboField";

    @Override
    public void initialize() {
        // 监听按钮点击事件
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt){
        // Only the OK button is registered in initialize, so every other key falls through to the
        // default branch and does nothing.
        String key = ((Control)evt.getSource()).getKey();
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

        // A missing or non-map parameter leaves the grid empty, as for a brand-new field.
        if(!(value instanceof Map)) {
            return;
        }
        Map<String, Object> infoMap = (Map<String, Object>) value;
        if (!(infoMap.get("StatusItems") instanceof List)) {
            return;
        }
        List<Map<String,Object>> items = (List<Map<String,Object>>)infoMap.get("StatusItems");
        // Rows are created in one batch, and rowIndexs[i] is the row made for the i-th incoming
        // item, so the input order is kept.
        if (items.size() > 0) {
            String defValue = (String)infoMap.get("DefValue");
            // 获取当前视图的model
            IDataModel model = this.getModel();
            // 给分录实体批量创建新行，行数和前面传入的值一样
            int[] rowIndexs = model.batchCreateNewEntryRow("entryentity", items.size());
            // 给每一行的字段赋值
            for(int i=0;i<items.size();i++) {
                Map<String, Object> item = items.get(i);
                // 给分录实体内的每行赋值
                model.setValue("statuskey", item.get("statuskey"), rowIndexs[i]);
                model.setValue("statusname", item.get("statusname"), rowIndexs[i]);
                // The flag is set only when the input holds exactly Boolean.TRUE; any other value
                // leaves the row's own default.
                if(Boolean.TRUE.equals(item.get("clearoperationkey"))){
                    model.setValue("clearoperationkey", Boolean.TRUE, rowIndexs[i]);
                }
                // The row whose statuskey equals the passed DefValue is ticked as the default.
                if(HRStringUtils.equals(defValue,(String)item.get("statuskey"))) {
                    model.setValue(DEF_VALUE, Boolean.TRUE, rowIndexs[i]);
                }
            }

        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();

		// The new value is compared with the same column in every other row; the first clash shows
		// a notification and stops the check, and the entered value stays in the row. A cleared
		// (null) value clashes with nothing.
		if (STATUS_KEY.equals(propName) || STATUS_NAME.equals(propName)) {// statuskey、statusname的值在各行间不能重复
			ChangeData data = args.getChangeSet()[0];
			Object val = data.getNewValue();
			int currentIndex = data.getRowIndex();
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
			if (entryEntity == null) {
				return;
			}
			for (int index = 0; index < entryEntity.size(); index++) {
				DynamicObject row = entryEntity.get(index);
				if (index == currentIndex) {
					continue;
				}

				if (STATUS_NAME.equals(propName)
						&& val != null && val.equals(row.getString(STATUS_NAME))) {
					showRepeatError(row, propName, currentIndex, index);
					return;
				} else if (STATUS_KEY.equals(propName)
						&& val != null && val.equals(row.getString(STATUS_KEY))) {
					showRepeatError(row, propName, currentIndex, index);
					return;
				}
			}
        } else if (DEF_VALUE.equals(propName)) {
            // Only ticking a row triggers this; unticking leaves the other rows as they are, so
            // having no default at all is allowed.
            if (Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue())) {
                int currentIndex = args.getChangeSet()[0].getRowIndex();
                // 设置默认值时，去除其余值的默认 仅允许一个默认值
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                if (entryEntity == null) {
                    return;
                }
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject row = entryEntity.get(index);
                    if (index == currentIndex) {
                        continue;
                    }

                    if (row.getBoolean(DEF_VALUE)) {
                        // row.set writes straight to the row object rather than going through
                        // model.setValue, which is why the cache and the view are refreshed
                        // explicitly after the loop.
                        row.set(DEF_VALUE, Boolean.FALSE);
                    }
                }
                this.getModel().updateEntryCache(entryEntity);
                this.getView().updateView(entryEntity.getDynamicObjectType().getName());
            }
        }
    }

    /**
     * Reads the column's localized display name from the row's type and formats the message with
     * 1-based row numbers: editing index 2 and clashing with index 0 reports rows 3 and 1.
     */
    private void showRepeatError(DynamicObject row, String statusKey, int currentIndex, int index) {
        String name = row.getDynamicObjectType().getProperties().get(statusKey).getDisplayName().getLocaleValue();
        String showInfo = ResManager.loadKDString("第%1$s行“%2$s”与第%3$s行重复。",
                "BillStatusItemsEditPlugin_0", "hdtc-hrbm-formplugin");
        this.getView().showErrorNotification(String.format(showInfo, currentIndex + 1, name, index + 1));
    }

    private void returnData(){
        // 要回填的值
        Map<String, Object> result = new HashMap<>(16);
        result.put("type", COMBO_FIELD_TYPE);

        // Without the entry collection, the result carries only "type", with no "value" or alias.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity != null) {
            List<Map<String, Object>> items = new ArrayList<>(entryEntity.size());
            StringBuilder alias = new StringBuilder();
            String defValue = null;
            // Example: rows (A, Draft, default) and (B, Done) give items [{A,Draft},{B,Done}],
            // DefValue "A" and alias "Draft,Done".
            for(DynamicObject dynamicObject : entryEntity) {
                Map<String, Object> item = new HashMap<>(4);
                String statusKey = dynamicObject.getString(STATUS_KEY);
                String statusName = dynamicObject.getString(STATUS_NAME);
                item.put(STATUS_KEY, statusKey);
                item.put(STATUS_NAME, statusName);
                // clearoperationkey is written only when true, so unticked rows have no such key,
                // matching the input shape read in afterCreateNewData.
                boolean clearoperationkey = dynamicObject.getBoolean("clearoperationkey");
                if(clearoperationkey) {
                    item.put("clearoperationkey", clearoperationkey);
                }
                items.add(item);
                if(dynamicObject.getBoolean(DEF_VALUE)) {
                    // If several rows were ticked, the last one wins; propertyChanged normally
                    // leaves only one.
                    defValue=statusKey;
                }
                if (0 != alias.length()) {
                    alias.append(",");
                }
                alias.append(statusName);
            }
            Map<String, Object> info = new HashMap<>(2);
            info.put("StatusItems", items);
            // DefValue is left out when no row is the default, so the output has the same optional
            // key as the input.
            if(defValue != null) {
                info.put("DefValue", defValue);
            }
            result.put("value", SerializationUtils.toJsonString(info));
            result.put(ALIAS, alias.toString());
        }
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

}
