/*
 * Configures a roster-report template form that ties a business model to report types and to
 * per-type attribute lists. Loading the form fills the business model and its published file
 * types, then shows or hides each attribute table according to the chosen report types. The two
 * attribute tables each follow the same path: an add operation opens a property picker that
 * excludes already chosen, blacklisted and preset fields, and the close callback turns the picks
 * into entry rows. Row deletion is confirmed first, using a page-cache flag so that the re-invoked
 * operation skips the prompt. A successful save of a multi-table business model ends in a prompt
 * that leads to further query configuration.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.sihc;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.SnapCadreRosterHelper;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportEntityInfo;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportFieldInfo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Form plugin that also registers itself as the F7 listener for the report-type field, so the same
 * instance handles form events, confirm and close callbacks, and the lookup filtering.
 */
public class ModCadreReportEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

	/**
	 * Reads the configuration entity that holds the property blacklist row used by
	 * getPropBlackList.
	 */
	private final static HRBaseServiceHelper BASE_CONFIG_HELPER = HRBaseServiceHelper.create("hrbm_baseconfig");
	/**
	 * Report-type id compared against the fbasedataid_id of selected report types; its presence
	 * drives the "advconap" panel and guards the "entryentity" table.
	 */
	private static final Long REPORT_TYPE_CADRE = 2017475105080255488L;
	/**
	 * Report-type id paired with the "advconap1" panel and the "entryentity_snap" table, handled
	 * the same way as REPORT_TYPE_CADRE.
	 */
	private static final Long REPORT_TYPE_SNAP = 2017475217982530560L;

	/**
	 * Reads the "value" of the config row numbered PROP_BLACK and splits it on commas, so "a,b"
	 * gives ["a", "b"]; entries are not trimmed, so "a, b" keeps a leading space on " b".
	 */
	private List<String> getPropBlackList() {
		DynamicObject dynamicObject = BASE_CONFIG_HELPER.queryOne("value", new QFilter("number", "=", "PROP_BLACK"));
		if (dynamicObject != null && !HRStringUtils.isEmpty(dynamicObject.getString("value"))) {
			String value = dynamicObject.getString("value");
			return Lists.newArrayList(value.split(","));
		}
		// A missing row or an empty value yields an empty list, so no blacklist exclusion is added
		// to the picker filter.
		return Collections.emptyList();
	}

	/**
	 * Wires this plugin into the report-type lookup, so beforeF7Select runs before its selection
	 * list opens, and listens for clicks on the guide button.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		MulBasedataEdit mulBasedataEdit = this.getControl("cadrerepotype");
		mulBasedataEdit.addBeforeF7SelectListener(this);
		addClickListeners("showguide");
	}

	/**
	 * The guide button opens the query-sample form in a new main tab; other clicked buttons fall
	 * through with no action here.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Button button = (Button) evt.getSource();
		if (HRStringUtils.equals(button.getKey(), "showguide")) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("hrbm_modcadrequerysample");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			getView().showForm(showParameter);
		}
	}

	/**
	 * Runs before the model is shown: fills the business model for a new record, then loads the
	 * published file types that later limit the report-type lookup.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Only a new record gets its business model set here; an existing record keeps the stored
		// value, which the following lines then read.
		if (showParameter.getStatus() == OperationStatus.ADDNEW) {
			getModel().setValue("bizmodel", getBizModelId());
		}
		DynamicObject bizmodel = (DynamicObject) this.getModel().getValue("bizmodel");
		// The file types are looked up by the business model's number, so this line needs bizmodel
		// to be set by this point.
		Object[] cadreFileTypeIdArr = SnapCadreRosterHelper.getPublishCadreFileType(bizmodel.getString("number"));
		getModel().setValue("cadrefiletype", cadreFileTypeIdArr);
		// Clears the dirty flag after the programmatic setValue calls, so the form does not count
		// as edited before the user types anything.
		getModel().setDataChanged(false);
		setEntryVisible();
	}

	/**
	 * After binding, shows the empty-state panel when no report type is chosen, and shows the tips
	 * panel only when the model's entity inherits from one of the MULTI_TPL entries.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setNoDataFlexVisible();
		MainEntityType mainEntityType = EntityMetadataCache
				.getDataEntityType(getModel().getDataEntity().getString("bizmodel.number"));
		// The check runs over the map's values, not its keys; the same check on save decides
		// whether the follow-up configuration prompt appears.
		if (MULTI_TPL.values().stream().anyMatch(mainEntityType::isInheritFrom)) {
			getView().setVisible(Boolean.TRUE, "flex_tips");
		} else {
			getView().setVisible(Boolean.FALSE, "flex_tips");
		}
	}

	/**
	 * Shows "nodataflex" exactly when the report-type collection is empty, so an empty selection
	 * and the two attribute panels are never shown together.
	 */
	private void setNoDataFlexVisible() {
		DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true)
				.getDynamicObjectCollection("cadrerepotype");
		getView().setVisible(CollectionUtils.isEmpty(dynamicObjectCollection), "nodataflex");

	}

	/**
	 * Keeps the report-type selection consistent with the attribute tables, then refreshes panel
	 * visibility for any change to that field.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		if (HRStringUtils.equals(name, "cadrerepotype")) {
			// Only the first entry of the change set is read, so this logic covers the
			// single-record form.
			ChangeData changeData = e.getChangeSet()[0];
			DynamicObjectCollection newData = (DynamicObjectCollection) changeData.getNewValue();
			DynamicObjectCollection oldData = (DynamicObjectCollection) changeData.getOldValue();
			DynamicObjectCollection cadreEntry = getModel().getEntryEntity("entryentity");
			DynamicObjectCollection snapCadreEntry = getModel().getEntryEntity("entryentity_snap");
			// The edit is rejected when a table still has rows but its type has been removed: for
			// example, with rows in "entryentity" and a new selection lacking REPORT_TYPE_CADRE,
			// the old collection is written back. Restoring through setValue is a model edit like
			// any other, so the panels are refreshed afterwards from whichever value ends up
			// stored.
			if ((CollectionUtils.isNotEmpty(cadreEntry) && newData.stream()
					.noneMatch(data -> data.getLong("fbasedataid_id") == REPORT_TYPE_CADRE)) || 
					(CollectionUtils.isNotEmpty(snapCadreEntry) && newData.stream()
							.noneMatch(data -> data.getLong("fbasedataid_id") == REPORT_TYPE_SNAP))) {
				getView().showTipNotification(
						ResManager.loadKDString("请先清空属性清单的内容再修改。", "ModCadreReportEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
				//数据还原
				getModel().setValue("cadrerepotype", oldData);
			}	
			// Visibility is recomputed from the model rather than from newData, so it reflects the
			// reverted value when the change was rejected.
			setEntryVisible();
			setNoDataFlexVisible();
		}
	}

	/**
	 * 设置干部|花名册表格 的显隐
	 */
	private void setEntryVisible() {
		// With no report types, both panels are hidden; otherwise each panel is shown only when
		// its own type id is among the selected ids.
		DynamicObjectCollection cadrerepotypeCol = (DynamicObjectCollection) this.getModel().getValue("cadrerepotype");

		if (CollectionUtils.isEmpty(cadrerepotypeCol)) {
			getView().setVisible(Boolean.FALSE, "advconap", "advconap1");
		} else {
			// Collects the selected ids as boxed Longs, so contains compares them with equals
			// against the Long constants; for example, ids [REPORT_TYPE_SNAP] show "advconap1" and
			// hide "advconap".
			List<Long> typeIdList = cadrerepotypeCol.stream().map(dy -> dy.getLong("fbasedataid_id"))
					.collect(Collectors.toList());
			getView().setVisible(typeIdList.contains(REPORT_TYPE_CADRE), "advconap");
			getView().setVisible(typeIdList.contains(REPORT_TYPE_SNAP), "advconap1");
		}

	}

	/**
	 * 获取业务建模ID。先从当前表单获取，再从页面自定义参数获取
	 */
	private long getBizModelId() {
		// Prefers the id of a business model already on the form; on a new record that field is
		// still empty, so the custom parameter "bizmodel" passed by the opener is read instead.
		Object bizModelObj = this.getModel().getValue("bizmodel");
		if (bizModelObj != null) {
			return ((DynamicObject) bizModelObj).getLong("id");
		}
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Object bizModelIdObj = showParameter.getCustomParam("bizmodel");
		if (bizModelIdObj != null) {
			// The parameter may arrive as a number or a string, so it is parsed through its string
			// form; a non-numeric value throws NumberFormatException.
			return Long.parseLong(String.valueOf(bizModelIdObj));
		}
		// Zero is returned when neither source has a value, so a new record then gets a model id
		// of 0 and the picker filters on logicentity.id = 0.
		return 0;
	}

	/**
	 * Puts a confirmation in front of both row-delete operations; the first attempt is cancelled
	 * and only a confirmed re-invocation goes through.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		//删除属性清单的行
		if (HRStringUtils.equals(operate.getOperateKey(), "cadre_deleteentry") &&
				isFirstRequest(operate.getOperateKey())) {
			// The callback id is the operate key itself, so confirmCallBack can re-invoke the same
			// operation by name.
			getView().showConfirm(
					ResManager.loadKDString("删除后所选属性将不会显示在花名册中，是否删除？", "ModCadreReportEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(operate.getOperateKey(), this));
			// Cancelling here stops the delete until the user answers; without it the rows would
			// be removed while the dialog is still open.
			args.setCancel(true);
		}
		if (HRStringUtils.equals(operate.getOperateKey(), "snap_deleteentry") &&
				isFirstRequest(operate.getOperateKey())) {
			getView().showConfirm(
					ResManager.loadKDString("删除后所选属性将不会显示在花名册中，是否删除？", "ModCadreReportEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(operate.getOperateKey(), this));
			args.setCancel(true);
		}
	}

	/**
	 * 判断是否是第一次请求，不是第一次请求的话，就不需要再次确认
	 *
	 * @param operateKey 操作key
	 * @return 是否第一次请求
	 */
	private boolean isFirstRequest(String operateKey) {
		// Reads a per-operation flag from the page cache: absent or anything but "1" means the
		// prompt has not yet been answered with Yes. Trace: first click finds nothing and prompts;
		// after Yes the flag is "1", so the re-invoked delete passes; afterDoOperation then clears
		// it so the next click prompts again.
		IPageCache pageCache = this.getPageCache();
		String result = pageCache.get("firstRequest_" + operateKey);
		return !HRStringUtils.equals(result, "1");
	}

	/**
	 * Marks the operation as confirmed, so the next beforeDoOperation for this key lets it through
	 * without a dialog.
	 */
	private void setSecondRequest(String operateKey) {
		IPageCache pageCache = this.getPageCache();
		pageCache.put("firstRequest_" + operateKey, "1");
	}

	/**
	 * Puts null back so the flag no longer reads "1", which brings the confirmation back for the
	 * next delete.
	 */
	private void setFirstRequest(String operateKey) {
		IPageCache pageCache = this.getPageCache();
		pageCache.put("firstRequest_" + operateKey, null);
	}

	/**
	 * Handles the answers to both the delete confirmation and the post-save configuration prompt;
	 * any answer other than Yes leaves the form unchanged.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// 属性清单的删除
		if ((HRStringUtils.equals(callBackId, "cadre_deleteentry") ||
				HRStringUtils.equals(callBackId, "snap_deleteentry")) &&
				messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			// The flag must be set before invokeOperation, because the re-invoked operation runs
			// beforeDoOperation again and would otherwise be cancelled once more.
			setSecondRequest(callBackId);
			getView().invokeOperation(callBackId);
		}
		if (HRStringUtils.equals(callBackId, "saveConfirm") &&
				messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			// After a Yes on the post-save prompt, opens the "hrcs_querydynsourcelist" list in a
			// tree-list form with multi-select in a new main tab, where the query configuration
			// continues.
			ListShowParameter showParameter = new ListShowParameter();
			showParameter.setBillFormId("hrcs_querydynsourcelist");
			showParameter.setFormId("bos_treelist");
			showParameter.setMultiSelect(true);
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			getView().showForm(showParameter);
		}

	}

	/**
	 * Routes each finished operation: the two add operations open a filtered property picker,
	 * save_effect chains into save, the delete operations reset their confirmation flag, and a
	 * successful save may prompt for further configuration.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// 干部花名册添加
		if (HRStringUtils.equals(operateKey, "cadre_newentry")) {
			// Opens the property list in multi-select mode; the close callback id "cadre_newentry"
			// routes the picks back to closedCallBack, which fills "entryentity".
			ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrbm_prop", true);

			CloseCallBack closeCallBack = new CloseCallBack(this, "cadre_newentry");
			listShowParameter.setCloseCallBack(closeCallBack);
			ListFilterParameter listFilterParameter = new ListFilterParameter();

			//已选的属性
			List<Long> alreadySelectLogicEntity = this.getAlreadySelectLogicEntity(false);
			// Properties already in the table are excluded by id, so the same property cannot be
			// picked twice; the filter is added only when rows exist.
			List<QFilter> qFilters = new ArrayList<>(10);
			if (CollectionUtils.isNotEmpty(alreadySelectLogicEntity)) {
				qFilters.add(new QFilter("id", "not in", alreadySelectLogicEntity));
			}
			// Limits the picker to properties of this form's business model, using the same id
			// resolution as beforeBindData.
			qFilters.add(new QFilter("logicentity.id", "=", getBizModelId()));

			// Property numbers have the form "<model number>.<field>", so this number is the
			// prefix for both exclusion lists below.
			String bizModelNumber = this.getModel().getDataEntity().getString("bizmodel.number");

			// Collects numbers that must not be offered: every blacklist entry and every preset
			// field of the matching preset entity. For example, model "hrpi_percontact" excludes
			// "hrpi_percontact.phone" and the other contact fields.
			List<String> notShowProps = new ArrayList<>(10);
			//属性黑名单，不可选
			notShowProps.addAll(getPropBlackList().stream().map(prop -> bizModelNumber + "." + prop)
					.collect(Collectors.toList()));

			//花名册标准属性，不可选
			CADRE_REPORT_PRESET.stream().filter(info -> HRStringUtils.equals(info.getNumber(), bizModelNumber))
					.findFirst().ifPresent(info -> {
						// Only the first preset entity whose number equals the model number is
						// used; a model with no preset adds no preset exclusions.
						List<String> fieldNumberList = info.getSnapReportFieldInfoList().stream()
								.map(field -> info.getNumber() + "." + field.getNumber()).collect(Collectors.toList());
						notShowProps.addAll(fieldNumberList);
					});
			// The blacklist and preset exclusions are applied as one "not in" condition on the
			// property number.
			qFilters.add(new QFilter("number", "not in", notShowProps));
			listFilterParameter.setQFilters(Lists.newArrayList(qFilters));
			listShowParameter.setListFilterParameter(listFilterParameter);
			// The list is shown after the operation finishes; the rows themselves are created
			// later, in closedCallBack.
			this.getView().showForm(listShowParameter);

		}
		// 新增一行
		if (HRStringUtils.equals(operateKey, "snap_newentry")) {
			// Same picker flow as cadre_newentry, but aimed at "entryentity_snap": it excludes
			// already chosen "snapprop" ids and uses SNAP_CADRE_REPORT_PRESET, and its callback id
			// "snap_newentry" routes the picks into that table.
			ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("hrbm_prop", true);

			CloseCallBack closeCallBack = new CloseCallBack(this, "snap_newentry");
			listShowParameter.setCloseCallBack(closeCallBack);
			ListFilterParameter listFilterParameter = new ListFilterParameter();

			//已选的属性
			List<Long> alreadySelectLogicEntity = this.getAlreadySelectLogicEntity(true);
			List<QFilter> qFilters = new ArrayList<>(10);
			if (CollectionUtils.isNotEmpty(alreadySelectLogicEntity)) {
				qFilters.add(new QFilter("id", "not in", alreadySelectLogicEntity));
			}
			qFilters.add(new QFilter("logicentity.id", "=", getBizModelId()));

			String bizModelNumber = this.getModel().getDataEntity().getString("bizmodel.number");

			List<String> notShowProps = new ArrayList<>(10);
			//属性黑名单，不可选
			notShowProps.addAll(getPropBlackList().stream().map(prop -> bizModelNumber + "." + prop)
					.collect(Collectors.toList()));

			//花名册标准属性，不可选
			SNAP_CADRE_REPORT_PRESET.stream().filter(info -> HRStringUtils.equals(info.getNumber(), bizModelNumber))
					.findFirst().ifPresent(info -> {
						List<String> fieldNumberList = info.getSnapReportFieldInfoList().stream()
								.map(field -> info.getNumber() + "." + field.getNumber()).collect(Collectors.toList());
						notShowProps.addAll(fieldNumberList);
					});
			qFilters.add(new QFilter("number", "not in", notShowProps));
			listFilterParameter.setQFilters(Lists.newArrayList(qFilters));
			listShowParameter.setListFilterParameter(listFilterParameter);
			this.getView().showForm(listShowParameter);
		}
		// save_effect runs first; only if it succeeded is "save" invoked with the option from
		// createOperateOption, and a failed result stops the chain.
		if (HRStringUtils.equals(operateKey, "save_effect")) {
			OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
			if (operationResult != null && !operationResult.isSuccess()) {
				return;
			}
			this.getView().invokeOperation("save", createOperateOption());
		}
		// Runs after each delete has finished, so the next delete of the same kind asks for
		// confirmation again.
		if (HRStringUtils.equals(operateKey, "cadre_deleteentry")
				|| HRStringUtils.equals(operateKey, "snap_deleteentry")) {
			setFirstRequest(operateKey);
		}
		// 保存动作后判断是否有如自定义这类多表结构的业务建模，  提示需要继续配置
		if (HRStringUtils.equals(operateKey, "save")) {
			// A failed save returns early, so the configuration prompt appears only after a
			// successful save.
			OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
			if (operationResult != null && !operationResult.isSuccess()) {
				return;
			}
			// The entity type is looked up by the business model number and tested against the
			// MULTI_TPL values, the same test afterBindData uses for "flex_tips".
			MainEntityType mainEntityType = EntityMetadataCache
					.getDataEntityType(getModel().getDataEntity().getString("bizmodel.number"));
			if (MULTI_TPL.values().stream().anyMatch(mainEntityType::isInheritFrom)) {
				MessageBoxLink messageBoxLink = new MessageBoxLink();
				messageBoxLink.setText(
						ResManager.loadKDString("查询条件配置示例", "ModCadreReportEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]));
				// The link opens the query-sample form, the same one the guide button shows; its
				// value is the Yes result code.
				messageBoxLink.setUrl("?formId=hrbm_modcadrequerysample");
				messageBoxLink.setIndex(0);
				messageBoxLink.setValue(String.valueOf(MessageBoxResult.Yes.getValue()));
				// The Yes button is relabelled through the last map, and its answer comes back as
				// "saveConfirm" to open the query source list.
				getView().showConfirm(ResManager.loadKDString("表单为多行数据，请根据指引，继续完成配置。",
								"ModCadreReportEditPlugin_3", "hdtc-hrbm-formplugin", new Object[0]),
						Collections.singletonList(messageBoxLink), MessageBoxOptions.OKCancel,
						ConfirmTypes.Default, new ConfirmCallBackListener("saveConfirm", this),
						ImmutableMap.of(MessageBoxResult.Yes.getValue(),
								ResManager.loadKDString("配置", "ModCadreReportEditPlugin_4", "hdtc-hrbm-formplugin", new Object[0])));
			}
		}
	}

	/**
	 * Static map of entries whose values are used as inheritance targets; a business model whose
	 * entity inherits from any of them counts as multi-row. The keys are never read.
	 */
	private static final Map<String, String> MULTI_TPL = Maps.newHashMapWithExpectedSize(8);

	static {
		MULTI_TPL.put("hrpi_depnontimehismulti", "3WTHT=5BZI/3");
		MULTI_TPL.put("hrpi_deptimehismulti", "3WTI=DV4PZ8Q");
		MULTI_TPL.put("hrpi_timehismultitpl", "21YTWM86BY8I");
		MULTI_TPL.put("soecs_timehismultitpl", "3OM3QERNZLX6");
		MULTI_TPL.put("soecs_nontimehismultit", "3MXER==H6PXU");
		MULTI_TPL.put("hrpi_nontimehismultitpl", "21YRZ2GFJMGW");
		MULTI_TPL.put("hrpi_empnontimehismulti", "3WTIUZQIHQ0U");
		MULTI_TPL.put("hrpi_emptimehismulti", "3WTJ+GTG3F3Z");
	}

	/**
	 * 干部花名册中的属性固定信息
	 */
	private static final List<SnapReportEntityInfo> CADRE_REPORT_PRESET = getCadreReportPreset();

	/**
	 * 存量干部花名册中的属性固定信息
	 */
	private static final List<SnapReportEntityInfo> SNAP_CADRE_REPORT_PRESET = getSnapCadreReportPreset();

	/**
	 * Builds the option for the chained save with the variable "ishasright" set to the string
	 * "true".
	 */
	private OperateOption createOperateOption() {
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
		return operateOption;
	}

	/**
	 * Returns the property ids already in one table: "snapprop.id" from "entryentity_snap" when
	 * isSnap is true, otherwise "cadreprop.id" from "entryentity"; empty tables give an empty
	 * list.
	 */
	private List<Long> getAlreadySelectLogicEntity(boolean isSnap) {
		if (isSnap) {
			return this.getModel().getEntryEntity("entryentity_snap").stream()
					.map(dy -> dy.getLong("snapprop.id"))
					.collect(Collectors.toList());
		}
		return this.getModel().getEntryEntity("entryentity").stream()
				.map(dy -> dy.getLong("cadreprop.id"))
				.collect(Collectors.toList());
	}

	/**
	 * Receives what the property picker returned and appends one entry row per picked property to
	 * the table that matches the callback id.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);

		String actionId = closedCallBackEvent.getActionId();

		// A picker closed without a selection returns nothing, and no rows are added.
		if (HRStringUtils.equals(actionId, "cadre_newentry")) {
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			if (CollectionUtils.isNotEmpty(returnData)) {
				AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
				TableValueSetter tableValueSetter = new TableValueSetter();
				for (ListSelectedRow row : returnData) {
					// Each call adds one value for "cadreprop", so three picks produce three rows,
					// each set to one picked primary key.
					tableValueSetter.addField("cadreprop", new Object[]{row.getPrimaryKeyValue()});
				}
				// Creating all rows in one batch call adds the picked properties to "entryentity"
				// at once rather than row by row.
				model.batchCreateNewEntryRow("entryentity", tableValueSetter);
				// The table is refreshed explicitly so the new rows appear on the page.
				this.getView().updateView("entryentity");
			}
		}

		// Mirror of the branch above for "snapprop" rows in "entryentity_snap".
		if (HRStringUtils.equals(actionId, "snap_newentry")) {
			ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			if (CollectionUtils.isNotEmpty(returnData)) {
				AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
				TableValueSetter tableValueSetter = new TableValueSetter();
				for (ListSelectedRow row : returnData) {
					tableValueSetter.addField("snapprop", new Object[]{row.getPrimaryKeyValue()});
				}
				model.batchCreateNewEntryRow("entryentity_snap", tableValueSetter);
				this.getView().updateView("entryentity_snap");
			}
		}
	}

	/**
	 * Limits the report types offered by the lookup to those allowed by the form's published file
	 * types.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		IDataEntityProperty property = evt.getProperty();
		String name = property.getName();
		if (HRStringUtils.equals(name, "cadrerepotype")) {
			DynamicObjectCollection cadreFileTypeCol = (DynamicObjectCollection) this.getModel()
					.getValue("cadrefiletype");
			// Each recognised file-type id adds its paired report type: one maps to
			// REPORT_TYPE_CADRE, the other to REPORT_TYPE_SNAP, and unknown ids add nothing.
			List<Object> idList = new ArrayList<>(cadreFileTypeCol.size());
			for (DynamicObject dynamicObject : cadreFileTypeCol) {
				if (dynamicObject.getLong("fbasedataid_id") == 1777568566262990848L) {
					idList.add(REPORT_TYPE_CADRE);
				}
				if (dynamicObject.getLong("fbasedataid_id") == 1787004807962185728L) {
					idList.add(REPORT_TYPE_SNAP);
				}
			}
			// Both the list and this filter rest on the file types loaded in beforeBindData, so
			// the lookup offers only report types paired with those file types.
			evt.addCustomQFilter(new QFilter("id", "in", idList));
		}

	}

	/**
	 * 干部花名册中的属性固定信息
	 *
	 * @return 属性信息
	 */
	private static List<SnapReportEntityInfo> getCadreReportPreset() {
		// Builds the fixed per-entity field lists that the cadre picker excludes; each entity is
		// added to the list before its fields are filled, which is harmless because the same list
		// objects are filled in place.
		List<SnapReportEntityInfo> snapReportEntityInfos = new ArrayList<>(10);

		SnapReportEntityInfo hrpi_pernontsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pernontsprop);
		hrpi_pernontsprop.setNumber("hrpi_pernontsprop");
		List<SnapReportFieldInfo> pernontspropFields = new ArrayList<>(10);
		hrpi_pernontsprop.setSnapReportFieldInfoList(pernontspropFields);
		pernontspropFields.add(new SnapReportFieldInfo("formername"));
		pernontspropFields.add(new SnapReportFieldInfo("gender"));
		pernontspropFields.add(new SnapReportFieldInfo("nationality"));
		pernontspropFields.add(new SnapReportFieldInfo("folk"));
		pernontspropFields.add(new SnapReportFieldInfo("beginservicedate"));
		SnapReportEntityInfo hrpi_percontact = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_percontact);
		hrpi_percontact.setNumber("hrpi_percontact");
		List<SnapReportFieldInfo> percontactFields = new ArrayList<>(10);
		hrpi_percontact.setSnapReportFieldInfoList(percontactFields);
		percontactFields.add(new SnapReportFieldInfo("phone"));
		percontactFields.add(new SnapReportFieldInfo("otherphone"));
		percontactFields.add(new SnapReportFieldInfo("peremail"));
		percontactFields.add(new SnapReportFieldInfo("busemail"));
		percontactFields.add(new SnapReportFieldInfo("workphone"));
		percontactFields.add(new SnapReportFieldInfo("telephone"));
		SnapReportEntityInfo soecs_cafilenontsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(soecs_cafilenontsprop);
		soecs_cafilenontsprop.setNumber("soecs_cafilenontsprop");
		List<SnapReportFieldInfo> soecs_cafilenontspropFields = new ArrayList<>(10);
		soecs_cafilenontsprop.setSnapReportFieldInfoList(soecs_cafilenontspropFields);
		soecs_cafilenontspropFields.add(new SnapReportFieldInfo("birthday"));
		soecs_cafilenontspropFields.add(new SnapReportFieldInfo("age"));
		SnapReportEntityInfo hrpi_pertsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pertsprop);
		hrpi_pertsprop.setNumber("hrpi_pertsprop");
		List<SnapReportFieldInfo> hrpi_pertspropFields = new ArrayList<>(10);
		hrpi_pertsprop.setSnapReportFieldInfoList(hrpi_pertspropFields);
		hrpi_pertspropFields.add(new SnapReportFieldInfo("procreatstatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("marriagestatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("healthstatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("childrennumber"));
		SnapReportEntityInfo hrpi_perregion = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_perregion);
		hrpi_perregion.setNumber("hrpi_perregion");
		List<SnapReportFieldInfo> hrpi_perregionFields = new ArrayList<>(10);
		hrpi_perregion.setSnapReportFieldInfoList(hrpi_perregionFields);
		hrpi_perregionFields.add(new SnapReportFieldInfo("politicalstatus"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("party"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("joinpartydate"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("religion"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("nativeplace"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("birthplace"));
		SnapReportEntityInfo hrpi_percre = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_percre);
		hrpi_percre.setNumber("hrpi_percre");
		List<SnapReportFieldInfo> hrpi_percreFields = new ArrayList<>(10);
		hrpi_percre.setSnapReportFieldInfoList(hrpi_percreFields);
		// Field numbers are local to their entity; this "number" becomes "hrpi_percre.number" once
		// the entity prefix is added in afterDoOperation.
		hrpi_percreFields.add(new SnapReportFieldInfo("number"));
		hrpi_percreFields.add(new SnapReportFieldInfo("credentialstype"));
		SnapReportEntityInfo hrpi_appointremoverel = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_appointremoverel);
		hrpi_appointremoverel.setNumber("hrpi_appointremoverel");
		List<SnapReportFieldInfo> hrpi_appointremoverelFields = new ArrayList<>(10);
		hrpi_appointremoverel.setSnapReportFieldInfoList(hrpi_appointremoverelFields);
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("company"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("adminorgvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("apositiontype"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("positionvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("stdpositionvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("jobvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("cadrecat"));
		SnapReportEntityInfo hrpi_pereduexp = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pereduexp);
		hrpi_pereduexp.setNumber("hrpi_pereduexp");
		List<SnapReportFieldInfo> hrpi_pereduexpFields = new ArrayList<>(10);
		hrpi_pereduexp.setSnapReportFieldInfoList(hrpi_pereduexpFields);
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("admissiondate"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("gradutiondate"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("graduateschool"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolrecord"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("isoverseas"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("edunature"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("degree"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("authedegree"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("major"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("secondmajor"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolsystem"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("education"));
		SnapReportEntityInfo hrpi_empentrel = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_empentrel);
		hrpi_empentrel.setNumber("hrpi_empentrel");
		List<SnapReportFieldInfo> hrpi_empentrelFields = new ArrayList<>(10);
		hrpi_empentrel.setSnapReportFieldInfoList(hrpi_empentrelFields);
		hrpi_empentrelFields.add(new SnapReportFieldInfo("enterprise"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("startdate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("enddate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("lastworkdate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("laborreltype"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("laborrelstatus"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("servicelength"));

		// Called once during class initialisation through CADRE_REPORT_PRESET, so every form
		// instance shares the same mutable list.
		return snapReportEntityInfos;

	}

	/**
	 * 存量干部花名册中的属性固定信息
	 *
	 * @return 属性信息
	 */
	private static List<SnapReportEntityInfo> getSnapCadreReportPreset() {
		// Lists the same entities and fields as the cadre preset, only in a different order; since
		// afterDoOperation looks entries up by number, the order does not change the filter.
		List<SnapReportEntityInfo> snapReportEntityInfos = new ArrayList<>(10);
		SnapReportEntityInfo hrpi_pernontsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pernontsprop);
		hrpi_pernontsprop.setNumber("hrpi_pernontsprop");
		List<SnapReportFieldInfo> pernontspropFields = new ArrayList<>(10);
		hrpi_pernontsprop.setSnapReportFieldInfoList(pernontspropFields);
		pernontspropFields.add(new SnapReportFieldInfo("formername"));
		pernontspropFields.add(new SnapReportFieldInfo("gender"));
		pernontspropFields.add(new SnapReportFieldInfo("nationality"));
		pernontspropFields.add(new SnapReportFieldInfo("folk"));
		pernontspropFields.add(new SnapReportFieldInfo("beginservicedate"));

		SnapReportEntityInfo soecs_cafilenontsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(soecs_cafilenontsprop);
		soecs_cafilenontsprop.setNumber("soecs_cafilenontsprop");
		List<SnapReportFieldInfo> soecs_cafilenontspropFields = new ArrayList<>(10);
		soecs_cafilenontsprop.setSnapReportFieldInfoList(soecs_cafilenontspropFields);
		soecs_cafilenontspropFields.add(new SnapReportFieldInfo("birthday"));
		soecs_cafilenontspropFields.add(new SnapReportFieldInfo("age"));
		SnapReportEntityInfo hrpi_pertsprop = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pertsprop);
		hrpi_pertsprop.setNumber("hrpi_pertsprop");
		List<SnapReportFieldInfo> hrpi_pertspropFields = new ArrayList<>(10);
		hrpi_pertsprop.setSnapReportFieldInfoList(hrpi_pertspropFields);
		hrpi_pertspropFields.add(new SnapReportFieldInfo("procreatstatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("marriagestatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("healthstatus"));
		hrpi_pertspropFields.add(new SnapReportFieldInfo("childrennumber"));
		SnapReportEntityInfo hrpi_perregion = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_perregion);
		hrpi_perregion.setNumber("hrpi_perregion");
		List<SnapReportFieldInfo> hrpi_perregionFields = new ArrayList<>(10);
		hrpi_perregion.setSnapReportFieldInfoList(hrpi_perregionFields);
		hrpi_perregionFields.add(new SnapReportFieldInfo("politicalstatus"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("party"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("joinpartydate"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("religion"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("nativeplace"));
		hrpi_perregionFields.add(new SnapReportFieldInfo("birthplace"));
		SnapReportEntityInfo hrpi_percontact = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_percontact);
		hrpi_percontact.setNumber("hrpi_percontact");
		List<SnapReportFieldInfo> percontactFields = new ArrayList<>(10);
		hrpi_percontact.setSnapReportFieldInfoList(percontactFields);
		percontactFields.add(new SnapReportFieldInfo("phone"));
		percontactFields.add(new SnapReportFieldInfo("otherphone"));
		percontactFields.add(new SnapReportFieldInfo("peremail"));
		percontactFields.add(new SnapReportFieldInfo("busemail"));
		percontactFields.add(new SnapReportFieldInfo("workphone"));
		percontactFields.add(new SnapReportFieldInfo("telephone"));
		SnapReportEntityInfo hrpi_percre = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_percre);
		hrpi_percre.setNumber("hrpi_percre");
		List<SnapReportFieldInfo> hrpi_percreFields = new ArrayList<>(10);
		hrpi_percre.setSnapReportFieldInfoList(hrpi_percreFields);
		hrpi_percreFields.add(new SnapReportFieldInfo("number"));
		hrpi_percreFields.add(new SnapReportFieldInfo("credentialstype"));
		SnapReportEntityInfo hrpi_appointremoverel = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_appointremoverel);
		hrpi_appointremoverel.setNumber("hrpi_appointremoverel");
		List<SnapReportFieldInfo> hrpi_appointremoverelFields = new ArrayList<>(10);
		hrpi_appointremoverel.setSnapReportFieldInfoList(hrpi_appointremoverelFields);
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("company"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("adminorgvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("apositiontype"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("positionvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("stdpositionvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("jobvid"));
		hrpi_appointremoverelFields.add(new SnapReportFieldInfo("cadrecat"));
		SnapReportEntityInfo hrpi_pereduexp = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_pereduexp);
		hrpi_pereduexp.setNumber("hrpi_pereduexp");
		List<SnapReportFieldInfo> hrpi_pereduexpFields = new ArrayList<>(10);
		hrpi_pereduexp.setSnapReportFieldInfoList(hrpi_pereduexpFields);
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("admissiondate"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("gradutiondate"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("graduateschool"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolrecord"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("isoverseas"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("edunature"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("degree"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("authedegree"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("major"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("secondmajor"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("schoolsystem"));
		hrpi_pereduexpFields.add(new SnapReportFieldInfo("education"));
		SnapReportEntityInfo hrpi_empentrel = new SnapReportEntityInfo();
		snapReportEntityInfos.add(hrpi_empentrel);
		hrpi_empentrel.setNumber("hrpi_empentrel");
		List<SnapReportFieldInfo> hrpi_empentrelFields = new ArrayList<>(10);
		hrpi_empentrel.setSnapReportFieldInfoList(hrpi_empentrelFields);
		hrpi_empentrelFields.add(new SnapReportFieldInfo("enterprise"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("startdate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("enddate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("lastworkdate"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("laborreltype"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("laborrelstatus"));
		hrpi_empentrelFields.add(new SnapReportFieldInfo("servicelength"));
		return snapReportEntityInfos;
	}

}
