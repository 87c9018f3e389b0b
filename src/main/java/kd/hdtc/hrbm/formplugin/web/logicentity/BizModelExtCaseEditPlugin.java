/*
 * Drives the card panels of a business-model tree edit page. Whenever data is bound or a tree node
 * is clicked, it fetches the scene-card configurations that match the current node for four card
 * groups and pushes them into custom controls. A card click arrives as a custom event and is
 * checked against a specific permission. The card's configuration then picks a jump strategy that
 * opens a form. When that form closes, the strategy is built again from the returned data so it
 * can handle the result. Binding also registers a client callback whose answer checks the
 * data-upgrade schedule.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import java.security.SecureRandom;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IHPFSDevConfigDomainService;
import kd.hdtc.hrbm.business.domain.dataupgrade.dataimport.handler.DataUpgradeImportHelper;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataExecRecordEntityService;
import kd.hdtc.hrbm.business.domain.dataupgrade.helper.DataUpgradeTipsHelper;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrbm.business.domain.file.IFilePackageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.enums.SceneCardConfigEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardJumpStrategyFactory;
import kd.hdtc.hrbm.formplugin.web.card.BizModelCardParamBean;
import kd.hdtc.hrbm.formplugin.web.card.IBizModelCardJumpStrategy;
import kd.hdtc.hrbm.formplugin.web.tree.BizModelTreePlugin;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description:逻辑实体、视图、分类类别--编辑页插件
 */
public class BizModelExtCaseEditPlugin extends BizModelTreePlugin {

    private static final Log LOG = LogFactory.getLog(BizModelExtCaseEditPlugin.class);

    /**
     * 场景卡片配置领域服务类
     */
    private final ISceneCardConfigDomainService sceneCardConfigDomainService =
            ServiceFactory.getService(ISceneCardConfigDomainService.class);

    /**
     * 场景卡片配置实体类
     */
    private final ISceneCardConfigEntityService sceneCardConfigEntityService =
            ServiceFactory.getService(ISceneCardConfigEntityService.class);

    /**
     * 逻辑实体领域服务类
     */
    private final ILogicEntityDomainService logicEntityDomainService =
            ServiceFactory.getService(ILogicEntityDomainService.class);

    /**
     * 业务模型数据领域服务类
     */
    private final IBizModelDataDomainService bizModelDataDomainService =
            ServiceFactory.getService(IBizModelDataDomainService.class);

    /**
     * 考勤公式配置领域服务类
     */
    private final IWtcFormulaConfigDomainService wtcFormulaConfigDomainService =
            ServiceFactory.getService(IWtcFormulaConfigDomainService.class);


    /**
     * 模板包领域服务类
     */
    private static IFilePackageDomainService filePackageService =
            ServiceFactory.getService(IFilePackageDomainService.class);


    /**
     * 扩展案例领域服务类
     */
    private final IExtCaseDomainService extCaseDomainService =
            ServiceFactory.getService(IExtCaseDomainService.class);

    /**
     * 平台配置领域服务类
     */
    private final IHPFSDevConfigDomainService devConfigDomainService =
            ServiceFactory.getService(IHPFSDevConfigDomainService.class);
    /**
     * Dev-config key read by handleNewView; only the value "1" switches the view group to the
     * "_new" cards, and any other value, including a missing one, keeps the older cards.
     */
    public static final String HPFS_SWITCH_NEW_FILE = "hpfs_switch_new_file";

    /**
     * Keys of the payload map sent to each custom control by renderCustomApData.
     */
    private static final String RANDOM = "random";
    private static final String SHOW_DATA = "showData";
    private static final String COIN_TYPE = "coinType";
    private static final String CONTENT_ID = "contentId";
    private static final String ENTITY = "entity";
    /**
     * Control id of the view card group, the only group rendered with a coin type.
     */
    private static final String VIEW_CARD_AP = "viewcustomcontrolap";

    private static IDataExecRecordEntityService execRecordEntityService = ServiceFactory.getService(
            IDataExecRecordEntityService.class);
    private static DataUpgradeImportHelper dataUpgradeImportHelper = new DataUpgradeImportHelper();

    /**
     * Renders all four card groups after the base binding, then registers the
     * "checkDataUpgradeSchedule" callback that clientCallBack answers on the next client round
     * trip.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initControlAp();
        getView().addClientCallBack("checkDataUpgradeSchedule");
    }

    /**
     * Runs after the base handling because initControlAp reads the current node id and type, so
     * the cards follow the node that was just clicked.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        initControlAp();
    }

    /**
     * The permission check comes before the event name is read, so any custom event throws
     * HRBMBizException for a user without that permission, not only card clicks.
     */
    public void customEvent(CustomEventArgs event) {
        // 先判断是否有修改的权限
        if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                "hrbm", "hrbm_bmmanagement",
                "4715a0df000000ac")) {
            // 您没有业务模型管理的修改权限。
            throw new HRBMBizException(ResManager.loadKDString("您没有业务模型管理的修改权限。", "BizModelExtCaseEditPlugin_0", "hdtc-hrbm-business", new Object[0]));
        }
        String eventName = event.getEventName();
        switch (eventName) {
            case "clickCardHandle":
                clickCardHandle(event);
                break;
            // Event names other than the card click are ignored.
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the two card-related action ids are handled here; other closed forms are left to
        // the base class.
        if (("selectLogicEntityActionId"
                .equals(actionId)) || (("addsonlogicentity_card").equals(actionId))) {
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A form closed without returning data ends handling here.
            if (returnData == null) {
                return;
            }
            String sceneCardConfigId = (String) returnData.get("sceneCardconfigid");
            if (HRStringUtils.isNotEmpty(sceneCardConfigId)) {
                // The id arrives as a string, so Long.parseLong throws NumberFormatException if it
                // is not numeric.
                DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));
                // The key is read as it stands. If it is absent, logicEntityId is null and
                // getBizModelDataBean falls back to the current tree node.
                Long logicEntityId = (Long) returnData.get("logicntityid");
                // The current node id must parse as a long, or a NumberFormatException is thrown.
                Long currentNodeId = Long.parseLong(getCurNodeId());
                BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
                bizModelCardParamBean.setCurrentNodeId(currentNodeId);
                bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);
                if (logicEntityId != null) {
                    bizModelCardParamBean.setLogicEntityId(logicEntityId);
                }
                LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.closedCallBack(): logicEntityId:{},currentNodeId:{}, sceneCardConfigNumber:{}",
                        logicEntityId,
                        currentNodeId,
                        sceneCardConfig.getString("number"));
                bizModelCardParamBean.setBizModelDataBean(getBizModelDataBean(logicEntityId, currentNodeId));
                // The strategy is generated from the same inputs as when the card was clicked. It
                // handles the callback only when its own return action id equals this event's, so
                // a close that belongs to another strategy's form is skipped.
                IBizModelCardJumpStrategy jumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
                if (jumpStrategy.getReturnActionId().equals(closedCallBackEvent.getActionId())) {
                    // The extension case is resolved and set on the parameter bean before the
                    // strategy's close handling runs.
                    DynamicObject extCase = this.getExtCase(logicEntityId, sceneCardConfig);
                    bizModelCardParamBean.setExtCase(extCase);
                    jumpStrategy.handleCloseCallBack(this.getView(), returnData);
                }
            }
        }
    }

    /**
     * Resolves one extension case for a scene card. A missing config or one with no contained
     * cases gives null, and a single case is returned without any ISV check. With several cases,
     * only those whose "currentisv" flag equals whether the logic entity's isv is the current ISV
     * are kept. One survivor is returned. Several survivors go to the domain service to choose,
     * and none gives null. Example: three cases, an entity of the current ISV, and two cases
     * flagged true leads to getMatchedExtCase with isCurrentIsv true.
     */
    private DynamicObject getExtCase(Long logicEntityId, DynamicObject sceneCardConfig) {
        if (!HRObjectUtils.isEmpty(sceneCardConfig)) {
            DynamicObjectCollection containCaseCollection = sceneCardConfig.getDynamicObjectCollection("containcase");
            if (CollectionUtils.isEmpty(containCaseCollection)) {
                return null;
            } else if (containCaseCollection.size() == 1) {
                return containCaseCollection.get(0).getDynamicObject("fbasedataid");
            } else {
                // Several cases need the logic entity's isv to choose among them; an entity that
                // is not found gives null.
                DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
                if (HRObjectUtils.isEmpty(logicEntityInfo)) {
                    return null;
                } else {
                    boolean isCurrentIsv = IsvUtils.isCurrentIsv(logicEntityInfo.getString("isv"));
                    List<DynamicObject> extCaseList = containCaseCollection.stream().filter(containCase -> {
                        return isCurrentIsv == containCase.getDynamicObject("fbasedataid")
                                .getBoolean("currentisv");
                    }).map((extCase) -> {
                        return extCase.getDynamicObject("fbasedataid");
                    }).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(extCaseList)) {
                        if (extCaseList.size() == 1) {
                            return extCaseList.get(0);
                        } else {
                            BizModelDataBean modelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY,
                                    logicEntityInfo);
                            return extCaseDomainService.getMatchedExtCase(modelDataBean, isCurrentIsv);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param event 事件
     * @description 点击卡片事件
     */
    private void clickCardHandle(CustomEventArgs event) {
        // Parses the JSON event arguments into a map; the card's configuration id is read from its
        // "id" entry.
        String eventArgs = event.getEventArgs();
        Map<String, Object> params = JsonUtils.castType(eventArgs, Map.class);

        Object idValue = params.get("id");
        // String.valueOf accepts the id as either a number or a string, so 123 and "123" both
        // become "123".
        String sceneCardConfigId = idValue == null ? null : String.valueOf(idValue);
        if (StringUtils.isEmpty(sceneCardConfigId)) {
            LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): sceneCardConfigId isEmpty return");
            return;
        }
        // A configuration that cannot be found makes the click do nothing apart from logging.
        DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(Long.parseLong(sceneCardConfigId));
        if (sceneCardConfig == null) {
            LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): sceneCardConfig isNull return");
            return;
        }
        // 考勤规则相关卡片在检索功能未开启时不开放
        if ((SceneCardConfigEnum.WTC_RULE.getStrId().equals(sceneCardConfigId) || "2011775336349588480".equals(sceneCardConfigId))
                && !wtcFormulaConfigDomainService.isRetrievalOpen()) {
            this.getView().showErrorNotification(ResManager.loadKDString("此功能暂未开放，敬请期待。", "BizModelExtCaseEditPlugin_1", "hdtc-hrbm-formplugin", new Object[0]));
            return;
        }
        Long curNodeId = Long.valueOf(this.getCurNodeId());
        BizModelCardParamBean bizModelCardParamBean = new BizModelCardParamBean();
        bizModelCardParamBean.setCurrentNodeId(curNodeId);
        bizModelCardParamBean.setSceneCardConfig(sceneCardConfig);
        // On a click the model data always comes from the current node's type and id. After a form
        // closes, a returned logic entity id takes precedence instead.
        BizModelTypeEnum curNodeType = this.getCurNodeType();
        bizModelCardParamBean.setBizModelDataBean(bizModelDataDomainService.getBizModelInfoById(curNodeType, curNodeId));
        LOG.info("bizModelAllLineLog about BizModelExtCaseEditPlugin.clickCardHandle(): currentNodeId:{}, sceneCardConfigNumber:{}, bizModelType:{}",
                curNodeId,
                sceneCardConfig.getString("number"),
                curNodeType.getType());
        // The strategy builds the form parameters from this plugin. When that form closes, the
        // result comes back through closedCallBack if the action id matches one handled there.
        IBizModelCardJumpStrategy iBizModelCardJumpStrategy = BizModelCardJumpStrategyFactory.generate(bizModelCardParamBean);
        FormShowParameter formShowParameter = iBizModelCardJumpStrategy.handleJumpFormShowParameter(this);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Uses the logic entity when its id is neither null nor 0; otherwise it loads the current tree
     * node by its type and the given id. Example: an id of 0 is treated like a missing one and
     * falls back to the node.
     */
    private BizModelDataBean getBizModelDataBean(Long logicEntityId, Long bizModelId) {
        BizModelDataBean bizModelDataBean;
        if (logicEntityId != null && logicEntityId != 0) {
            DynamicObject bizModel = logicEntityDomainService.getLogicEntityInfoById(logicEntityId);
            bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, bizModel);
        } else {
            bizModelDataBean = bizModelDataDomainService.getBizModelInfoById(this.getCurNodeType(),
                    bizModelId);
        }
        return bizModelDataBean;
    }

    /**
     * Loads the card configurations matching the current node for one class-model code. Only code
     * "1020", the view group, is filtered by the new-file switch before the cards are rendered.
     */
    private void initControlAp(String classModel, String controlAp, String coinType) {
        List<SceneCardConfigBean> showDataList = sceneCardConfigDomainService
                .getMatchedSceneCardConfigList(Long.parseLong(this.getCurNodeId()), this.getCurNodeType(), classModel);
        // 视图卡片按配置参数"hpfs_switch_new_file"过滤
        if (HRStringUtils.equals(classModel, "1020")) {
            handleNewView(showDataList);
        }
        renderCustomApData(controlAp, coinType, showDataList);
    }

    /**
     * Removes cards from the list in place through the iterator, so the caller's list must be
     * mutable. Example: with the switch at "0", a list holding both the old and the "_new"
     * person-file cards keeps only the old pair. With "1", it keeps only the "_new" pair.
     */
    private void handleNewView(List<SceneCardConfigBean> showDataList) {
        // 根据配置参数"hpfs_switch_new_file"删除新旧卡片中不需要的一组
        String hpfsSwitch = devConfigDomainService.getValueByKey(HPFS_SWITCH_NEW_FILE);
        Iterator<SceneCardConfigBean> iterator = showDataList.iterator();
        while (iterator.hasNext()) {
            SceneCardConfigBean scene = iterator.next();
            // Each bean id is parsed as a long to compare it with the enum ids, so a non-numeric
            // id throws NumberFormatException.
            long relCardId = Long.parseLong(scene.getId());

            if (!HRStringUtils.equals(hpfsSwitch, "1")) {
                // 如果配置不为 "1"，则拦截中含"_new"的逻辑实体视图卡片
                if (relCardId == SceneCardConfigEnum.HR_ADD_MGPERSON_FILE_NEW.getId()
                        || relCardId == SceneCardConfigEnum.HR_ADD_PSPERSON_FILE_NEW.getId()) {
                    iterator.remove();
                }
            } else if (HRStringUtils.equals(hpfsSwitch, "1")
                    && (relCardId == SceneCardConfigEnum.HR_ADD_MGPERSON_FILE.getId() || relCardId == SceneCardConfigEnum.HR_ADD_PSPERSON_FILE.getId())) {
                // 如果配置为 "1"，则拦截不带"_new"的逻辑实体视图卡片
                iterator.remove();
            }
        }
    }

    /**
     * Does nothing when the page has no control with this id. Otherwise it replaces the control's
     * data and asks the view to refresh that control.
     */
    private void renderCustomApData(String apId, String coinType, List<SceneCardConfigBean> showDataList) {
        CustomControl customcontrol = this.getView().getControl(apId);
        if (customcontrol == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>(16);
        // A fresh random number goes into the payload on every render, so consecutive renders
        // never send identical data.
        result.put(RANDOM, new SecureRandom().nextInt(10000000));
        result.put(SHOW_DATA, showDataList);
        result.put(CONTENT_ID, apId);
        // Any non-empty coinType sets the constant ENTITY, not the passed value; only the view
        // group passes one.
        if (StringUtils.isNotEmpty(coinType)) {
            result.put(COIN_TYPE, ENTITY);
        }
        customcontrol.setData(result);
        this.getView().updateView(apId);
    }

    /**
     * Renders the model, view, function and reference-relation groups in that order. Each group
     * makes its own configuration query against the current node.
     */
    private void initControlAp() {
        // 模型
        initControlAp("1010",
                "modelcustomcontrolap",
                null);
        // 逻辑实体/视图
        initControlAp("1020",
                VIEW_CARD_AP,
                ENTITY);
        // 功能
        initControlAp("1030",
                "funccustomcontrolap",
                null);
        // 引用关系
        initControlAp("1040",
                "relmodelcustomcontrolap",
                null);
    }

    /**
     * Answers the callback registered in afterBindData by checking the data-upgrade schedule for
     * this view.
     */
    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        super.clientCallBack(event);
        if ("checkDataUpgradeSchedule".equals(event.getName())) {
            DataUpgradeTipsHelper.getInstance().checkDataUpgradeSchedule(this.getView());
        }
    }

}
