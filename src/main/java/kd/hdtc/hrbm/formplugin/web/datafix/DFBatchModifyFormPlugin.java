/*
 * Drives a batch data-fix dialog that sets one chosen field to a new value across many records of
 * another form. When the form is created it reads the target form id and the allowed field keys
 * from the show parameters, fills the field combo, and caches each field's type info in the page
 * cache as JSON. Picking a field reads that cache to decide which value editor to show and how to
 * set it up. On batch_save the text length is checked, primary keys and form id are passed to the
 * operation as variables, and the result message goes back to the parent view.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDFSceneDomainService;
import kd.hdtc.hrbm.common.constant.datafix.DFBatchModifyConstants;
import kd.hdtc.hrbm.common.pojo.datafix.DFBatchModifyField;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Plugin for the batch-modify dialog; it keeps no state of its own beyond the page cache entry
 * "fieldNumberFieldInfoMap" and model fields such as showfield, textlength and
 * basedataentitynumber.
 */
public class DFBatchModifyFormPlugin extends HDTCDataBaseEdit {

	private static final Log log = LogFactory.getLog(DFBatchModifyFormPlugin.class);
	/**
	 * Scene service, used only in confirmCallBack to load the scene and the task list parameters.
	 */
	private final IDFSceneDomainService dFSceneDomainService = ServiceFactory.getService(IDFSceneDomainService.class);

	/**
	 * 注册监听
	 *
	 * @param e 事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Click listeners on the two base-data fields, so a click opens the list picker in
		// openBizEntityF7 instead of editing the text directly.
		this.addClickListeners(new String[]{"basedatafield", "mulbasedatafield"});
	}

	/**
	 * 点击监听
	 *
	 * @param evt
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (key.equals("basedatafield")) {
			// The action id passed here comes back as the callback id in closedCallBack, which
			// uses it to pick the field to fill.
			openBizEntityF7("basedatafield", false);
		} else if (key.equals("mulbasedatafield")) {
			openBizEntityF7("mulbasedatafield", true);
		}
	}

	/**
	 * 关闭监听事件
	 *
	 * @param closedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// Both branches write to the same basedataids field, so single and multi base-data choices
		// share one comma-separated id list, while the display names go to the field that opened
		// the picker.
		if ("basedatafield".equals(actionId)) {
			getModel().setValue("basedatafield", getBaseDataNameStr((ListSelectedRowCollection) closedCallBackEvent.getReturnData()));
			getModel().setValue("basedataids", getBaseDataIds((ListSelectedRowCollection) closedCallBackEvent.getReturnData()));
		} else if ("mulbasedatafield".equals(actionId)) {
			getModel().setValue("mulbasedatafield", getBaseDataNameStr((ListSelectedRowCollection) closedCallBackEvent.getReturnData()));
			getModel().setValue("basedataids", getBaseDataIds((ListSelectedRowCollection) closedCallBackEvent.getReturnData()));
		}
	}

	private String getBaseDataIds(ListSelectedRowCollection selectedRows) {
		if (CollectionUtils.isEmpty(selectedRows)) {
			return "";
		}
		// Joins primary keys in selection order, e.g. rows with keys 101 and 102 give "101,102";
		// an empty selection gives "".
		List<String> idList = selectedRows.stream().map(row -> row.getPrimaryKeyValue().toString()).collect(Collectors.toList());
		return String.join(",", idList);
	}

	private String getBaseDataNameStr(ListSelectedRowCollection selectedRows) {
		if (!CollectionUtils.isEmpty(selectedRows)) {
			// The entity number is set by propertyChanged when a base-data field is chosen, so the
			// names are read from the same entity the picker listed.
			String baseDataEntityNumber = this.getModel().getDataEntity().getString("basedataentitynumber");
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(baseDataEntityNumber);
			QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
			DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id,name,number", new QFilter[]{qFilter});
			if (!ArrayUtils.isEmpty(dynamicObjects)) {
				// Names are joined in the order the query returns them; if no rows match, the
				// method falls through and returns "".
				List<String> nameList = Arrays.stream(dynamicObjects).map(dy -> dy.getString("name")).collect(Collectors.toList());
				return String.join(",", nameList);
			}
		}
		return "";
	}

	/**
	 * 弹出基础资料列表
	 */
	private void openBizEntityF7(String actionId, boolean mul) {
		ListShowParameter listShowParameter = new ListShowParameter();
		// basedataentitynumber must already be set by selecting a base-data field in fieldnames,
		// because it becomes the bill form id of the list.
		String baseDataEntityNumber = this.getModel().getDataEntity().getString("basedataentitynumber");
		listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		listShowParameter.setBillFormId(baseDataEntityNumber);
		listShowParameter.setFormId("bos_listf7");
		listShowParameter.setMultiSelect(mul);
		listShowParameter.setCloseCallBack(new CloseCallBack(this, actionId));
		listShowParameter.setLookUp(true);
		// Only records with enable = "1" are offered in the picker.
		QFilter filter = new QFilter("enable", "=", "1");
		listShowParameter.getListFilterParameter().getQFilters().add(filter);
		StyleCss style = new StyleCss();
		style.setWidth("1000");
		style.setHeight("600");
		listShowParameter.getOpenStyle().setInlineStyleCss(style);
		this.getView().showForm(listShowParameter);
	}

	/**
	 * 属性变化监听
	 *
	 * @param propertyChangedArgs
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		// Reacts only to the fieldnames combo; getChangeSet()[0] is taken as the single change for
		// this single-field form.
		if ("fieldnames".equals(propertyChangedArgs.getProperty().getName())) {
			String fieldName = ConvertUtils.toString(propertyChangedArgs.getChangeSet()[0].getNewValue());
			if (!StringUtils.isEmpty(fieldName)) {
				// Cache entry written by createNewData; it maps field key to serialized
				// DFBatchModifyField.
				String fieldNameFieldTypeMapStr = getPageCache().get("fieldNumberFieldInfoMap");

				Map<String, Object> fieldNumberFieldInfoMap = Maps.newLinkedHashMapWithExpectedSize(16);
				try {
					// If the cast fails, the map stays as the empty map created above, so the
					// check below skips all editor setup.
					fieldNumberFieldInfoMap = JsonUtils.cast(fieldNameFieldTypeMapStr, Map.class);
				} catch (Exception e) {
					log.error("JsonUtils.cast error:", e);
				}
				if (!CollectionUtils.isEmpty(fieldNumberFieldInfoMap)) {
					// Map values come back as generic JSON objects, so each entry is serialized
					// again and parsed into DFBatchModifyField.
					DFBatchModifyField fieldInfo = JSONObject.parseObject(JSONObject.toJSONString(fieldNumberFieldInfoMap.get(fieldName)), DFBatchModifyField.class);
					// The editor control key is the lower-cased simple class name from
					// getFieldType, e.g. a TextField gives "textfield"; a field of an unmatched
					// type has an empty type and no editor is shown.
					String showField = fieldInfo.getFieldType().toLowerCase();
					if (!StringUtils.isEmpty(showField)) {
						FieldEdit fieldEdit = this.getControl(showField);
						fieldEdit.setCaption(ResManager.getLocaleString("修复后值", "DFBatchModifyFormPlugin_0", "hdtc-hrbm-formplugin"));
						// 下拉框
						if (ComboField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
							// Combo editors get their items from the metadata items stored in the
							// cache, converted to form ComboItem objects by getComboItems.
							List<ComboItem> itemList = getComboItems(fieldInfo);
							((ComboEdit) fieldEdit).setComboItems(itemList);
						}

						// 多选项
						if (MulComboField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
							List<ComboItem> itemList = getComboItems(fieldInfo);
							((ComboEdit) fieldEdit).setComboItems(itemList);
						}
						// 基础资料
						else if (BasedataField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
							// Storing the base entity number here is what lets openBizEntityF7 and
							// getBaseDataNameStr query the right entity later.
							getModel().setValue("basedataentitynumber", fieldInfo.getBaseDataEntityNumber());
						}
						// 多选基础资料
						else if (MulBasedataField.class.getSimpleName().equals(fieldInfo.getFieldType())) {
							getModel().setValue("basedataentitynumber", fieldInfo.getMulBaseDataEntityNumber());
						}

						// 当修复字段变动时，隐藏掉上一个
						if (propertyChangedArgs.getChangeSet()[0].getOldValue() != null && !StringUtils.isEmpty(propertyChangedArgs.getChangeSet()[0].getOldValue().toString())) {
							String oldField = propertyChangedArgs.getChangeSet()[0].getOldValue().toString();
							DFBatchModifyField hideFieldInfo = JSONObject.parseObject(JSONObject.toJSONString(fieldNumberFieldInfoMap.get(oldField)), DFBatchModifyField.class);
							String hideFieldName = hideFieldInfo.getFieldType().toLowerCase();
							if (!StringUtils.isEmpty(hideFieldName)) {
								this.getView().setVisible(Boolean.FALSE, new String[]{hideFieldName});
							}
						}

						// showfield and textlength are read back by checkFieldLength at save time;
						// textlength is set only for text-like types in getFieldType.
						getModel().setValue("showfield", showField);
						getModel().setValue("textlength", fieldInfo.getLength());
						this.getView().setVisible(Boolean.TRUE, new String[]{showField});
						// Refresh the view so the caption, combo items and visibility changes
						// reach the client.
						this.getView().updateView();
					}
				}
			}
		}

	}

	private List<ComboItem> getComboItems(DFBatchModifyField fieldInfo) {
		// Copies each metadata combo item's value and caption into a form-side ComboItem, keeping
		// the metadata order.
		List<ComboItem> itemList = Lists.newArrayListWithCapacity(fieldInfo.getItemList().size());
		for (kd.bos.metadata.entity.commonfield.ComboItem cItem : fieldInfo.getItemList()) {
			ComboItem comboItem = new ComboItem();
			comboItem.setValue(cItem.getValue());
			comboItem.setCaption(cItem.getCaption());
			itemList.add(comboItem);
		}
		return itemList;
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Show parameters are copied into the model so later handlers read them from the data
		// entity; scene_id is stored as text and parsed back to long in confirmCallBack.
		Object dataFormId = showParameter.getCustomParam("dataFormId");
		Long sceneId = (Long) showParameter.getCustomParam("sceneId");
		String sceneNumber = (String) showParameter.getCustomParam("scene_number");
		getModel().setValue("data_formid", dataFormId);
		getModel().setValue("scene_id", sceneId + "");
		getModel().setValue("scene_number", sceneNumber);

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		super.beforeDoOperation(beforeDoOperationEventArgs);
		// Only batch_save is handled; the dialog must be opened with primaryKeys and dataFormId
		// custom parameters, since both are turned into strings here.
		if ("batch_save".equals(((DefaultEntityOperate) beforeDoOperationEventArgs.getSource()).getOperateKey())) {
			// checkFieldLength only sets the cancel flag; the variables below are still set on the
			// option either way.
			checkFieldLength(beforeDoOperationEventArgs);
			FormShowParameter showParameter = this.getView().getFormShowParameter();
			Object primaryKeys = showParameter.getCustomParam("primaryKeys");
			Object dataFormId = showParameter.getCustomParam("dataFormId");
			OperateOption option = ((DefaultEntityOperate) beforeDoOperationEventArgs.getSource()).getOption();
			// The keys and form id travel to the operation as option variables, as text.
			option.setVariableValue("primaryKeys", primaryKeys.toString());
			option.setVariableValue("dataFormId", dataFormId.toString());
		}
	}

	/**
	 * 校验字段长度
	 *
	 * @param beforeDoOperationEventArgs
	 */
	private void checkFieldLength(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		String showField = ConvertUtils.toString(getModel().getValue("showfield"));
		int textLen = ConvertUtils.toInt(getModel().getValue("textlength"));
		// Only editor keys listed in TEXT_FIELD_LIST are checked; other types pass with no length
		// check.
		if (DFBatchModifyConstants.TEXT_FIELD_LIST.contains(showField)) {
			// 多语言
			if ("mulilangtextfield".equals(showField)) {
				((OrmLocaleValue) getModel().getValue(showField)).forEach((key, value) -> {
					// Length is counted in UTF-8 bytes, not characters: with textlength 50, twenty
					// Chinese characters take 60 bytes, so 50 < 60 and the save is cancelled.
					int length = value.getBytes(StandardCharsets.UTF_8).length;
					if (textLen < length) {
						this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("输入长度超长，最大长度：%1$s。", "MidBatchModifyFormPlugin_0", "hdtc-hrbm-formplugin"), textLen));
						beforeDoOperationEventArgs.setCancel(true);
					}
				});

				// 不是多语言
			} else {
				String value = ConvertUtils.toString(this.getModel().getValue(showField));
				// An empty value counts as length 0 and always passes.
				int length = StringUtils.isEmpty(value) ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
				if (textLen < length) {
					this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("输入长度超长，最大长度：%1$s。", "MidBatchModifyFormPlugin_0", "hdtc-hrbm-formplugin"), textLen));
					beforeDoOperationEventArgs.setCancel(true);
				}
			}
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (operateKey.equals("batch_save")) {
			OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

			// The parent gets the operation message if there is one, or "1" when it is empty.
			if (StringUtils.isNotEmpty(operationResult.getMessage())) {
				this.getView().returnDataToParent(operationResult.getMessage());
			} else {
				this.getView().returnDataToParent("1");
			}
		}
	}

	/**
	 * 确认监听事件
	 *
	 * @param messageBoxClosedEvent
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();

		// 是否弹出任务明细
		if (HRStringUtils.equals(callBackId, "show_batch_task_list")) {
			// Opens the task list only when the user answered Yes to the "show_batch_task_list"
			// message box.
			if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
				String sceneId = getModel().getDataEntity().getString("scene_id");
				if (!StringUtils.isEmpty(sceneId)) {
					// The scene is loaded only for its name; if it is not found, the tab caption
					// uses an empty name.
					DynamicObject scene = dFSceneDomainService.getInfoById(Long.parseLong(sceneId));
					ListShowParameter taskListShowParameter = dFSceneDomainService.getTaskListShowParameter();
					// Limits the task list to tasks of this dialog's scene.
					QFilter sceneFilter = new QFilter("scene", "=", Long.parseLong(sceneId));
					taskListShowParameter.getListFilterParameter().getQFilters().add(sceneFilter);
					String sceneName = scene != null ? scene.getString("name") : "";
					taskListShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					taskListShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("数据修复任务-%1$s", "DFSceneDomainServiceImpl_0", "hdtc-hrbm-business"), sceneName));
					// Shown from the parent view as a new main tab, so the list is not tied to
					// this dialog.
					getView().getParentView().showForm(taskListShowParameter);
				}
			}
		}
	}

	/**
	 * 创建新的数据
	 *
	 * @param bizDataEventArgs
	 */
	@Override
	public void createNewData(BizDataEventArgs bizDataEventArgs) {
		// Without dataFormId the field combo gets no items and no cache entry is written, so
		// choosing a field later does nothing.
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Object dataFormId = showParameter.getCustomParam("dataFormId");


		List<ComboItem> itemList = new ArrayList<>();
		ComboEdit comboEdit = this.getControl("fieldnames");
		if (dataFormId != null) {
			List<EntityItem<?>> entityItemList = getEntityItems(dataFormId.toString());
			// A linked map keeps the combo order and the cache order the same as the filtered
			// metadata order.
			Map<String, DFBatchModifyField> fieldNumberFieldInfoMap = Maps.newLinkedHashMapWithExpectedSize(entityItemList.size());
			for (EntityItem<?> entityItem : entityItemList) {
				ComboItem comboItem = new ComboItem();
				comboItem.setCaption(entityItem.getName());
				// The combo value is the field key, which is also the cache key used in
				// propertyChanged.
				comboItem.setValue(entityItem.getKey());
				itemList.add(comboItem);
				DFBatchModifyField fieldInfo = getFieldType(entityItem);
				fieldNumberFieldInfoMap.put(entityItem.getKey(), fieldInfo);
			}
			comboEdit.setComboItems(itemList);
			// Saved as JSON because the page cache holds strings; propertyChanged reads it back on
			// each field choice.
			getPageCache().put("fieldNumberFieldInfoMap", JSONObject.toJSONString(fieldNumberFieldInfoMap));
			// All value editors start hidden; propertyChanged shows only the one for the chosen
			// field.
			this.getView().setVisible(Boolean.FALSE, DFBatchModifyConstants.MIDDLE_BATCH_MODIFY_FIELD_LIST.toArray(new String[0]));
		}
	}

	private DFBatchModifyField getFieldType(EntityItem<?> entityItem) {
		DFBatchModifyField fieldInfo = new DFBatchModifyField();
		String fieldType = "";
		// Checks run in order and the first match wins, so a field matching several types is
		// recorded under the earliest one; a field matching none keeps an empty type.
		if (entityItem instanceof BigIntField) {
			fieldType = BigIntField.class.getSimpleName();
		} else if (entityItem instanceof IntegerField) {
			fieldType = IntegerField.class.getSimpleName();
		} else if (entityItem instanceof AmountField) {
			fieldType = AmountField.class.getSimpleName();
		} else if (entityItem instanceof DecimalField) {
			fieldType = DecimalField.class.getSimpleName();
		} else if (entityItem instanceof LargeTextField) {
			fieldType = LargeTextField.class.getSimpleName();
			// Text-like types also record their max length, which becomes textlength for the save
			// check.
			fieldInfo.setLength(((LargeTextField) entityItem).getMaxLength());
		} else if (entityItem instanceof TelephoneField) {
			fieldType = TelephoneField.class.getSimpleName();
		} else if (entityItem instanceof EmailField) {
			fieldType = EmailField.class.getSimpleName();
		} else if (entityItem instanceof DateField) {
			fieldType = DateField.class.getSimpleName();
		} else if (entityItem instanceof MuliLangTextField) {
			fieldType = MuliLangTextField.class.getSimpleName();
			fieldInfo.setLength(((MuliLangTextField) entityItem).getMaxLength());
		} else if (entityItem instanceof TimeField) {
			fieldType = TimeField.class.getSimpleName();
		} else if (entityItem instanceof CheckBoxField) {
			fieldType = CheckBoxField.class.getSimpleName();
		} else if (entityItem instanceof MulComboField) {
			fieldType = MulComboField.class.getSimpleName();
			// Combo types carry their metadata items so the editor's options can be rebuilt
			// without loading metadata again.
			fieldInfo.setItemList(((MulComboField) entityItem).getItems());
		} else if (entityItem instanceof ComboField) {
			fieldType = ComboField.class.getSimpleName();
			fieldInfo.setItemList(((ComboField) entityItem).getItems());
		} else if (entityItem instanceof TextAreaField) {
			fieldType = TextAreaField.class.getSimpleName();
			fieldInfo.setLength(((TextAreaField) entityItem).getMaxLength());
		} else if (entityItem instanceof TextField) {
			fieldType = TextField.class.getSimpleName();
			fieldInfo.setLength(((TextField) entityItem).getMaxLength());
		} else if (entityItem instanceof DateTimeField) {
			fieldType = DateTimeField.class.getSimpleName();
		} else if (entityItem instanceof BasedataField) {
			fieldType = BasedataField.class.getSimpleName();
			// The base entity id is turned into an entity number, which the picker and name query
			// need.
			fieldInfo.setBaseDataEntityNumber(MetadataDao.getNumberById(((BasedataField) entityItem).getBaseEntityId()));
		} else if (entityItem instanceof MulBasedataField) {
			fieldType = MulBasedataField.class.getSimpleName();
			fieldInfo.setMulBaseDataEntityNumber(MetadataDao.getNumberById(((MulBasedataField) entityItem).getBaseEntityId()));
		} else if (entityItem instanceof AdminDivisionField) {
			fieldType = AdminDivisionField.class.getSimpleName();
		}

		fieldInfo.setFieldType(fieldType);
		fieldInfo.setFieldName(entityItem.getName());
		return fieldInfo;
	}

	private List<EntityItem<?>> getEntityItems(String number) {
		List<String> supportModifyFieldList = getDfFields();
		List<EntityItem<?>> newItemList = MetadataUtils.getAllEntityItems(number);
		// Keeps only the target form's fields whose keys appear in DF_FIELDS, in metadata order.
		return newItemList.stream().filter(dy -> supportModifyFieldList.contains(dy.getKey())).collect(Collectors.toList());
	}

	private List<String> getDfFields() {
		// DF_FIELDS is a comma-separated list of field keys; parts are used as-is with no
		// trimming, so they must match keys exactly.
		String dfFieldStr = (String) getView().getFormShowParameter().getCustomParam("DF_FIELDS");
		if (!StringUtils.isEmpty(dfFieldStr)) {
			String[] dfFields = dfFieldStr.split(",");
			return Arrays.asList(dfFields);
		}
		// With no DF_FIELDS the list is empty, so getEntityItems filters out every field and no
		// field can be chosen.
		return new ArrayList<>();
	}
}
