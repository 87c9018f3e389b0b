/*
 * Handles the add and edit form that attaches an extension table to a person-information file
 * view. preOpenForm refuses to open the form without a "bizmodel" custom parameter. beforeBindData
 * fills in the business model and writes the applicable case key (extension or standard) into the
 * page cache. A "save_effect" operation invokes "effect" with that cached key. After a successful
 * effect, a confirm dialog offers to open the matching view menu. Subclasses supply the two case
 * keys, the config flag field and the view type.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.hr;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.isv.ISVService;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 人员信息-【档案多视】编辑公共功能
 */
public abstract class AbstractFileViewNewEditPlugin extends HDTCDataBaseEdit{
	/**【人员信息】应用下管理档案视图菜单菜单id */
	private static final String MGFILEVIEW_MENU_ITEM_ID = "2153796614924428288";
	/**【人员信息】应用下人员档案视图菜单id */
	private static final String PSFILEVIEW_MENU_ITEM_ID = "2153797886301980672";
	/**
	 * Looks up the person-information configuration of an entity; initData uses it to decide
	 * between the extension and the standard case key.
	 */
	private final IPersonInfoConfEntityService personInfoConfEntityService = ServiceFactory.getService(IPersonInfoConfEntityService.class);
	/**
	 * Reads the "hpfs_devconfig" rows; initData uses the "hpfs_switch_new_file" row as a switch.
	 */
	private static final HRBaseServiceHelper DEV_PARAM_CONFIG = new HRBaseServiceHelper("hpfs_devconfig");

	/**
	 * 扩展类id
	 * @return
	 */
	protected abstract String extCaseKey();

	/**
	 * 标准类id
	 * @return
	 */
	protected abstract String standardCaseKey();

	/**
	 * 标准字段name
	 * @return
	 */
	protected abstract String personInfoKey();

	/**
	 * 视图标识
	 * @return
	 */
	protected abstract String getViewType();

	@Override
	public void beforeBindData(EventObject e) {
		// Wrapping initData in beginInit/endInit and then clearing the changed flag keeps the
		// values filled in here from marking the form as edited.
		getModel().beginInit();
		this.initData();
		getModel().endInit();
		getModel().setDataChanged(false);
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// Without a business model, initData could not read "bizmodel", so the form is cancelled
		// here before any data is bound.
		Object bizModelId = e.getFormShowParameter().getCustomParam("bizmodel");
		if (bizModelId == null) {
			e.setCancel(true);
		}
	}

	/**
	 * @param args
	 * 保存并生效时触发生效操作，并传入扩展类id
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// Saving with effect also starts "effect", passing the case key and the right flag through
		// createOperateOption.
		if (StringUtils.equals(operateKey, "save_effect")) {
			getView().invokeOperation("effect", this.createOperateOption());
		}
	}

	/**
	 * @param eventArgs
	 * 生效操作后弹窗提醒是否跳转操作页面
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
		// The prompt appears only after a successful effect. Its callback id "effect" is what
		// confirmCallBack matches on.
		if (StringUtils.equals("effect", eventArgs.getOperateKey()) && eventArgs.getOperationResult().isSuccess()) {
			ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("effect", this);
			getView().showConfirm(ResManager.loadKDString("操作提示", "AbstractFileViewEditPlugin_2", "hdtc-hrbm-formplugin", new Object[0]),
					ResManager.loadKDString("附表已成功添加至档案多视图配置选项中！请前往档案多视图操作页面进一步操作，如需跳转，请点击“确定”。",
							"AbstractFileViewEditPlugin_3", "hdtc-hrbm-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
		}
	}

	/**
	 * @param event
	 * 点击确定，跳转菜单
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
		// Any view type other than the two handled here opens nothing.
		if (StringUtils.equals(callBackId, "effect") && event.getResult() == MessageBoxResult.Yes) {
			final String viewType = this.getViewType();
			if (HRStringUtils.equals(viewType, "mgfileview")) {
				// 【人员信息】应用下管理档案视图菜单id
				this.openPage(MGFILEVIEW_MENU_ITEM_ID);
			} else if (HRStringUtils.equals(viewType, "psfileview")) {
				// 【人员信息】应用下人员档案视图菜单id
				this.openPage(PSFILEVIEW_MENU_ITEM_ID);
			}
		}
	}

	/**
	 *
	 * @param menuItemId 菜单id
	 */
	protected void openPage(String menuItemId) {
		// 【人员信息】应用id
		String appId = "1WXBPN7+OHJZ";
		// Loads the metadata of the application whose menus hold both view entries.
		final AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		final List<AppMenuElement> appMenus = appMetadata.getAppMenus();
		if (CollectionUtils.isEmpty(appMenus)) {
			getView().showErrorNotification(ResManager.loadKDString("“人员信息”应用下没有配置菜单，请联系管理员添加菜单。", "AbstractFileViewEditPlugin_4", "hdtc-hrbm-formplugin", new Object[0]));
			return;
		}
		// Joins the parameter strings of every menu whose id matches. With no match the result is
		// empty and the menu opens with an empty parameter map.
		final String parameters = appMenus.stream()
				.filter(app -> HRStringUtils.equals(menuItemId, app.getId()))
				.map(app -> app.getParameter())
				.collect(Collectors.joining());
		Map<String, Object> parameterMap = new HashMap<>();
		if (HRStringUtils.isNotEmpty(parameters)) {
			// A menu's parameter string is parsed as a JSON object into the map passed to
			// openMenu.
			parameterMap = SerializationUtils.fromJsonString(parameters, HashMap.class);
		}
		OpenPageUtils.openMenu(getView(), menuItemId, appId, parameterMap);
	}

	/**
	 * 将扩展实体key、是否有权限 在生效操作时传入
	 * @return
	 */
	private OperateOption createOperateOption() {
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
		// The key comes from the page cache that initData filled, so initData must have run before
		// any operation that uses this option.
		operateOption.setVariableValue("logicentity_extCaseKey", getView().getPageCache().get("logicentity_extCaseKey"));
		return operateOption;
	}

	/**
	 * The case key is chosen in this order. A model owned by the current developer keeps the
	 * extension key. Otherwise, when a person-information config exists for the entity, the switch
	 * row exists with businessvalue other than "1", and the config's exttype is "1", the standard
	 * key is cached and the config's flag field is returned. Every other path returns true.
	 */
	private boolean initData() {
		DynamicObject dy = getModel().getDataEntity();
		// A form opened for a new record has no business model yet, so it is copied from the
		// "bizmodel" show parameter.
		if (dy.getDynamicObject("bizmodel") == null) {
			getModel().setValue("bizmodel", getView().getFormShowParameter().getCustomParams().get("bizmodel"));
		}
		getView().getPageCache().put("logicentity_extCaseKey", this.extCaseKey()); // 先默认定义为扩展类
		DynamicObject bizModelDy = dy.getDynamicObject("bizmodel");
		// 当前开发商的实体：默认为扩展类
		if (StringUtils.equals(bizModelDy.getString("isv"), ISVService.getISVInfo().getId())) {
			return true;
		}
		final String entityNumber = this.getEntityNumber(bizModelDy);
		DynamicObject personInfoConfigDy = personInfoConfEntityService.queryOriginalByEntityObj(entityNumber);
		DynamicObject configObject = DEV_PARAM_CONFIG.queryOriginalOne("businessvalue,largebusinessvalue_tag", new QFilter[]{
				new QFilter("businesskey", "=", "hpfs_switch_new_file")});
		if (personInfoConfigDy != null && configObject != null && !StringUtils.equals(configObject.getString("businessvalue"), "1") &&
				StringUtils.equals(personInfoConfigDy.getString("exttype"), "1")) {
			getView().getPageCache().put("logicentity_extCaseKey", this.standardCaseKey());
			return personInfoConfigDy.getBoolean(this.personInfoKey());
		}
		return true;
	}

	/**
	 * 获取实体编码：如果扩展实体编码为空，则返回实体编码
	 * @param bizModelDy
	 * @return
	 */
	private String getEntityNumber(DynamicObject bizModelDy) {
		// The extension metadata number wins, and the plain "number" is used only when it is
		// empty.
		String entityNumber = bizModelDy.getString("extmetanum");
		return StringUtils.isEmpty(entityNumber) ? bizModelDy.getString("number") : entityNumber;
	}
}
