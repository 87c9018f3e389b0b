/*
 * Hosts a tabbed page that opens each function related to one scene card config and one business
 * model as a tab inside the tabap container. preOpenForm checks the custom parameters mainCardId,
 * bizmodeltype and bizmodel, and it cancels opening when the model is missing, is not enabled or
 * has no related functions. beforeBindData repeats those lookups and fills the header labels. It
 * then builds one show parameter per related function through getParamByParamRule,
 * buildCommonValueToParam and an optional handler class, shows them all and activates the first.
 * The page cache is the shared state: it maps each child page id to its recommendation text and
 * also holds the logic view page id, and tabSelected reads both to update the description label
 * and restyle the tab container.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import com.google.common.base.Joiner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.ExtCaseCardParamEnum;
import kd.hdtc.hrbm.formplugin.web.handler.common.ISceneCardShowParameterHandler;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 模型推荐功能配置入口
 */
public class BizModelSceneCardTabEditPlugin extends HDTCDataBaseEdit implements ClickListener, TabSelectListener {

    private static final Log LOG = LogFactory.getLog(BizModelSceneCardTabEditPlugin.class);

    /**
     * Key of the tab container that every child form targets, and whose metadata tabSelected
     * restyles.
     */
    private static final String TAB_AP = "tabap";

    /**
     * Clicking this control hides the success panel keyed by SUCCESS_INFO_AP.
     */
    private static final String CLOSE_AP = "closesuccess";

    /**
     * Value of the open-type entry in a param rule that makes getParamByParamRule build a list
     * parameter whatever the page's model type.
     */
    private static final String OPEN_TYPE_LIST = "list";

    /**
     * Default list form used when a list-type rule gives no list form id of its own.
     */
    private static final String BOS_LIST = "bos_list";

    private static final String BIZ_MODEL_NAME = "bizmodelname";

    private static final String BIZ_MODEL_NUMBER = "bizmodelnumber";

    /**
     * A second label that also receives the model name.
     */
    private static final String BIZ_MODEL_NAME_LA = "entityname";
    
    /**
     * Label that receives the comma-joined property names, filled only for logic entities.
     */
    private static final String BIZ_MODEL_PROP = "props";

    private static final String SUCCESS_INFO = "successinfo";

    private static final String SUCCESS_INFO_AP = "successinfoap";

    private static final String FUNC_DESC = "funcdesc";

    /**
     * Fields read from bos_entityobject: number keys the lookup map, modeltype selects the show
     * parameter class, and bizappid supplies the app id and the right-check app id.
     */
    private static final String SELECT_FIELD = "id,number,modeltype,bizappid";

    private final ISceneCardConfigDomainService sceneCardConfigDomainService = ServiceFactory.getService(
            ISceneCardConfigDomainService.class);

    private final IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(
            IBizModelDataDomainService.class);

    private final IBaseCommonDomainService baseCommonDomainServiceImpl = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(
            IBaseCommonDomainService.class);

    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        // The tab select listener drives the description label and the restyling in tabSelected,
        // and the click listener lets CLOSE_AP hide the success panel.
        super.registerListener(e);
        Tab tab = this.getView().getControl(TAB_AP);
        tab.addTabSelectListener(this);
        this.addClickListeners(CLOSE_AP);
    }

    @Override
    public void click(EventObject evt) {
        // Only CLOSE_AP is registered in registerListener, so any other key falls through with no
        // effect.
        Control source = (Control) evt.getSource();
        if (CLOSE_AP.equals(source.getKey())) {
            this.getView().setVisible(Boolean.FALSE, SUCCESS_INFO_AP);
        }

    }

    /**
     * preOpenForm
     *
     * @param e PreOpenFormEventArgs
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {
        // The three custom params are strings; the two numeric ones are parsed below, so
        // non-numeric text throws rather than cancels.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String sceneCardConfigId = (String) formShowParameter.getCustomParam("mainCardId");
        String bizModelType = (String) formShowParameter.getCustomParam("bizmodeltype");
        String bizObjId = (String) formShowParameter.getCustomParam("bizmodel");
        if (StringUtils.isEmpty(sceneCardConfigId) || StringUtils.isEmpty(bizModelType) || StringUtils.isEmpty(
                bizObjId)) {
            // Opening is cancelled instead of failing later, because beforeBindData parses these
            // same params without checking them again.
            e.setCancel(true);
            LOG.warn(
                    "BizModelSceneCardTabEditPlugin preOpenForm param invalid sceneCardConfigId:{}  bizModelType:{} bizObjId:{}",
                    sceneCardConfigId, bizModelType, bizObjId);
            return;
        }
        // The level number is mapped to a model type before the model is looked up by id, for
        // example level text "2" becomes the type for level 2.
        BizModelDataBean bizModelDataBean = bizModelDataDomainService.getValidBizModelInfoById(
                BizModelTypeEnum.getBizModelTypeByLevel(Integer.parseInt(bizModelType)),
                Long.parseLong(bizObjId));
        if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
            LOG.warn(
                    "BizModelSceneCardTabEditPlugin preOpenForm query data error sceneCardConfigId:{}  bizModelType:{} bizObjId:{}",
                    sceneCardConfigId, bizModelType, bizObjId);
            e.setCancel(true);
            return;
        }
        DynamicObject bizModelDy = bizModelDataBean.getBizModel();
        String enable = bizModelDy.getString("enable");
        // Only the exact string "1" passes; any other value, or null, cancels the open.
        if (!StringUtils.equals("1", enable)) {
            LOG.warn(
                    "BizModelSceneCardTabEditPlugin preOpenForm data is enabled sceneCardConfigId:{}  bizModelType:{} bizObjId:{}",
                    sceneCardConfigId, bizModelType, bizObjId);
            e.setCancel(true);
            return;
        }
        String name = bizModelDy.getString("name");
        if (StringUtils.isNotEmpty(name)) {
            // A caption the caller already supplied is kept; otherwise the localized template puts
            // the model name in place of %1$s.
            if (HRStringUtils.isEmpty(formShowParameter.getCaption())) {
                formShowParameter.setCaption(
                        String.format(ResManager.loadKDString("%1$s-系统推荐配置功能", "BizModelSceneCardTabEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]), name));
            }
        }
        // 校验数据是否缺失问题
        List<SceneCardConfigRelFunctionBean> relFunctionBeanList = sceneCardConfigDomainService.getSceneCardConfigRelFunctionList(Long.parseLong(sceneCardConfigId),bizModelDataBean);
        // An empty function list would leave the tab container with no tabs, so the form is not
        // opened. This is the last step, so no return is needed after the cancel.
        if (CollectionUtils.isEmpty(relFunctionBeanList)) {
            e.setCancel(true);
            LOG.warn("BizModelSceneCardTabEditPlugin preOpenForm has no relFunction sceneCardConfigId:{}  bizModelType:{} bizObjId:{}",
                    sceneCardConfigId, bizModelType, bizObjId);
        }
    }

    /**
     * beforeBindData
     *
     * @param e evt
     */
	@Override
	public void beforeBindData(EventObject e) {
		// Hidden first so the success panel shows only when this open carries an op_result
		// message.
		this.getView().setVisible(Boolean.FALSE, SUCCESS_INFO_AP);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String bizModelType = (String) formShowParameter.getCustomParam("bizmodeltype");
		String bizModelId = (String) formShowParameter.getCustomParam("bizmodel");
		String sceneCardConfigId = (String) formShowParameter.getCustomParam("mainCardId");
		String opResult = (String) formShowParameter.getCustomParam("op_result");
		if (StringUtils.isNotEmpty(opResult)) {
			this.setLabelValue(SUCCESS_INFO, opResult);
			this.getView().setVisible(Boolean.TRUE, SUCCESS_INFO_AP);
		}
		// Repeats the preOpenForm lookup, because this is a separate event that runs only when
		// that check did not cancel.
		BizModelDataBean bizModelDataBean = bizModelDataDomainService
				.getValidBizModelInfoById(BizModelTypeEnum.getBizModelTypeByLevel(Integer.parseInt(bizModelType)),
						Long.parseLong(bizModelId));
		if (bizModelDataBean == null || bizModelDataBean.getBizModel() == null) {
			this.getView().showErrorNotification("data is error");
			return;
		}
		DynamicObject bizModel = bizModelDataBean.getBizModel();
		String number = bizModel.getString("number");
		String name = bizModel.getString("name");
		this.setLabelValue(BIZ_MODEL_NAME, name);
		this.setLabelValue(BIZ_MODEL_NUMBER, number);
		this.setLabelValue(BIZ_MODEL_NAME_LA, name);
		if (bizModelDataBean.getBizModelType() == BizModelTypeEnum.LOGIC_ENTITY) {
			// Only properties whose isv is the current ISV are listed. For example, A owned by the
			// current ISV and B owned by another give the label text "A".
			List<DynamicObject> propList = this.propDomainService.getExcludeWhitePropInfobyLogicEntityId(Long.parseLong(bizModelId));
			if (CollectionUtils.isNotEmpty(propList)) {
				List<String> nameList = propList.stream().filter(data -> IsvUtils.isCurrentIsv(data.getString("isv")))
						.map(data -> data.getString("name")).collect(Collectors.toList());
				this.setLabelValue(BIZ_MODEL_PROP, Joiner.on(",").join(nameList));
			}
		}
		// The same list preOpenForm checked as non-empty. Each bean's page number is the form
		// number looked up in bos_entityobject just below.
		List<SceneCardConfigRelFunctionBean> relFunctionBeanList = sceneCardConfigDomainService.getSceneCardConfigRelFunctionList(Long.parseLong(sceneCardConfigId),bizModelDataBean);
		FormShowParameter firstParam = null;
		int index = 0;
		List<String> formIdList = relFunctionBeanList.stream().map(SceneCardConfigRelFunctionBean::getPageNumber)
				.collect(Collectors.toList());
		DynamicObject[] entityObjArr = this.baseCommonDomainServiceImpl.queryByFilter("bos_entityobject", SELECT_FIELD, new QFilter[]{new QFilter("number", "in", formIdList)});
		// When no form is found, this returns before super.beforeBindData, so no tabs are shown.
		if (HDTCArrayUtils.isEmpty(entityObjArr)) {
			LOG.warn("BizModelSceneCardTabEditPlugin beforeBindData entityObjArr is null formIdList:{}", formIdList);
			return;
		}
		// Duplicate form numbers keep the later record.
		Map<String, DynamicObject> entityMap = Arrays.stream(entityObjArr).collect(
				Collectors.toMap(data -> data.getString("number"), dy -> dy, (v1, v2) -> v2));
		// Beans are skipped when their form is unknown, has no business app, or yields a parameter
		// without a form id. index still counts only the forms actually shown.
		for (SceneCardConfigRelFunctionBean sceneCardConfigRelFunctionBean : relFunctionBeanList) {
			String formId = sceneCardConfigRelFunctionBean.getPageNumber();
			LOG.info("Got form id: {}.", formId);
			DynamicObject entityObj = entityMap.get(formId);
			if (entityObj == null) {
				continue;
			}
			String pageType = entityObj.getString("modeltype");
			if (StringUtils.isEmpty(formId)) {
				continue;
			}
			DynamicObject bizAppDy = entityObj.getDynamicObject("bizappid");
			if (bizAppDy == null) {
				continue;
			}
			String paramRule = sceneCardConfigRelFunctionBean.getParamRule();
			FormShowParameter showParameter = this.getParamByParamRule(paramRule, formId, pageType);
			// The logic entity view's page id is cached so that tabSelected can force that child
			// to refresh when its tab is chosen.
			if ("hrbm_sclogicview".equals(sceneCardConfigRelFunctionBean.getPageNumber())) {
				this.getView().getPageCache().put("sclogicpageId", showParameter.getPageId());
			}
			if (StringUtils.isEmpty(showParameter.getFormId())) {
				continue;
			}
			// 参数组装
			this.buildCommonValueToParam(showParameter, parameter -> {
				// The recommendation text is cached under the child page id. tabSelected reads it
				// back using the selected tab key, so it relies on the tab key being that page id.
				this.getView().getPageCache().put(parameter.getPageId(),
						sceneCardConfigRelFunctionBean.getRecommendDesc().getLocaleValue());
				List<DynamicObject> relModelCardDyList = sceneCardConfigRelFunctionBean.getRelModelCardList();
				if (CollectionUtils.isNotEmpty(relModelCardDyList)) {
					// Ids are read from the fbasedataid_id field of each related card row and
					// passed to the child as relModelCardIdList.
					List<Long> relModelCardIdList = relModelCardDyList.stream().map(t -> t.getLong("fbasedataid_id"))
							.collect(Collectors.toList());
					if (CollectionUtils.isEmpty(relModelCardIdList)) {
						LOG.info(
								"BizModelSceneCardTabEntityPlugin beforeBindData relModelCardIdList is empty");
					}
					parameter.setCustomParam("relModelCardIdList", relModelCardIdList);
				}
				parameter.setCustomParam("sceneCardconfigid", sceneCardConfigId);
				parameter.setCustomParam("bizmodeltype", bizModelType);
				parameter.setCustomParam("bizmodel", Long.parseLong(bizModelId));
				parameter.setCustomParam("id", Long.parseLong(bizModelId));
				parameter.setCustomParam("number", number);
				parameter.setCustomParam("hideExit", true);
				parameter.setAppId(bizAppDy.getString("number"));
				// Rights are not checked by the platform here; the business app id goes to the
				// child as checkRightAppId instead.
				parameter.setHasRight(false);
				parameter.setCustomParam("checkRightAppId", bizAppDy.getString("id"));
				parameter.setCustomParam("close_btn_hide", true);
				// A non-empty function name replaces the caption and also sets the ue_param flag
				// for the child.
				if (sceneCardConfigRelFunctionBean != null && StringUtils.isNotEmpty(sceneCardConfigRelFunctionBean.getFunctionName().getLocaleValue())) {
					parameter.setCaption(sceneCardConfigRelFunctionBean.getFunctionName().getLocaleValue());
					parameter.setCustomParam("ue_param", "true");
				}
				return parameter;
			});
			// The handler class name comes from the param rule. It runs after the common values
			// are set, so it can change any of them.
			String plugin = (String) showParameter.getCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey());
			if (StringUtils.isNotEmpty(plugin)) {
				this.dealParameterByPlugin(plugin, showParameter);
			}
			// By default the first tab shown becomes the active one.
			if (index == 0) {
				firstParam = showParameter;
			}
			LOG.info("Got show parameter custom params: {} and app id: {} with form: {}.",
					showParameter.getCustomParams(), showParameter.getAppId(), showParameter.getFormId());
			// The host parameter's sceneCardconfigid is compared with this bean's related card id.
			// On a match this tab replaces the first one as the tab to activate. Both branches
			// show the form.
			if (formShowParameter.getCustomParam("sceneCardconfigid") != null
					&& sceneCardConfigRelFunctionBean.getRelCardId() != null && formShowParameter
					.getCustomParam("sceneCardconfigid")
					.equals(String.valueOf(sceneCardConfigRelFunctionBean.getRelCardId()))) {
				this.getView().showForm(showParameter);
				firstParam = showParameter;
			} else {
				this.getView().showForm(showParameter);
			}
			index++;
		}
		// The chosen child view is activated and its actions are sent to the client, and its page
		// id is cached as the currently selected tab.
		if (firstParam != null && StringUtils.isNotEmpty(firstParam.getPageId())) {
			IFormView view = SessionManager.getCurrent().getViewNoPlugin(firstParam.getPageId());
			view.activate();
			this.getView().sendFormAction(view);
			this.getView().getPageCache().put("bizModelCurrentSelectTabPageId", firstParam.getPageId());
		}
		// The base binding runs only after all tabs have been opened.
		super.beforeBindData(e);
	}

    /**
     * Every child opens as a new tab page inside TAB_AP at full height. func then adds the
     * per-function values to the same parameter object in place, and its return value is ignored.
     */
    private void buildCommonValueToParam(FormShowParameter parameter, Function<FormShowParameter, FormShowParameter> func) {
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        StyleCss css = new StyleCss();
        css.setHeight("100%");
        parameter.getOpenStyle().setInlineStyleCss(css);
        parameter.getOpenStyle().setTargetKey(TAB_AP);
        if (func != null) {
            func.apply(parameter);
        }
    }

    /**
     * Builds the show parameter from an optional JSON rule and the page's model type. A list open
     * type wins. Otherwise the model types BillFormModel, BaseFormModel and QueryListModel pick
     * the class, and any other type gives a plain FormShowParameter. Any exception is logged and
     * the parameter built so far is returned, which may lack a form id, so the caller skips it.
     */
    private FormShowParameter getParamByParamRule(String paramRule, String formId, String pageType) {
        FormShowParameter showParameter = new FormShowParameter();
        try {
            Map mappingRuleMap = null;
            String openType = "";
            String listFormId = "";
            String plugin = "";
            String lookUp = "";
            String pkId = "";
            if (StringUtils.isNotEmpty(paramRule)) {
                // Keys are read through ExtCaseCardParamEnum. A value that is not a string throws
                // a ClassCastException here, which the catch below absorbs.
                mappingRuleMap = JsonUtils.castType(paramRule, Map.class);
                openType = (String) mappingRuleMap.get(ExtCaseCardParamEnum.OPEN_TYPE.getParamKey());
                listFormId = (String) mappingRuleMap.get(ExtCaseCardParamEnum.LIST_FORM_ID.getParamKey());
                plugin = (String) mappingRuleMap.get(ExtCaseCardParamEnum.PLUGIN.getParamKey());
                lookUp = (String) mappingRuleMap.get(ExtCaseCardParamEnum.LOOK_UP.getParamKey());
                pkId = (String) mappingRuleMap.get(ExtCaseCardParamEnum.PK_ID.getParamKey());

            }
            // For example, open type "list" with no list form id gives a ListShowParameter whose
            // bill form is formId and whose form is bos_list.
            if (StringUtils.equals(openType, OPEN_TYPE_LIST)) {
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.setBillFormId(formId);
                if (StringUtils.isNotEmpty(listFormId)) {
                    listShowParameter.setFormId(listFormId);
                } else {
                    listShowParameter.setFormId(BOS_LIST);
                }
                if (StringUtils.isNotEmpty(lookUp)) {
                    // Any non-empty lookUp value turns lookup mode on; its content is not
                    // inspected.
                    listShowParameter.setLookUp(true);
                }
                // The plugin entry is set first, then all rule entries are copied as custom
                // params, so the rule's own keys also reach the child form.
                listShowParameter.setCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey(), plugin);
                if (CollectionUtils.isNotEmpty(mappingRuleMap)) {
                    listShowParameter.getCustomParams().putAll(mappingRuleMap);
                }
                return listShowParameter;
            }
            // 走正常逻辑判断
            if (StringUtils.equals("BillFormModel", pageType)) {
                BillShowParameter billShowParameter = new BillShowParameter();
                if (StringUtils.isNotEmpty(pkId)) {
                    billShowParameter.setPkId(pkId);
                }
                showParameter = billShowParameter;
            } else if (StringUtils.equals("BaseFormModel", pageType)) {
                BaseShowParameter baseShowParameter = new BaseShowParameter();
                if (StringUtils.isNotEmpty(pkId)) {
                    baseShowParameter.setPkId(pkId);
                }
                showParameter = baseShowParameter;
            } else if (StringUtils.equals("QueryListModel", pageType)) {
                showParameter = new ListShowParameter();
            }
            // The entity number becomes the form id for every non-list path.
            showParameter.setFormId(formId);
            // 放置本地参数给子表单
            showParameter.setCustomParam(ExtCaseCardParamEnum.PLUGIN.getParamKey(), plugin);
            if (CollectionUtils.isNotEmpty(mappingRuleMap)) {
                showParameter.getCustomParams().putAll(mappingRuleMap);
            }
        }catch (Exception ex) {
            LOG.error("dealParamRule error paramRule:{}", paramRule);
        }
        return showParameter;
    }

    /**
     * The named class must resolve through TypesContainer and implement
     * ISceneCardShowParameterHandler, or nothing happens. Its public
     * dealParameter(FormShowParameter) method is then called on a new instance, which needs an
     * accessible no-argument constructor.
     */
    private void dealParameterByPlugin(String plugin, FormShowParameter showParameter) {
        if (StringUtils.isEmpty(plugin)) {
            return;
        }
        Class pluginClass = getClassByFullPath(plugin);
        Class<ISceneCardShowParameterHandler> serviceInterface = ISceneCardShowParameterHandler.class;
        if (pluginClass == null || !serviceInterface.isAssignableFrom(pluginClass)) {
            return;
        }
        try {
            Object instance = pluginClass.newInstance();
            Method dealParameterMethod = pluginClass.getMethod("dealParameter", FormShowParameter.class);
            dealParameterMethod.invoke(instance, showParameter);
        } catch (NoSuchMethodException e) {
            LOG.error("dealParameterByPlugin error,NoSuchMethodException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,NoSuchMethodException ", e);
        } catch (InstantiationException e) {
            LOG.error("dealParameterByPlugin error,InstantiationException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,InstantiationException ", e);
        } catch (IllegalAccessException e) {
            LOG.error("dealParameterByPlugin error,IllegalAccessException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            LOG.error("dealParameterByPlugin error,InvocationTargetException plugin:{}", plugin);
            LOG.error("dealParameterByPlugin error,InvocationTargetException ", e);
        }

    }

    /**
     * Returns null when the class cannot be resolved, and dealParameterByPlugin treats that as
     * having no handler.
     */
    private Class<?> getClassByFullPath(String plugin) {
        try {
            return TypesContainer.getOrRegister(plugin);
        }catch (Exception e) {
            LOG.error("getClassByFullPath error,plugin:{}", plugin);
            LOG.error("getClassByFullPath error,", e);
        }
        return null;
    }

    /**
     * A missing label is ignored, so the page still loads without that control.
     */
    private void setLabelValue(String labelKey, String value) {
        Label labelApName = this.getView().getControl(labelKey);
        if (labelApName != null) {
            labelApName.setText(value);
        }
    }

    /**
     * Sets the text and also attaches a plain-text tip holding the same value, with no icon.
     */
    private void setLabelTipValue(String labelKey, String value) {
        Label labelApName = this.getView().getControl(labelKey);
        if (labelApName != null) {
            labelApName.setText(value);
            Tips tips = new Tips();
            tips.setContent(new LocaleString(value));
            tips.setType("text");
            tips.setShowIcon(false);
            labelApName.addTips(tips);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // The tab key is used as the page cache key that beforeBindData filled with the child page
        // id, so a missing entry gives a null description.
        String subTabKey = tabSelectEvent.getTabKey();
        // For example, a cached text "Sync" becomes the localized template with "Sync" in place of
        // %1$s.
        String funcDesc = this.getView().getPageCache().get(subTabKey);
        setLabelTipValue(FUNC_DESC, String.format(ResManager.loadKDString("功能说明：%1$s", "BizModelSceneCardTabEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]), funcDesc));

        // 这里做个特殊处理，逻辑实体视图需要强制刷新
        String pageId = this.getView().getPageCache().get("sclogicpageId");
        // Only the cached logic view tab is refreshed. It uses getView so that the child's plugins
        // run during updateView, then sends the resulting actions to the client.
        if (StringUtils.isNotEmpty(pageId) && pageId.equals(subTabKey)) {
            IFormView childView = this.getView().getView(tabSelectEvent.getTabKey());
            childView.updateView();
            this.getView().sendFormAction(childView);
        }

        // The remaining steps need only the child's form id, so the view is fetched without
        // plugins.
        IFormView childView = this.getView().getViewNoPlugin(tabSelectEvent.getTabKey());
        if (null != childView) {
            String formId = childView.getFormShowParameter().getFormId();

            boolean isCommonConfig = "hrbm_commonabilityconfig".equals(formId);
            // The description label is shown for every tab except the common ability config form.
            this.getView().setVisible(!isCommonConfig, "funcdesc");

            // The tab container's style is read from the runtime metadata of hrbm_allextcaseop. If
            // that form has no metadata id, the style is left unchanged.
            String id = MetadataDao.getIdByNumber("hrbm_allextcaseop", MetaCategory.Form);
            if (HRStringUtils.isNotEmpty(id)) {
                AbstractMetadata abstractMetadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
                if (abstractMetadata instanceof FormMetadata) {
                    FormMetadata formMetadata = (FormMetadata) abstractMetadata;
                    List<ControlAp> items = formMetadata.getItems();
                    for (ControlAp controlAp : items) {
                        if (TAB_AP.equals(controlAp.getKey())) {
                            String customeStyles = controlAp.getCustomeStyles();
                            if (HRStringUtils.isNotEmpty(customeStyles)) {
                                // Custom styles are stored as Base64-encoded JSON whose content
                                // entry holds the CSS text. The JSON is decoded, edited and
                                // encoded again in the same form.
                                customeStyles = new String(Base64.getDecoder().decode(controlAp.getCustomeStyles()));
                                Map<String, Object> styleMap = SerializationUtils.fromJsonString(customeStyles, Map.class);
                                String content = (String) styleMap.get("content");
                                // Extra top padding is added only while the common config form is
                                // selected; for any other tab the content is written back
                                // unchanged.
                                if (isCommonConfig) {
                                    content = content + "\n $ .kd-cq-tab-panel{\n padding-top:12px;\n} \n";
                                }
                                // 修改其内容
                                styleMap.put("content", content);
                                controlAp.setCustomeStyles(Base64.getEncoder().encodeToString(SerializationUtils.toJsonString(styleMap).getBytes()));
                            }
                            // A control is rebuilt from the edited metadata and pushed to the
                            // client, and the tab container is refreshed so the new style takes
                            // effect on this selection.
                            Control control = controlAp.createControl();
                            this.getView().updateControlMetadata(controlAp.getKey(), control);
                            this.getView().updateView(TAB_AP);
                        }
                    }

                }
            }
        }
    }

}
