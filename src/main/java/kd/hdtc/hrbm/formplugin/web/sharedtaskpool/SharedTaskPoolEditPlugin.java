/*
 * Runs the edit form of a shared task pool. Choosing a source bill fills in the default names and
 * seeds two entry grids, one for in-progress tasks and one for finished tasks, with field rows.
 * Those rows come from a query entity parser and from a parameter-table list of supported fields.
 * In VIEW or EDIT status the grids are rebuilt instead from the saved list form metadata, with
 * each list column turned into a row. The field pickers open as modal dialogs. The page cache
 * carries the serialized field map and the save-skip flag from the request that opens a dialog to
 * its callback. Rows can be moved, deleted within the parameter rules and have their filter cells
 * locked.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.filter.SchemeComboFilterColumnAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.BosEntityObjectService;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrbm.business.domain.extcase.parser.QueryEntityParser;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.constant.SharedTaskPoolConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 共享任务池详情页
 */
public class SharedTaskPoolEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener {

	private static final Log LOG = LogFactory.getLog(SharedTaskPoolEditPlugin.class);

	/**
	 * Matched with startsWith, so both addfieldprocess and addfieldfinish are caught by one check
	 * in beforeDoOperation and in afterDoOperation.
	 */
	private static final String ADD_FIELD = "addfield";

	/**
	 * 存放纬度字段数据
	 */
	public static final String CACHE_QUERY_FIELD_MODEL_MAP = "queryFieldModelMap";

	/**
	 * 参数表配置关键字：支持的进行中所有字段
	 */
	private static final String TASK_POOL_PROCESS_SUPPORT_FULLFIELD = "TASK_POOL_PROCESS_SUPPORT_FULLFIELD";

	/**
	 * 参数表配置关键字：支持的已完成所有字段
	 */
	private static final String TASK_POOL_FINISH_SUPPORT_FULLFIELD = "TASK_POOL_FINISH_SUPPORT_FULLFIELD";

	/**
	 * Both keys are fetched in a single getValueByKeyList call by getSupportField. That method
	 * then parses only the value that belongs to the requested grid.
	 */
	private static final List<String> PARAM_FIELD_FULL_LIST =
			Lists.newArrayList(TASK_POOL_PROCESS_SUPPORT_FULLFIELD, TASK_POOL_FINISH_SUPPORT_FULLFIELD);

	/**
	 * Page-cache key for the id of the previous source bill. propertyChanged writes it just before
	 * the change confirmation opens.
	 */
	private static final String SOURCE_BILL_OLD_VALUE = "sourceBillOldValue";
	/**
	 * Page-cache flag set to "true" once the user accepts the save warning. beforeDoOperation
	 * reads it and then always removes it, so it exempts only the save that comes straight after.
	 */
	private static final String IS_SKIP_CHECK = "isSkipCheck";
	/**
	 * Column filtered by beforeF7Select so that only source bills whose model type is in
	 * BASEDATA_TYPE_LIST are offered.
	 */
	private static final String MODELTYPE = "modeltype";
	/**
	 * Keys of the two entry toolbars whose move buttons itemClick handles. registerListener
	 * attaches this plugin to both of them.
	 */
	private static final String ADVCONTOOLBAR2 = "advcontoolbarap2";
	private static final String ADVCONTOOLBAR3 = "advcontoolbarap3";

	/**
	 *对应单据
	 */
	private DynamicObject sourceBill;
	/**
	 * 共享任务池 domain service
	 */
	SharedTaskPoolDomainService sharedTaskPoolDomainService =
			ServiceFactory.getService(SharedTaskPoolDomainService.class);

	/**
	 * 基础配置 domain service
	 */
	IBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IBaseConfigDomainService.class);

	/**
	 * 开发配管 domain service
	 */
	BosEntityObjectService bosEntityObjectService = ServiceFactory.getService(BosEntityObjectService.class);

	/**
	 * Fully qualified because the hrbm ServiceFactory is already imported under the same simple
	 * name. It loads the bos_entityobject row for a source bill id passed in as a custom
	 * parameter.
	 */
	IBaseCommonDomainService iBaseCommonDomainService =
			kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);

	/**
	 * Resolves an application's display name from its number, for the default names in
	 * handleFieldDefaultValue.
	 */
	IBizAppDomainService bizAppDomainService =
			kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizAppDomainService.class);

	/**
	 * Routes the sourcebill F7 to beforeF7Select, clicks on realbillnumber to click, and both
	 * toolbars to itemClick. The controls are used without null checks, so the form must contain
	 * all four.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit sourceBill = this.getView().getControl("sourcebill");
		TextEdit relateBill = this.getView().getControl("realbillnumber");

		Toolbar toolbar2 = this.getView().getControl(ADVCONTOOLBAR2); // 根据对应的页签id获取
		Toolbar toolbar3 = this.getView().getControl(ADVCONTOOLBAR3); // 根据对应的页签id获取

		toolbar2.addItemClickListener(this);
		toolbar3.addItemClickListener(this);

		sourceBill.addBeforeF7SelectListener(this);
		relateBill.addClickListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// The process keys and the finish keys are tested in two separate chains. A key matches at
		// most one branch, and the grid key passed on decides which entry entity moves.
		if (StringUtils.equals("moveentrytopprocess", evt.getItemKey())) {
			// 移动明细行 上移置顶按钮点击事件
			this.moveRowsToTop("processentryentity");
		} else if (StringUtils.equals("moveentryoutrightprocess", evt.getItemKey())) {
			// 移动明细行 下移置底按钮点击事件
			this.moveRowsToBottom("processentryentity");
		}
		if (StringUtils.equals("moveentrytopfinish", evt.getItemKey())) {
			// 移动明细行 上移置顶按钮点击事件
			this.moveRowsToTop("finishentryentity");
		} else if (StringUtils.equals("moveentryoutrightfinish", evt.getItemKey())) {
			// 移动明细行 下移置底按钮点击事件
			this.moveRowsToBottom("finishentryentity");
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);

		FormShowParameter formShowParameter = e.getFormShowParameter();

		// Any status other than ADDNEW is forced to VIEW, so an existing pool always opens
		// read-only.
		if (formShowParameter.getStatus().getValue() != OperationStatus.ADDNEW.getValue()) {
			formShowParameter.setStatus(OperationStatus.VIEW);
		}
		// The cast requires the form to be opened with a BillShowParameter. A non-empty pkId means
		// an existing pool, whose localized name follows TITLE_PREFIX in the caption; otherwise
		// the new-pool caption is used.
		Object pkId = ((BillShowParameter) formShowParameter).getPkId();
		if (!ObjectUtils.isEmpty(pkId)) {
			// 设置标题
			DynamicObject sharedTask = sharedTaskPoolDomainService.queryTaskPoolById(pkId);
			String name = sharedTask.getLocaleString("name").getLocaleValue();
			e.getFormShowParameter().setCaption(SharedTaskPoolEnum.TITLE_PREFIX.get() + name);
		} else {
			e.getFormShowParameter().setCaption(SharedTaskPoolEnum.NEW_SHARED_TASK_POOL.get());
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		//为内置任务池，隐藏修改按钮
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// Preset pools hide bar_modify, so they cannot be switched into editing from the toolbar.
		boolean isSysPreset = dataEntity.getBoolean("issyspreset");
		if (isSysPreset) {
			this.getView().setVisible(Boolean.FALSE, "bar_modify");
		}

		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		// Status is compared by enum name. Only VIEW and EDIT rebuild the grids from the saved
		// list forms; a new record is seeded through the sourcebill change path instead.
		if(HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())
				|| HRStringUtils.equals(status.name(), OperationStatus.EDIT.name())) {
			// A pool whose isv differs from the current ISV counts as extended. Its realbillnumber
			// becomes read-only, and modifyLoadEntryEntity also locks its preset rows.
			Boolean isExtend = getIsExtendByEntity(dataEntity);
			if (isExtend) {
				this.getView().setEnable(false, "realbillnumber");
			}
			DynamicObject taskPool = this.getModel().getDataEntity();
			String processQueryListNumber = taskPool.getString("processquerylist");
			String finishQueryListNumber = taskPool.getString("finishquerylist");
			// Both list form numbers are needed. If either is empty, neither grid is loaded and
			// both stay as bound.
			if (HRStringUtils.isEmpty(processQueryListNumber) || HRStringUtils.isEmpty(finishQueryListNumber)) {
				return;
			}
			this.modifyLoadEntryEntity(processQueryListNumber, "processentryentity", "process", isExtend);
			this.modifyLoadEntryEntity(finishQueryListNumber, "finishentryentity", "finish", isExtend);
		}
	}

	/**
	 * Stamps a new record with the current ISV id, which getIsExtendByEntity compares against
	 * later. A sourcebill custom parameter, when present, preselects the source bill by its
	 * bos_entityobject id.
	 */
	public void afterCreateNewData(EventObject e) {
		this.getModel().setValue("isv", ISVServiceHelper.getISVInfo().getId());
		//初始化对应单据字段
		Object sourceBillObj = this.getView().getFormShowParameter().getCustomParam("sourcebill");
		if (!ObjectUtils.isEmpty(sourceBillObj)) {
			String sourceBillId = sourceBillObj.toString();
			DynamicObject sourceBill = iBaseCommonDomainService.queryOneById("bos_entityobject", "", sourceBillId);
			this.getModel().setValue("sourcebill", sourceBill);

		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();

		// Only clicks on realbillnumber are handled, and only after a source bill is chosen. The
		// picker then offers that bill's own fields in single-select mode under the realbillnumber
		// callback id.
		if (StringUtils.equals("realbillnumber", source.getKey())) {
			Object sourceBillObj = this.getModel().getValue("sourcebill");
			if (!ObjectUtils.isEmpty(sourceBillObj)) {
				//对应action
				String actionId = "";
				String mainEntityNumber = "";
				actionId = "realbillnumber";
				mainEntityNumber = "task_taskhistory";

				// 对应单据 或者是对应的基础资料代表的实体对象
				DynamicObject sourceBill = (DynamicObject)sourceBillObj;
				// The parser is built from the source bill id alone, so its field list and trees
				// cover only that entity.
				QueryEntityParser queryEntityParser = new QueryEntityParser(sourceBill.getString("id"));
				List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
				// Collectors.toMap throws IllegalStateException if two fields share a full field
				// number.
				Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBoList.stream()
						.collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, field -> field));
				// The entry keyed by the bill id itself is dropped before the map is cached;
				// handleResult later reads this cached map.
				queryFieldBoMap.remove(sourceBill.getString("id"));
				getView().getFormShowParameter().setCustomParam("ismulti", null);
				getView().getPageCache().put(CACHE_QUERY_FIELD_MODEL_MAP, JSONObject.toJSONString(queryFieldBoMap));
				showQuerySelectFieldForm(queryEntityParser.getQueryEntityBoList(),
						checkQueryEntityParser(sourceBill, queryEntityParser), actionId, new HashSet<>());
			}
		}
	}

	/**
	 * Prunes the picker tree stored under the source bill id. isDisplayField removes every field
	 * type except BasedataProp and BigIntProp from the field list. Tree nodes whose id is not one
	 * of the remaining full field numbers are then removed. Trees kept under other entity numbers
	 * are returned untouched, and the map must contain a tree for the bill id.
	 */
	private Map<String, List<TreeNode>> checkQueryEntityParser(DynamicObject sourceBill, QueryEntityParser queryEntityParser) {
		List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
		queryFieldBoList.removeIf(item -> isDisplayField(item));
		List<String> fieldNumList = queryFieldBoList.stream().map(bo -> bo.getFullFieldNumber()).collect(Collectors.toList());
		Map<String, List<TreeNode>> treeNodeListMap = queryEntityParser.getEntityNumberAndFieldTreeNodeListMap();
		List<TreeNode> treeNodeList = queryEntityParser.getEntityNumberAndFieldTreeNodeListMap().get(sourceBill.getString("id"));
		treeNodeList.removeIf(item -> checkTreeNodeList(fieldNumList, item));
		return treeNodeListMap;
	}

	/**
	 * Returns true for every type except BasedataProp and BigIntProp, and removeIf treats true as
	 * "remove from the candidate list".
	 */
	private boolean isDisplayField(QueryFieldBo queryFieldBo) {
		boolean isDisplayField = true;
		if (StringUtils.equals(queryFieldBo.getFieldType(), "BasedataProp")
				|| StringUtils.equals(queryFieldBo.getFieldType(), "BigIntProp")) {
			isDisplayField = false;
		}
		return isDisplayField;
	}

	/**
	 * True when the node id is missing from fieldNumList, so removeIf deletes it. For example,
	 * node id a.b checked against the list [a.c] is removed.
	 */
	private boolean checkTreeNodeList(List<String> fieldNumList, TreeNode treeNode) {
		boolean isDelete = true;
		if (fieldNumList.contains(treeNode.getId())) {
			isDelete = false;
		}
		return isDelete;
	}

	/**
	 * f7选择对应单据时 按模型类型过滤
	 * @param evt BeforeF7SelectEvent
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// Adds to the existing list filters instead of replacing them. Any other F7 field passes
		// through unchanged.
		String fieldName = evt.getProperty().getName();
		if (HRStringUtils.equals(fieldName, "sourcebill")) {
			ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
			List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
			qFilters.add(new QFilter(MODELTYPE, "in", HRBMAppConstants.BASEDATA_TYPE_LIST));
		}
	}

	/**
	 * Resets the basic-info fields with initValue and refreshes fs_baseinfo. It then deletes every
	 * row of both grids by index.
	 */
	private void cleanParam() {
		this.getModel().initValue("name", null);
		this.getModel().initValue("realbillnumber", null);
		this.getModel().initValue("description", null);
		this.getModel().initValue("name", null);
		this.getView().updateView("fs_baseinfo");

		int processRowCount = this.getModel().getEntryRowCount("processentryentity");
		int[] processRows = new int[processRowCount];
		// Builds the index array 0..count-1, so three rows give {0,1,2}. With no rows the array is
		// empty and nothing is deleted.
		for (int i = 0; i <= processRowCount - 1; i++) {
			processRows[i] = i;
		}
		this.getModel().deleteEntryRows("processentryentity", processRows);

		int finishRowCount = this.getModel().getEntryRowCount("finishentryentity");
		int[] finishRows = new int[finishRowCount];
		for (int i = 0; i <= finishRowCount - 1; i++) {
			finishRows[i] = i;
		}
		this.getModel().deleteEntryRows("finishentryentity", finishRows);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {

		String changeFieldName = Optional.ofNullable(e).map(PropertyChangedArgs::getProperty)
				.map(IMetadata::getName)
				.orElse("");

		ChangeData[] changeSet = e.getChangeSet();
		ChangeData changeData = changeSet[0];
		Object newValue = changeData.getNewValue();
		Object oldValue = changeData.getOldValue();

		String tasklistnameprocess = null;

		String tasklistnamefinish = null;

		String fieldNumber = null;

		QueryFieldBo queryFieldBo = null;

		Map<String, QueryFieldBo> queryFieldMap = Maps.newHashMap();

		Boolean hideprocess = false;
		Boolean hidefinish = false;

		if (changeSet.length == 0) {
			return;
		}

		//监听对应的单据的字段是否修改
		String propertyName = e.getProperty().getName();
		// Clearing the source bill (any change whose new value is null) wipes the names and both
		// grids and stops here. Nothing below runs for an empty bill.
		if (HRStringUtils.equals(propertyName, "sourcebill")) {
			for (ChangeData changeDataParam : changeSet) {
				if (changeDataParam.getNewValue() == null) {
					this.cleanParam();
					return;
				}
			}
		}
		// The entity type of the changed row tells which grid fired. Finish rows take the finish
		// suffix, and each row takes the field map of its own entity. Header fields keep the
		// process suffix and an empty map.
		IDataEntityType dataEntityType = changeData.getDataEntity().getDataEntityType();
		String fiedlSuffix = "process";
		if (HRStringUtils.equals(dataEntityType.getName(), "finishentryentity")) {
			fiedlSuffix = "finish";
			tasklistnamefinish = changeData.getDataEntity().getString("sharedtasklistnamefinish");
			queryFieldMap = getQueryFieldMap(changeData.getDataEntity().getString("entitynumberfinish"), null);
		} else if (HRStringUtils.equals(dataEntityType.getName(), "processentryentity")) {
			tasklistnameprocess = changeData.getDataEntity().getString("sharedtasklistnameprocess");
			queryFieldMap = getQueryFieldMap(changeData.getDataEntity().getString("entitynumberprocess"), null);
		}

		// Choosing the first source bill fills the names and seeds the grids at once. Replacing an
		// existing bill stores the old id and asks for confirmation; the rework then runs in
		// confirmCallBack under the deleteentry id.
		if (HRStringUtils.equals(changeFieldName, "sourcebill")) {
			//修改对应单据时，判断是否需要进行清空处理
			if (ObjectUtils.isEmpty(oldValue)) {
				handleFieldDefaultValue();
				initEntryEntityBySourceBill((DynamicObject) newValue);
			} else {
				this.getView().getPageCache().put(SOURCE_BILL_OLD_VALUE, ((DynamicObject) oldValue).getString("id"));
				this.getView().showConfirm(SharedTaskPoolEnum.SOURCE_BILL_PROPERTY_CHANGE_TIP.get(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteentry", this));
			}
		}
		//已完成字段隐藏
		if (HRStringUtils.equals(changeFieldName, "hidefinish")) {
			// Ticking hide also ticks setlistfieldfinish on the same row. The branch below
			// enforces the same rule that a hidden column must stay a list field.
			if (Boolean.TRUE.equals(newValue)) {
				hidefinish = Optional.ofNullable(changeData.getDataEntity()).map(dataEntity -> dataEntity.get("hidefinish")).map(val -> (Boolean)val).orElse(false);
				changeData.getDataEntity().set("setlistfieldfinish", newValue);
				this.handleFilterLock("finishentryentity", "hbp_ssctaskhistpl", null);
				this.getView().updateView("finishentryentity");
			}
		} else if (HRStringUtils.equals(changeFieldName, "hideprocess")) {//进行中字段隐藏
			if (Boolean.TRUE.equals(newValue)) {
				hideprocess = Optional.ofNullable(changeData.getDataEntity()).map(dataEntity -> dataEntity.get("hideprocess")).map(val -> (Boolean)val).orElse(false);
				changeData.getDataEntity().set("setlistfieldprocess", newValue);
				this.handleFilterLock("processentryentity", "hbp_ssctasktpl", null);
				this.getView().updateView("processentryentity");
			}
		}
		//进行中
		if (HRStringUtils.equals(changeFieldName, "setlistfieldprocess")) {
			// Unticking setlistfield while hide is still ticked is set back to true, and an error
			// notice is shown. Together with the hide branches this keeps hide implying
			// setlistfield.
			if (Boolean.FALSE.equals(newValue) && Boolean.TRUE.equals(changeData.getDataEntity().get("hideprocess"))){
				changeData.getDataEntity().set("setlistfieldprocess", true);
				this.handleFilterLock("processentryentity", "hbp_ssctasktpl", null);
				this.getView().updateView("processentryentity");
				this.getView().showErrorNotification(ResManager.loadKDString("隐藏在列表齿轮中还在打开,设为列表字段按钮框不能关闭！",
						"SharedTaskPoolEditPlugin_1", "hdtc-hrbm-formplugin"));
				return;
			}
		//已完成
		} else if (HRStringUtils.equals(changeFieldName, "setlistfieldfinish")) {
			if (Boolean.FALSE.equals(newValue) && Boolean.TRUE.equals(changeData.getDataEntity().get("hidefinish"))){
				changeData.getDataEntity().set("setlistfieldfinish", true);
				this.handleFilterLock("finishentryentity", "hbp_ssctaskhistpl", null);
				this.getView().updateView("finishentryentity");
				this.getView().showErrorNotification(ResManager.loadKDString("隐藏在列表齿轮中还在打开,设为列表字段按钮框不能关闭！",
						"SharedTaskPoolEditPlugin_1", "hdtc-hrbm-formplugin"));
				return;
			}
		}
		//已完成
		if (HRStringUtils.equals(changeFieldName, "filterfinish")) {
			// When the row's list name is number and filter is ticked, a field that belongs to a
			// BasedataProp brings a tip to filter by the base data's name instead. The tick itself
			// stays as the user set it.
			if (HRStringUtils.equals(tasklistnamefinish, "number") && Boolean.TRUE.equals(newValue)) {
				fieldNumber = changeData.getDataEntity().getString("fieldnumber"+fiedlSuffix);
				queryFieldBo = queryFieldMap.get(fieldNumber);
				if(!StringUtils.isBlank(queryFieldBo)) {
					if( HRStringUtils.equals(queryFieldBo.getBelongComplexFieldType(),"BasedataProp")) {
						this.getView().showTipNotification(ResManager.loadKDString("请使用该基础资料的名称作为常用过滤条件。",
								"SharedTaskPoolEditPlugin_2", "hdtc-hrbm-formplugin"));
						return;
					}
				}
			}
		//进行中
		} else if (HRStringUtils.equals(changeFieldName, "filterprocess")) {
			if (HRStringUtils.equals(tasklistnameprocess, "number") && Boolean.TRUE.equals(newValue)) {
				fieldNumber = changeData.getDataEntity().getString("fieldnumber"+fiedlSuffix);
				queryFieldBo = queryFieldMap.get(fieldNumber);
				if(!StringUtils.isBlank(queryFieldBo) ) {
					if(HRStringUtils.equals(queryFieldBo.getBelongComplexFieldType(),"BasedataProp")) {
						this.getView().showTipNotification(ResManager.loadKDString("请使用该基础资料的名称作为常用过滤条件。",
								"SharedTaskPoolEditPlugin_2", "hdtc-hrbm-formplugin"));
						return;
					}
				}
			}
		}
	}

	/**
	 * 保存时在beforeDoOperation加入校验
	 * @param args
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		// Add-field operations are cancelled until a source bill is chosen, because
		// afterDoOperation builds the field picker from that bill.
		if (StringUtils.startsWith(operateKey, ADD_FIELD)) {

			//添加字段按钮
			if (ObjectUtils.isEmpty(this.getModel().getValue("sourcebill"))) {
				this.getView().showErrorNotification(SharedTaskPoolEnum.PLEASE_INPUT_SOURCE_BILL.get());
				args.setCancel(true);
			}
		} else if (StringUtils.equals(operateKey, "save")) {
			String tip = "";
			IPageCache pageCache = this.getView().getPageCache();
			// Save runs checkAddSourceBillField unless the skip flag is set. A non-empty tip
			// cancels this save and shows an OK/Cancel confirm, whose hrbm_sharedtaskpool callback
			// retries the save.
			if (!HRStringUtils.equals(pageCache.get(IS_SKIP_CHECK), "true")) {
				tip = this.checkAddSourceBillField();
			}
			// Removed on every save, whether or not it was read as true, so one acceptance covers
			// one retry only.
			pageCache.remove(IS_SKIP_CHECK);
			if (HRStringUtils.isNotEmpty(tip)) {
				this.getView().showConfirm(tip, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("hrbm_sharedtaskpool", this));
				args.setCancel(true);
				return;
			}
		} else if (StringUtils.equals(operateKey, "deleteentryprocess")) {
			this.deleteRow("processentryentity");
		} else if (StringUtils.equals(operateKey, "deleteentryfinish")) {
			this.deleteRow("finishentryentity");
		} else if (StringUtils.equals(operateKey, "modify")) {
			this.getView().setStatus(OperationStatus.VIEW);
		} else if (StringUtils.equals(operateKey, "preview")) {
			this.openPreviewPage();
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);

		// Accepting the save warning sets the skip flag and invokes save again, which then passes
		// straight through the check in beforeDoOperation.
		if (HRStringUtils.equals("hrbm_sharedtaskpool", event.getCallBackId())
				&& MessageBoxResult.Yes.equals(event.getResult())) {
			//确认后跳过校验重新保存
			this.getView().getPageCache().put(IS_SKIP_CHECK, "true");
			this.getView().invokeOperation("save");
		}

		if (HRStringUtils.equals("deleteentry", event.getCallBackId())) {
			if (event.getResult() == MessageBoxResult.Yes) {
				// After a confirmed change of source bill, in this order: default names are
				// recomputed, rows whose field number is not in the parameter-table list are
				// dropped, both grids are reseeded from the new bill, and realbillnumber is
				// cleared in init mode and refreshed.
				this.handleFieldDefaultValue();
				this.emptyCustomEntryEntityRow("processentryentity");
				this.emptyCustomEntryEntityRow("finishentryentity");
				if (!ObjectUtils.isEmpty(this.getModel().getValue("sourcebill"))) {
					this.initEntryEntityBySourceBill((DynamicObject) this.getModel().getValue("sourcebill"));
				}
				this.getModel().beginInit();//批量设置
				this.getModel().setValue("realbillnumber", null);
				this.getModel().endInit();

				this.getView().updateView("realbillnumber");
			} else {
				String sourceBillOldId = this.getPageCache().get(SOURCE_BILL_OLD_VALUE);
				this.getModel().beginInit();
				this.getModel().setValue("sourcebill", sourceBillOldId);
				this.getModel().endInit();

				this.getView().updateView("sourcebill");
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		if (StringUtils.startsWith(operateKey, ADD_FIELD)) {
			//对应action
			String actionId = "";
			String mainEntityNumber = "";
			// The main entity number is taken from mainquerynumber or, when that is empty, from
			// the number of the mainquery base data. The finish branch does the same with
			// mainqueryhnumber and mainqueryh.
			if (StringUtils.equals(operateKey, "addfieldprocess")) {
				actionId = "addfieldprocess";
				Object queryNumber = this.getModel().getValue("mainquerynumber");
				mainEntityNumber = ObjectUtils.isEmpty(queryNumber) ? this.getModel().getDataEntity().getDynamicObject("mainquery").getString("number"):(String) queryNumber;
			} else if (StringUtils.equals(operateKey, "addfieldfinish")) {
				actionId = "addfieldfinish";
				Object queryhNumber = this.getModel().getValue("mainqueryhnumber");
				mainEntityNumber = ObjectUtils.isEmpty(queryhNumber) ? this.getModel().getDataEntity().getDynamicObject("mainqueryh").getString("number"):(String) queryhNumber;
			}
			//对应单据 或者是对应的基础资料代表的实体对象
			Object sourceBillObj = this.getModel().getValue("sourcebill");
			if (!ObjectUtils.isEmpty(sourceBillObj)) {
				DynamicObject sourceBill = (DynamicObject) sourceBillObj;
				// Unlike click, this parser spans the main query entity joined with the source
				// bill number. The full tree is shown in multi-select mode with nothing
				// preselected.
				QueryEntityParser queryEntityParser = new QueryEntityParser(mainEntityNumber, sourceBill.getString("number"));
				List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
				Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBoList.stream()
						.collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, field -> field));
				queryFieldBoMap.remove(sourceBill.getString("id"));
				getView().getPageCache().put(CACHE_QUERY_FIELD_MODEL_MAP, JSONObject.toJSONString(queryFieldBoMap));
				showQuerySelectFieldForm(queryEntityParser.getQueryEntityBoList(),
						queryEntityParser.getEntityNumberAndFieldTreeNodeListMap(), actionId, new HashSet<>());
			}
		} else if (StringUtils.equals(operateKey, "save") && args.getOperationResult().isSuccess()) {
			// A successful save returns the form to VIEW status.
			this.getView().setStatus(OperationStatus.VIEW);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		// A dialog closed without return data is ignored. Add-field results go to handleResult,
		// and a realbillnumber pick writes the chosen field's name.
		if (HRStringUtils.equals(evt.getActionId(), "addfieldprocess") && evt.getReturnData() != null) {
			this.handleResult(evt.getReturnData().toString(), "addfieldprocess");
		} else if (HRStringUtils.equals(evt.getActionId(), "addfieldfinish") && evt.getReturnData() != null) {
			this.handleResult(evt.getReturnData().toString(), "addfieldfinish");
		} else if (HRStringUtils.equals(evt.getActionId(), "realbillnumber") && evt.getReturnData() != null) {
			//对应单据字段选择
			Object sourceBillObj = this.getModel().getValue("sourcebill");
			DynamicObject sourceBill = (DynamicObject) sourceBillObj;
			// The field map is rebuilt from the source bill id rather than read from the page
			// cache. The returned data is used directly as the key of the full field number.
			Map<String, QueryFieldBo> queryFieldMap = getQueryFieldMap(sourceBill.getString("id"), null);
			QueryFieldBo queryFieldBo = queryFieldMap.get(evt.getReturnData());
			this.getModel().setValue("realbillnumber", queryFieldBo.getFieldName());
		}
	}

	/**
	 * 检测是否添加了对应的单据字段
	 * @return 提示
	 */
	private String checkAddSourceBillField() {
		// Adds the process tag and/or the finish tag for each grid whose count from
		// getAddSourceBillFieldCount is zero or less. Both grids qualifying give
		// PROCESS_TAG、FINISH_TAG, which goes into PROCESS_AND_FINISH_SAVE_TIP together with the
		// source bill's localized name. An empty string means no confirmation is needed.
		List<String> tipPrefixList = Lists.newArrayListWithExpectedSize(2);
		if (getAddSourceBillFieldCount("processentryentity", "process",
				"hbp_ssctasktpl") <= 0) {
			tipPrefixList.add(SharedTaskPoolEnum.PROCESS_TAG.get());
		}
		if (getAddSourceBillFieldCount("finishentryentity", "finish",
				"hbp_ssctaskhistpl") <= 0) {
			tipPrefixList.add(SharedTaskPoolEnum.FINISH_TAG.get());
		}
		if (CollectionUtils.isEmpty(tipPrefixList)) {
			return "";
		}
		// Reached only when a tip is needed; sourcebill must be set at this point.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String sourceBillName = dataEntity.getDynamicObject("sourcebill").getLocaleString("name").getLocaleValue();
		return String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_AND_FINISH_SAVE_TIP.get(), String.join("、", tipPrefixList), sourceBillName);
	}

	/**
	 * 获取添加了对应单据字段的行的条数
	 * @param entryEntityTag 分录
	 * @param fullFieldStr 进行中和完成的标识
	 * @param entityNumber 实体
	 * @return 条数
	 */
	private long getAddSourceBillFieldCount(String entryEntityTag, String fullFieldStr, String entityNumber) {
		// Counts rows whose entitynumber plus suffix differs from entityNumber. For example, rows
		// with [hbp_ssctasktpl, X] checked against hbp_ssctasktpl give 1, and an empty grid gives
		// 0.
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		return entryEntity.stream().filter(row -> !HRStringUtils.equals(row.getString("entitynumber" + fullFieldStr), entityNumber)).count();
	}

	/**
	 * 选择完单据后初始化分录
	 */
	private void initEntryEntity(String fiedlSuffix, String defEntityNumber, String entryEntityTag) {
		// Seeds one grid from the supported-field list, after the task placeholders have been
		// rewritten to defEntityNumber. Each key found in the entity's field map becomes a row
		// carrying the entity's display name and number. Keys missing from the map are skipped.
		Map<String, QueryFieldBo> queryFieldMap = getQueryFieldMap(defEntityNumber, null);
		Map<String, String> supportFieldMap = this.replaceSupportFieldBySourceBill(fiedlSuffix, defEntityNumber, entryEntityTag);

		AtomicInteger ato = new AtomicInteger(0);
		TableValueSetter vs = getTableValueSetter(fiedlSuffix);

		MainEntityType mainType = MetadataUtils.getMainEntityType(defEntityNumber);
		String entityName = mainType.getDisplayName().getLocaleValue();
		String entityNumber = mainType.getName();
		supportFieldMap.keySet().forEach(key -> {
			QueryFieldBo queryFieldBo = queryFieldMap.get(key);
			if (queryFieldBo != null) {
				String fullFieldName = queryFieldBo.getFullFieldName();
				// The text after the last dot becomes the list column name, so a.b.c gives c. A
				// name without a dot is used whole, because lastIndexOf returns -1.
				vs.addRow(entityName, entityNumber, queryFieldBo.getFullFieldNumber(), fullFieldName,
					fullFieldName.substring(fullFieldName.lastIndexOf(".") + 1));
			}
		});
		batchCreateNewEntryRow(entryEntityTag, vs);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		entryEntity.stream().forEach(row -> {
			int index = entryEntity.indexOf(row);
			String fieldNumber = row.getString("fieldnumber" + fiedlSuffix);
			String supportOp = supportFieldMap.get(fieldNumber);
			// Each flag is a substring test on the operation string. For example, a value
			// containing filter and hide ticks filter and hide and leaves fastsearch and
			// setlistfield unticked.
			this.getModel().setValue("filter" + fiedlSuffix , supportOp.contains("filter"), index);
			this.getModel().setValue("fastsearch" + fiedlSuffix, supportOp.contains("fastsearch"), index);
			this.getModel().setValue("setlistfield" + fiedlSuffix, supportOp.contains("setlistfield"), index);
			this.getModel().setValue("hide" + fiedlSuffix, supportOp.contains("hide"), index);
		});

		// Runs after the flags are set, so filter and fastsearch cells are disabled on rows whose
		// field type cannot be filtered.
		this.handleFilterLock(entryEntityTag, defEntityNumber, null);
		this.getView().updateView(entryEntityTag);
	}

	/**
	 * Rebuilds a grid from a saved list form. The form's entity is a query entity whose main
	 * entity and first join entity supply the two entity labels. Each list column except fseq
	 * becomes a row. The common-filter and filter column lists decide the filter and fastsearch
	 * flags.
	 */
	private void modifyLoadEntryEntity(String queryListNumber, String entryEntityTag, String fieldSuffix, Boolean isExtend) {

		// A list number with no Form metadata is only logged, and the grid is left as bound.
		String id = MetadataDao.getIdByNumber(queryListNumber, MetaCategory.Form);
		if (HRStringUtils.isEmpty(id)) {
			LOG.info("Metadata:{} is not exist.", queryListNumber);
			return;
		}

		FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
		//查询方案实体
		String queryConfEntityNumber = MetadataDao.getNumberById(formMeta.getEntityId());
		QueryEntityType queryEntityType = (QueryEntityType) MetadataUtils.getMainEntityType(queryConfEntityNumber);
		//基本单据实体名称
		String mainEntityNumber = queryEntityType.getEntityName();
		MainEntityType mainEntityType = MetadataUtils.getMainEntityType(mainEntityNumber);
		//获取实体名称
		String mainEntityName = mainEntityType.getDisplayName().getLocaleValue();
		//关联实体信息
		JoinEntity joinEntity = queryEntityType.getJoinEntitys().get(0);
		//关联实体名称
		String sonEntityNumber = joinEntity.getEntityName();
		String sonEntityName = joinEntity.getDisplayName();

		List<ListColumnAp> listColumnApList = Lists.newArrayListWithExpectedSize(10);
		List<String> commonFilterColumnApList = Lists.newArrayListWithExpectedSize(10);
		List<String> filterColumnApList = Lists.newArrayListWithExpectedSize(10);

		//遍历控件，将列表字段与过滤字段加入list中
		formMeta.getItems().forEach(item -> {
			if (item instanceof ListColumnAp) {
				listColumnApList.add((ListColumnAp) item);
			} else if (item instanceof CommonFilterColumnAp) {
				String fieldName = ((CommonFilterColumnAp) item).getFieldName();
				// Filter field names are turned into full numbers. A name already starting with
				// the join entity number stays as it is; any other name gets the main entity
				// number and a dot, so main m and field f give m.f. List column ids are treated
				// the same way below.
				commonFilterColumnApList.add(fieldName.startsWith(sonEntityNumber) ? fieldName : mainEntityNumber + "." + fieldName);
			} else if (item instanceof FilterColumnAp) {
				// Scheme combo filter columns are skipped inside the FilterColumnAp branch, so
				// they never become fastsearch entries.
				if (item instanceof SchemeComboFilterColumnAp) {
					return;
				}
				String fieldName = ((FilterColumnAp) item).getFieldName();
				filterColumnApList.add(fieldName.startsWith(sonEntityNumber) ? fieldName : mainEntityNumber + "." + fieldName);
			}
		});

		Map<String, QueryFieldBo> queryFieldBoMap = getQueryFieldMap(mainEntityNumber, sonEntityNumber);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		listColumnApList.forEach(col -> {
			String fieldNumber = col.getListFieldId();
			if (StringUtils.equals(fieldNumber, "fseq")) {
				return;
			}
			// Rows are appended straight to the collection with addNew, and the view is refreshed
			// once at the end of the method.
			DynamicObject newRow = entryEntity.addNew();
			if (!fieldNumber.startsWith(sonEntityNumber)) {
				fieldNumber = mainEntityNumber + "." + fieldNumber;
			}
			// A number starting with the main entity number gets the main entity's label and
			// number; anything else gets the join entity's.
			newRow.set("entity" + fieldSuffix, fieldNumber.startsWith(mainEntityNumber) ? mainEntityName : sonEntityName);
			newRow.set("entitynumber" + fieldSuffix, fieldNumber.startsWith(mainEntityNumber) ? mainEntityNumber : sonEntityNumber);
			newRow.set("fieldnumber" + fieldSuffix, fieldNumber);
			// The normalised number must be a key of the map built from the same main and join
			// entities.
			newRow.set("fieldname" + fieldSuffix, queryFieldBoMap.get(fieldNumber).getFullFieldName());
			newRow.set("sharedtasklistname" + fieldSuffix, col.getName().getLocaleValue());
			newRow.set("filter" + fieldSuffix, commonFilterColumnApList.contains(fieldNumber));
			newRow.set("fastsearch" + fieldSuffix, filterColumnApList.contains(fieldNumber));
			newRow.set("setlistfield" + fieldSuffix, true);
			// A column whose visible setting is empty loads as hidden. Every loaded column is
			// marked as a list field.
			newRow.set("hide" + fieldSuffix, HRStringUtils.isEmpty(col.getVisible()));
		});
		this.handleFilterLock(entryEntityTag, mainEntityNumber, sonEntityNumber);
		if (Objects.nonNull(isExtend) && isExtend) {
			this.handleExtendForm(entryEntityTag, mainEntityNumber);
		}
		this.getView().updateView(entryEntityTag);
	}

	/**
	 * For an extended pool, disables the five configuration cells from getLockedField on every row
	 * whose field number is a supported preset field, after the placeholder rewrite to
	 * mainEntityNumber.
	 */
	private void handleExtendForm(String entryEntityTag, String mainEntityNumber) {
		String filedSuffix = "process";
		if (HRStringUtils.equals(entryEntityTag, "finishentryentity")) {
			filedSuffix = "finish";
		}
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		Map<String, String> supportFieldMap = this.replaceSupportFieldBySourceBill(filedSuffix, mainEntityNumber, entryEntityTag);
		String[] lockedFields = getLockedField(filedSuffix);
		String finalFiedlSuffix = filedSuffix;
		entryEntity.stream().forEach(row -> {
			int index = entryEntity.indexOf(row);
			String fieldNumber = row.getString("fieldnumber" + finalFiedlSuffix);
			if (supportFieldMap.containsKey(fieldNumber)) {
				this.getView().setEnable(Boolean.FALSE, index, lockedFields);
			}
			Boolean filterProcessValue = (Boolean) this.getModel().getValue("filter" + finalFiedlSuffix, index);
			Boolean fastsearchProcessValue = (Boolean) this.getModel().getValue("fastsearch" + finalFiedlSuffix, index);
			if (filterProcessValue != null && filterProcessValue == Boolean.TRUE) {
				this.getView().setEnable(Boolean.FALSE, index, new String[]{"filter" + finalFiedlSuffix});
			}
			if (fastsearchProcessValue != null && fastsearchProcessValue == Boolean.TRUE) {
				this.getView().setEnable(Boolean.FALSE, index, new String[]{"fastsearch" + finalFiedlSuffix});
			}
		});
	}

	private String[] getLockedField(String fieldSuffix) {
		// Any suffix other than process yields the finish columns.
		if ("process".equals(fieldSuffix)) {
			return new String[]{"sharedtasklistnameprocess", "setlistfieldprocess",
					"fastsearchprocess", "filterprocess", "hideprocess"};
		}
		return new String[]{"sharedtasklistnamefinish", "setlistfieldfinish",
				"fastsearchfinish", "filterfinish", "hidefinish"};
	}

	/**
	 * 选择字段
	 * @param queryEntityBoList 实体结构
	 * @param entityNumberAndQueryFieldListMap 字段结构
	 * @param actionId actionId
	 * @param selectFullFieldNumberSet 已选中的字段
	 */
	private void showQuerySelectFieldForm(List<QueryEntityBo> queryEntityBoList,
			Map<String, List<TreeNode>> entityNumberAndQueryFieldListMap, String actionId,
			Set<String> selectFullFieldNumberSet) {
		// Opens hrbm_queryfieldf7 as a modal dialog and passes it the trees and entities as JSON.
		// ismulti is false only for realbillnumber. Preselected node ids are joined with commas,
		// giving an empty string for an empty set. actionId becomes the close callback id, which
		// closedCallBack uses to route the result.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hrbm_queryfieldf7");
		showParameter.getCustomParams().put("queryFieldList",
				JSONObject.toJSONString(entityNumberAndQueryFieldListMap));
		showParameter.getCustomParams().put("queryEntityList", JSONObject.toJSONString(queryEntityBoList));
		if ("realbillnumber".equals(actionId)) {
			showParameter.getCustomParams().put("ismulti", "false");
		} else {
			showParameter.getCustomParams().put("ismulti", "true");
		}
		showParameter.getCustomParams().put("nodeids", String.join(",", selectFullFieldNumberSet));
		showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * Turns the comma-separated node ids returned by the picker into new rows. Ids already in the
	 * grid, ids missing from the cached field map and complex-type fields are skipped. Each new
	 * row is a list field with hide, filter and fastsearch unticked.
	 */
	private void handleResult(String selectNodeId, String type) {
		String queryFieldBoMapStr = getView().getPageCache().get(CACHE_QUERY_FIELD_MODEL_MAP);
		// Parsed without type information, so each value is serialised again and parsed into a
		// QueryFieldBo further down.
		Map queryFieldBoMap = JSONObject.parseObject(queryFieldBoMapStr, Map.class);
		List<String> selectNodeIdList = ConvertUtils.toList(selectNodeId.split(","));
		String entryEntityTag = "processentryentity";
		String fieldTag = "process";
		Object queryNumber = this.getModel().getValue("mainquerynumber");
		String mainEntityNumber = ObjectUtils.isEmpty(queryNumber) ? this.getModel().getDataEntity().getDynamicObject("mainquery").getString("number"):(String) queryNumber;
		if (HRStringUtils.equals(type, "addfieldfinish")) {
			entryEntityTag = "finishentryentity";
			Object queryhNumber = this.getModel().getValue("mainqueryhnumber");
			mainEntityNumber = ObjectUtils.isEmpty(queryhNumber) ? this.getModel().getDataEntity().getDynamicObject("mainqueryh").getString("number"):(String) queryhNumber;
			fieldTag = "finish";
		}
		String finalFieldTag = fieldTag;

		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);

		TableValueSetter vs = getTableValueSetter(finalFieldTag);

		Set<String> existNumberSet = entryEntity.stream()
			.map(row -> row.getString("fieldnumber" + finalFieldTag)).collect(Collectors.toSet());

		selectNodeIdList.forEach(id -> {
			if (existNumberSet.contains(id)) {
				return;
			}
			QueryFieldBo queryFieldBo =
					JSONObject.parseObject(JSONObject.toJSONString(queryFieldBoMap.get(id)), QueryFieldBo.class);
			if (ObjectUtils.isEmpty(queryFieldBo)) {
				return;
			}
			if (queryFieldBo.isComplexType()) {
				return;
			}
			String fullFieldName = queryFieldBo.getFullFieldName();
			String fieldName = fullFieldName.substring(fullFieldName.lastIndexOf(".") + 1);
			// The values follow the field order in getTableValueSetter: entity, entity number,
			// full field number, field name, list name, then setlistfield true and hide, filter,
			// fastsearch false.
			vs.addRow(queryFieldBo.getEntityName(), queryFieldBo.getEntityNumber(),
					queryFieldBo.getFullFieldNumber(), fullFieldName, fieldName, true, false, false, false);
		});
		batchCreateNewEntryRow(entryEntityTag, vs);
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObject sourceBill = dataEntity.getDynamicObject("sourcebill");
		// Locks are worked out over the main entity joined with the source bill id, so sourcebill
		// must be set.
		this.handleFilterLock(entryEntityTag, mainEntityNumber, sourceBill.getString("id"));
		this.getView().updateView(entryEntityTag);
	}

	/**
	 * The order of these fields fixes the argument order of every addRow call. initEntryEntity
	 * passes only the first five and sets the flags afterwards.
	 */
	private TableValueSetter getTableValueSetter(String finalFieldTag) {
		TableValueSetter vs = new TableValueSetter();
		vs.addField("entity" + finalFieldTag);
		vs.addField("entitynumber" + finalFieldTag);
		vs.addField("fieldnumber" + finalFieldTag);
		vs.addField("fieldname" + finalFieldTag);
		vs.addField("sharedtasklistname" + finalFieldTag);
		vs.addField("setlistfield" + finalFieldTag);
		vs.addField("hide" + finalFieldTag);
		vs.addField("filter" + finalFieldTag);
		vs.addField("fastsearch" + finalFieldTag);
		return vs;
	}

	/**
	 * 删除行 需要判断行是新增的还是从已有的带过来的
	 * @param entryEntityTag entryEntityTag
	 */
	private void deleteRow(String entryEntityTag) {
		// Deletes the selected rows except the protected ones. In an extended pool every supported
		// preset field is kept; otherwise a preset field is kept unless its operation string
		// contains delete. Rows that are not preset are always deleted, and the kept rows are
		// counted.
		EntryGrid grid = this.getView().getControl(entryEntityTag);
		int[] selectRows = grid.getSelectRows();
		if (ObjectUtils.isEmpty(selectRows)) {
			this.getView().showTipNotification(SharedTaskPoolEnum.PLEASE_SELECT_DELETE_DATA.get());
			return;
		}
		AtomicInteger count = new AtomicInteger();
		DynamicObject dataEntity = this.getModel().getDataEntity();

		String fiedlSuffix;
		String currentEntityNumber;
		//根据分录确定字段后缀和对应的主查询实体字段
		if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
			fiedlSuffix = "process";
			currentEntityNumber = "mainquery";
		} else {
			fiedlSuffix = "finish";
			currentEntityNumber = "mainqueryh";
		}
		// The preset keys are rewritten to the mainquerynumber (mainqueryhnumber) field or else to
		// the number of the mainquery (mainqueryh) base data.
		String queryNumber = dataEntity.getString(currentEntityNumber + "number");
		String mainEntityNumber = HRStringUtils.isNotEmpty(queryNumber) ? queryNumber : dataEntity.getDynamicObject(currentEntityNumber).getString("number");
		Map<String, String> supportFieldMap = this.replaceSupportFieldBySourceBill(fiedlSuffix, mainEntityNumber, entryEntityTag);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		List<Integer> delRowList = Lists.newArrayListWithExpectedSize(10);
		Boolean isExtend = getIsExtendByEntity(dataEntity);
		Arrays.stream(selectRows).forEach(index -> {
			DynamicObject curRow = entryEntity.get(index);
			String fieldNumber = curRow.getString("fieldnumber" + fiedlSuffix);
			//如果是扩展引擎，预设字段的行无法删除
			if (isExtend && supportFieldMap.containsKey(fieldNumber)) {
				count.getAndIncrement();
				return;
			}
			if (supportFieldMap.containsKey(fieldNumber)
				&& !supportFieldMap.get(fieldNumber).contains("delete")) {
				count.getAndIncrement();
			} else {
				delRowList.add(index);
			}
		});
		// The indices refer to the rows as they were before deletion and are passed in a single
		// deleteEntryRows call.
		int[] delRows = new int[delRowList.size()];
		for (int i = 0; i < delRowList.size(); i++) {
			delRows[i] = delRowList.get(i);
		}
		this.getModel().deleteEntryRows(entryEntityTag, delRows);
		// A single OK-only notice is shown if at least one selected row was kept.
		if(count.get() > 0) {
			this.getView().showConfirm(
				SharedTaskPoolEnum.DELETE_TIP.get(),
				SharedTaskPoolEnum.NOT_DELETE_TIP.get(), MessageBoxOptions.OK,
				ConfirmTypes.Delete, null);
		}
	}

	/**
	 * 移动行置顶
	 * @param entryEntityTag 实体
	 */
	private void moveRowsToTop(String entryEntityTag) {

		EntryGrid grid = this.getView().getControl(entryEntityTag);

		// 检查是否有选中的行
		int[] selectedRows = grid.getSelectRows();
		if (ObjectUtils.isEmpty(selectedRows)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要置顶的行。",
					"SharedTaskPoolEditPlugin_3", "hdtc-hrbm-formplugin"));
			return;
		}
		// Sorting lets the i-th selected row settle at index i. For example, selection {3,1}
		// becomes {1,3}: row 1 moves to 0, then row 3 moves up twice to 1, so the original order
		// is kept.
		Arrays.sort(selectedRows);

		// 检查第一个选中的行，如果包含第一行，则无法上移
		if (selectedRows[0] == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("选中行包含首行，无法上移。",
					"SharedTaskPoolEditPlugin_5", "hdtc-hrbm-formplugin"));
			return;
		}

		// 遍历选中的行，依次上移到置顶
		for (int i = 0; i < selectedRows.length; i++) {
			// Each step moves the row up one place and tracks its new index. Earlier selected rows
			// already sit above it, so the indices still to process are unaffected.
			while (selectedRows[i] > i) {
				// 将选中行上移一行
				getModel().moveEntryRowUp(entryEntityTag, selectedRows[i]);
				selectedRows[i] -= 1;
			}
		}

		// 刷新界面
		getView().updateView(entryEntityTag);
	}

	/**
	 * 移动行置底
	 * @param entryEntityTag 实体
	 */
	private void moveRowsToBottom(String entryEntityTag) {
		EntryGrid grid = this.getView().getControl(entryEntityTag);

		// 获取选中的行
		int[] selectedRows = grid.getSelectRows();
		if (ObjectUtils.isEmpty(selectedRows)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要置底的行。",
					"SharedTaskPoolEditPlugin_4", "hdtc-hrbm-formplugin"));
			return;
		}
		Arrays.sort(selectedRows);
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);

		// 检查选中的行是否包含最后一行，如果包含，则无法下移
		int lastIndex = entryEntity.size() - 1;
		if (selectedRows[selectedRows.length - 1] == lastIndex) {
			this.getView().showTipNotification(ResManager.loadKDString("选中行包含末行，无法下移。",
					"SharedTaskPoolEditPlugin_5", "hdtc-hrbm-formplugin"));
			return;
		}

		// 遍历选中的行，依次下移到置底
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			while (selectedRows[i] < lastIndex - (selectedRows.length - 1 - i)) {
				// 将选中行下移一行
				getModel().moveEntryRowDown(entryEntityTag, selectedRows[i]);
				selectedRows[i] += 1;
			}
		}

		// 刷新界面
		getView().updateView(entryEntityTag);
	}

	/**
	 * 对应单据选择更改时
	 */
	private void handleFieldDefaultValue() {
		// Fills the pool name and the four query conf and list names from the app name and bill
		// name. Nothing happens if no bill is set or its main entity type cannot be loaded; in
		// that case the error is logged.
		Object sourceBillObj = this.getModel().getValue("sourcebill");
		if (ObjectUtils.isEmpty(sourceBillObj)) {
			return;
		}
		this.sourceBill = (DynamicObject) sourceBillObj;
		String billName = this.sourceBill.getLocaleString("name").getLocaleValue();
		MainEntityType mainEntityType = null;
		try {
			mainEntityType = MetadataUtils.getMainEntityType(this.sourceBill.getString("id"));
		} catch (Exception e) {
			LOG.error(e);
		}
		if (mainEntityType == null) {
			return;
		}
		String appId = mainEntityType.getAppId();
		Map<String, DynamicObject> appInfoMap = bizAppDomainService.queryBizAppByBizAppNumberList(Lists.newArrayList(appId));
		DynamicObject appInfo = appInfoMap.get(appId);
		String appName = "";
		// The pool name is written only when the app is found. The four query names are always
		// written, with an empty app name if the app is missing.
		if (appInfo != null) {
			appName = appInfo.getLocaleString("name").getLocaleValue();
			this.getModel().setValue("name",
					String.format(Locale.ROOT, SharedTaskPoolEnum.TASK_POOL_NAME.get(), appName, billName));
		}
		this.getModel().setValue("processqueryconfname",
				String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_QUERYCONF_NAME.get(), appName, billName));
		this.getModel().setValue("processquerylistname",
				String.format(Locale.ROOT, SharedTaskPoolEnum.PROCESS_QUERYLIST_NAME.get(), appName, billName));
		this.getModel().setValue("finishqueryconfname",
				String.format(Locale.ROOT, SharedTaskPoolEnum.FINISHT_QUERYCONF_NAME.get(), appName, billName));
		this.getModel().setValue("finishquerylistname",
				String.format(Locale.ROOT, SharedTaskPoolEnum.FINISH_QUERYLIST_NAME.get(), appName, billName));
	}

	/**
	 * 对应字段修改清空分录内容
	 * @param entryEntityTag 实体标识
	 */
	private void emptyCustomEntryEntityRow(String entryEntityTag) {
		// Keeps only rows whose field number is a raw key of the parameter-table list, without the
		// placeholder rewrite done by replaceSupportFieldBySourceBill, and deletes the rest in one
		// call. An empty parameter map deletes every row.
		DynamicObjectCollection entryEntity;
		String fieldSuffix;
		if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
			entryEntity = this.getModel().getEntryEntity("processentryentity");
			fieldSuffix = "process";
		} else {
			entryEntity = this.getModel().getEntryEntity("finishentryentity");
			fieldSuffix = "finish";
		}
		List<Integer> delRowList = Lists.newArrayListWithExpectedSize(10);
		Map<String, String> fullFieldMap = getSupportField(entryEntityTag);
		entryEntity.forEach(row -> {
			String fieldNumber = row.getString("fieldnumber" + fieldSuffix);
			if (!fullFieldMap.containsKey(fieldNumber)) {
				delRowList.add(entryEntity.indexOf(row));
			}
		});
		if (CollectionUtils.isEmpty(delRowList)) {
			return;
		}
		int[] delRows = new int[delRowList.size()];
		for (int i = 0; i < delRowList.size(); i++) {
			delRows[i] = delRowList.get(i);
		}
		this.getModel().deleteEntryRows(entryEntityTag, delRows);
	}

	/**
	 * Reads both parameter keys at once and parses the one for this grid into a map from field
	 * number to operation string. The process value is used for processentryentity and the finish
	 * value otherwise. An empty result gives an empty map.
	 */
	private Map<String, String> getSupportField(String entryEntityTag) {
		Map<String, String> resultMap = baseConfigDomainService.getValueByKeyList(PARAM_FIELD_FULL_LIST);
		Map<String, String> tempMap;
		if (CollectionUtils.isEmpty(resultMap)) {
			return new HashMap<>();
		}
		if (HRStringUtils.equals(entryEntityTag, "processentryentity")) {
			tempMap = sharedTaskPoolDomainService.jsonStr2Map(resultMap.get(TASK_POOL_PROCESS_SUPPORT_FULLFIELD));
		} else {
			tempMap = sharedTaskPoolDomainService.jsonStr2Map(resultMap.get(TASK_POOL_FINISH_SUPPORT_FULLFIELD));
		}
		return tempMap;
	}

	/**
	 * 点击预览按钮后 弹出一个预览界面
	 */
	private void openPreviewPage() {
		// 获取当前表单的数据模型
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// 创建一个新的表单显示参数对象
		FormShowParameter showParameter = new FormShowParameter();

		// 设置表单标识
		showParameter.setFormId("hrbm_preview");

		// 设置表单打开方式为模态窗口
		OpenStyle openStyle = showParameter.getOpenStyle();
		openStyle.setShowType(ShowType.Modal);

		// 不校验表单权限
		showParameter.setHasRight(false);

		// 添加自定义参数
		Map<String, Object> customParams = showParameter.getCustomParams();
		// Only the two list form numbers are passed; the grid rows are not sent to the preview.
		customParams.put("processquerylist", dataEntity.getString("processquerylist"));
		customParams.put("finishquerylist", dataEntity.getString("finishquerylist"));

		// 将表单展示给用户
		this.getView().showForm(showParameter);
	}

	/**
	 * The cast requires an AbstractFormDataModel. The whole batch is created between beginInit and
	 * endInit.
	 */
	private void batchCreateNewEntryRow(String entryEntityTag, TableValueSetter vs) {
		AbstractFormDataModel model = ((AbstractFormDataModel) this.getModel());
		model.beginInit();
		model.batchCreateNewEntryRow(entryEntityTag, vs);
		model.endInit();
	}

	/**
	 * 不同控件类型设置不同的锁定状态
	 * @param entryEntityTag 实体
	 * @param mainEntityNumber 主实体
	 * @param sonEntityNumber 子实体
	 */
	private void handleFilterLock(String entryEntityTag, String mainEntityNumber, String sonEntityNumber) {
		// Disables the filter and fastsearch cells on rows whose field is not inside a complex
		// field and whose type is not in FILTER_SUPPORT_PROP_LIST. Rows with a blank field number
		// or no match in the field map are skipped. Cells are only ever disabled here, never
		// enabled again.
		String fiedlSuffix = "process";
		if (HRStringUtils.equals(entryEntityTag, "finishentryentity")) {
			fiedlSuffix = "finish";
		}
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryEntityTag);
		Map<String, QueryFieldBo> queryFieldMap = getQueryFieldMap(mainEntityNumber, sonEntityNumber);
		String finalFiedlSuffix = fiedlSuffix;
		entryEntity.stream().forEach(row -> {
			if (!StringUtils.isNotBlank(row.get("fieldnumber" + finalFiedlSuffix))) {
				return;
			}
			int index = entryEntity.indexOf(row);
			String fieldNumber = row.getString("fieldnumber" + finalFiedlSuffix);
			QueryFieldBo queryFieldBo = queryFieldMap.get(fieldNumber);
			if(!StringUtils.isNotBlank(queryFieldBo)) {
				return;
			}
			String belongComplexFieldType = queryFieldBo.getBelongComplexFieldType();
			String fieldType = queryFieldBo.getFieldType();
			if (HRStringUtils.isEmpty(belongComplexFieldType)
				&& !SharedTaskPoolConstants.FILTER_SUPPORT_PROP_LIST.contains(fieldType)) {
				this.getView().setEnable(Boolean.FALSE, index, new String[]{"filter" + finalFiedlSuffix});
				this.getView().setEnable(Boolean.FALSE, index, new String[]{"fastsearch" + finalFiedlSuffix});
			}
		});
	}

	/**
	 * Maps full field number to QueryFieldBo, using a parser for the main entity alone or joined
	 * with sonEntityNumber. It parses again on every call, and duplicate full numbers make toMap
	 * throw.
	 */
	private Map<String, QueryFieldBo> getQueryFieldMap(String mainEntityNumber, String sonEntityNumber) {
		QueryEntityParser queryEntityParser;
		if (HRStringUtils.isEmpty(sonEntityNumber)) {
			queryEntityParser = new QueryEntityParser(mainEntityNumber);
		} else {
			queryEntityParser = new QueryEntityParser(mainEntityNumber, sonEntityNumber);
		}
		List<QueryFieldBo> queryFieldBoList = queryEntityParser.getQueryFieldBoList();
		return queryFieldBoList.stream()
				.collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, field -> field));
	}

	private void initEntryEntityBySourceBill(DynamicObject sourceBill) {
		// Asks the hstc IHSTCBizTaskEntityService of ssc about the bill number. A reply whose
		// success is not "true", or whose errCode is "500", clears the form and throws, which
		// aborts the change in progress.
		Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "hstc", "IHSTCBizTaskEntityService",
				"queryBizTaskEntity", new Object[] {sourceBill.get("number")});
		if (!"true".equals(resultMap.get("success")) || "500".equals(resultMap.get("errCode"))) {
			this.cleanParam();
			throw new HRBMBizException(SharedTaskPoolEnum.BIZTASKENTITY_NOT_ALLOW_CREATE.get());
		}
		Map<String, Object> dataMap = (Map<String, Object>) resultMap.get("data");
		// When isCreate is true, both grids are seeded from the hbp_ssctasktpl and
		// hbp_ssctaskhistpl templates, and only the two number fields are set.
		if (dataMap.containsKey("isCreate") && (boolean)dataMap.get("isCreate")) {
			this.getModel().setValue("mainquerynumber", "hbp_ssctasktpl");
			this.getModel().setValue("mainqueryhnumber", "hbp_ssctaskhistpl");
			this.initEntryEntity("process", "hbp_ssctasktpl", "processentryentity");
			this.initEntryEntity("finish", "hbp_ssctaskhistpl", "finishentryentity");
			return;
		}
		// Otherwise both the task entity number and the history entity number are required. They
		// are resolved to entity objects, stored in mainquery and mainqueryh and their number
		// fields, and then used to seed the grids.
		String taskEntity = (String) dataMap.get("taskentity");
		String taskHistoryEntity = (String) dataMap.get("taskhistoryentity");
		if (StringUtils.isBlank(taskEntity) || StringUtils.isBlank(taskHistoryEntity)) {
			this.cleanParam();
			throw new HRBMBizException(SharedTaskPoolEnum.QUERY_BIZTASKENTITY_FAIL.get());
		}

		Map<String, DynamicObject> entityMap = bosEntityObjectService.queryOneByNumberList(Lists.newArrayList(taskEntity, taskHistoryEntity));
		this.getModel().setValue("mainquery", entityMap.get(taskEntity));
		this.getModel().setValue("mainqueryh", entityMap.get(taskHistoryEntity));
		this.getModel().setValue("mainquerynumber", taskEntity);
		this.getModel().setValue("mainqueryhnumber", taskHistoryEntity);
		this.initEntryEntity("process", taskEntity, "processentryentity");
		this.initEntryEntity("finish", taskHistoryEntity, "finishentryentity");
	}

	/**
	 * 根据用户选择的对应单据 进行配置字段赋值处理
	 * @param fieldSuffix 分录标识
	 * @param sourceBillNumber 单据
	 * @param entryEntityTag 实体标识
	 * @return 字段赋值map
	 */
	private Map<String, String> replaceSupportFieldBySourceBill(String fieldSuffix, String sourceBillNumber, String entryEntityTag) {
		// Replaces every occurrence of task_task (process) or task_taskhistory (finish) in each
		// supported key with the given entity number, keeping the operation strings. For example,
		// task_task.name with number X becomes X.name.
		Map<String, String> supportField = getSupportField(entryEntityTag);
		Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(supportField.size());
		String replaceStr = "process".equals(fieldSuffix) ? "task_task" : "task_taskhistory";
		supportField.forEach((k, v) -> resultMap.put(k.replace(replaceStr, sourceBillNumber), v));
		return resultMap;
	}

	/**
	 * 根据DynamicObject判断是否是扩展引擎
	 * @param dyc dyc
	 * @return 是否是扩展引擎
	 */
	private Boolean getIsExtendByEntity(DynamicObject dyc) {
		// Extended means the record's isv differs from the current ISV id. A record with no isv
		// value counts as extended too.
		String curIsv = ISVServiceHelper.getISVInfo().getId();
		String entityIsv = dyc.getString("isv");
		return !curIsv.equals(entityIsv);
	}
}
