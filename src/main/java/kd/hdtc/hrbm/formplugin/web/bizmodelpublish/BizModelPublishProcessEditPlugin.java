/*
 * Drives a three-step wizard for publishing a business model, loading a different page into the
 * "content" container at each step: step 0 a lookup tree of logic entities, step 1 a pack-scheme
 * page seeded with related configuration item IDs, step 2 a data packet list. The wizard's update
 * callback records the current step in the page cache, and setFormBtnDisplay and setContentDisplay
 * both read that entry to choose the visible buttons and the embedded page. Saving reconciles the
 * publish record's logic entity collection with the rows ticked in the embedded tree, which is
 * found again through its cached page ID. Moves back from step 1 and between steps 1 and 2 first
 * ask for confirmation, then re-invoke the same operation with a flag so that the second pass goes
 * through.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelPublishEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.IConfigRelMappingEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc 业务模型发布过程中的客开业务
 */
public class BizModelPublishProcessEditPlugin extends HDTCDataBaseEdit implements WizardStepsListener {

    private static final Log LOG = LogFactory.getLog(BizModelPublishProcessEditPlugin.class);

    private static final String KEY_WIZARD = "wizardap";
    private static final String KEY_CONTENT = "content";
    private static final String BTN_DOWNLOAD = "download";
    private static final String BTN_NEXTSTEP = "nextstep";
    private static final String BTN_PREVIOUS = "previous";
    private static final String BTN_NEXT = "next";
    private static final String BTN_PREVIOUS2 = "previous2";
    private static final String BTN_CLOSE = "close";
    private static final String OP_DONOTHING_DOWNLOAD = "donothing_download";
    private static final String OP_DONOTHING_NEXTSTEP = "donothing_nextstep";
    private static final String OP_DONOTHING_PREVIOUS = "donothing_previous";
    private static final String OP_DONOTHING_NEXT = "donothing_next";
    private static final String OP_DONOTHING_PREVIOUS2 = "donothing_previous2";
    /**
     * Used both as the page cache key for the step index, stored as the string "0", "1" or "2",
     * and as the key of the map handed to the wizard in afterDoOperation.
     */
    private static final String CURRENT_STEP = "currentStep";
    /**
     * Page cache key for the page ID of the embedded logic entity tree; getF7ListSelectedPkIds
     * looks the view up by it, so it must be written before the tree's selection is read.
     */
    private static final String F7_PAGE_ID = "f7PageId";
    private static final String PACK_SCHEME_PAGE_ID = "packSchemePageId";
    private static final String PACK_SCHEME_ID = "packSchemeId";
    /**
     * Callback ID set on the embedded pack scheme and data packet pages; when either closes,
     * closedCallBack closes this form too.
     */
    private static final String CONTAIN_PAGE_CLOSED = "containPageClosed";
    private static final String JUMP_PREVIOUS_PAGE_CONFIRM = "jumpPreviousPageConfirm";
    private static final String JUMP_NEXT_PAGE_CONFIRM = "jumpNextPageConfirm";
    private static final String JUMP_PREVIOUS2_PAGE_CONFIRM = "jumpPrevious2PageConfirm";
    /**
     * Operation option variable set to "1" when a confirmed operation is re-invoked, which tells
     * showConfirmTips not to cancel it a second time.
     */
    private static final String OPERATE_CONFIRMED = "operateConfirmed";
    /**
     * Page cache key holding the JSON list of configuration item IDs computed when step 1 is
     * entered from step 0, reused when step 1 is reopened from step 2.
     */
    private static final String RELATE_CONFIG_ITEM_ID_LIST = "relateConfigItemIdList";
    /**
     * Page cache key recording how step 1 was reached: "1" after saving from step 0, "3" after
     * going back from step 2; getConfigItemIds recomputes the item list only for "1".
     */
    private static final String FROM_STEP = "fromStep";

    private final IBizModelPublishEntityService bizModelPublishEntityService =
            ServiceFactory.getService(IBizModelPublishEntityService.class);
    private final ILogicEntityEntityService logicEntityEntityService =
            ServiceFactory.getService(ILogicEntityEntityService.class);
    private final IBizModelRecordDomainService bizModelRecordDomainService =
            ServiceFactory.getService(IBizModelRecordDomainService.class);
    private final IExtCaseManageDomainService extCaseManageDomainService =
            ServiceFactory.getService(IExtCaseManageDomainService.class);
    private final IConfigRelMappingEntityService configRelMappingEntityService =
            ServiceFactory.getService(IConfigRelMappingEntityService.class);

    /**
     * Registers this plugin as the wizard's step listener so that update receives step changes.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Wizard wizard = this.getControl(KEY_WIZARD);
        wizard.addWizardStepsListener(this);
    }

    /**
     * Before the first binding the step cache is empty, so both helpers treat the form as step 0
     * and show the download and next-step buttons and the logic entity tree.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setFormBtnDisplay();
        setContentDisplay();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

    /**
     * Stores the new step index as a string and refreshes buttons and embedded page; for example,
     * moving to index 2 shows previous2 and close and opens the data packet list.
     */
    @Override
    public void update(StepEvent evt) {
        int index = evt.getValue();
        this.getPageCache().put(CURRENT_STEP, String.valueOf(index));
        setFormBtnDisplay();
        setContentDisplay();
    }

    /**
     * Download is cancelled with a notice when no row is ticked in the embedded tree. Previous,
     * next and previous2 are cancelled on their first pass and turned into a confirmation;
     * nextstep is never intercepted here.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OP_DONOTHING_DOWNLOAD:
                // 未勾选逻辑数据实体时提示
                Object[] pkIds = getF7ListSelectedPkIds();
                if (HDTCArrayUtils.isEmpty(pkIds)) {
                    getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据后再保存。",
                            "BizModelPublishProcessEditPlugin_0", "hdtc-hrbm-formplugin"));
                    args.setCancel(true);
                }
                break;
            case OP_DONOTHING_PREVIOUS:
            case OP_DONOTHING_NEXT:
            case OP_DONOTHING_PREVIOUS2:
                // 提示保存
                showConfirmTips(args);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only for operations not cancelled in beforeDoOperation. Each navigation case hands the
     * wizard a map with the target index and status "process" before selecting that step. Example:
     * nextstep saves the record, sets fromStep to "1" so step 1 recomputes its configuration
     * items, and moves to index 1.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        Wizard wizard = this.getControl(KEY_WIZARD);
        Map<String, Object> currentStep = new HashMap<>(16);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case OP_DONOTHING_DOWNLOAD:
                // 保存并下载
                saveAndDownload();
                break;
            case OP_DONOTHING_NEXTSTEP:
                // 保存并下一步
                saveBizModelPublish(getBizModelPublish());
                getPageCache().put(FROM_STEP, "1");
                currentStep.put(CURRENT_STEP, 1);
                currentStep.put("currentStatus", "process");
                wizard.setWizardCurrentStep(currentStep);
                wizard.selectStep(1);
                break;
            // Leaves fromStep untouched; the buttons shown at step 0 lead forward only through
            // nextstep, which sets it to "1" again.
            case OP_DONOTHING_PREVIOUS:
                // 返回上一步
                currentStep.put(CURRENT_STEP, 0);
                currentStep.put("currentStatus", "process");
                wizard.setWizardCurrentStep(currentStep);
                wizard.selectStep(0);
                break;
            case OP_DONOTHING_NEXT:
                // 执行下一步
                currentStep.put(CURRENT_STEP, 2);
                currentStep.put("currentStatus", "process");
                wizard.setWizardCurrentStep(currentStep);
                wizard.selectStep(2);
                break;
            // Going back from step 2 marks fromStep as "3", so step 1 reuses the cached
            // configuration item list instead of recomputing it from the tree.
            case OP_DONOTHING_PREVIOUS2:
                getPageCache().put(FROM_STEP, "3");
                currentStep.put(CURRENT_STEP, 1);
                currentStep.put("currentStatus", "process");
                wizard.setWizardCurrentStep(currentStep);
                wizard.selectStep(1);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the confirmation callback ID back to its operation and re-invokes it with
     * operateConfirmed set, so beforeDoOperation lets it through and afterDoOperation moves the
     * wizard. Any answer other than Yes, or an unknown callback ID, leaves the wizard where it is.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (MessageBoxResult.Yes.equals(event.getResult())) {
            String operateKey;
            if (JUMP_PREVIOUS_PAGE_CONFIRM.equals(callBackId)) {
                operateKey = OP_DONOTHING_PREVIOUS;
            } else if (JUMP_NEXT_PAGE_CONFIRM.equals(callBackId)) {
                operateKey = OP_DONOTHING_NEXT;
            } else if (JUMP_PREVIOUS2_PAGE_CONFIRM.equals(callBackId)) {
                operateKey = OP_DONOTHING_PREVIOUS2;
            } else {
                return;
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue(OPERATE_CONFIRMED, "1");
            getView().invokeOperation(operateKey, option);
        }
    }

    /**
     * Fires when the embedded pack scheme page or data packet list is closed, and then closes this
     * form by running its close operation.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (CONTAIN_PAGE_CLOSED.equals(event.getActionId())) {
            getView().invokeOperation("close");
        }
    }

    /**
     * When opened with closePublishHomePage set to "1" and a parent view exists, closing this form
     * also closes the parent; sendFormAction is called so the close issued on the parent goes out
     * with this view's response.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IFormView parentView = this.getView().getParentView();
        String closePublishHomePage = (String) this.getView().getFormShowParameter()
                .getCustomParam("closePublishHomePage");
        if (null != parentView && "1".equals(closePublishHomePage)) {
            parentView.invokeOperation("close");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Any cached value other than empty, "0", "1" or "2" leaves the buttons as they were.
     */
    private void setFormBtnDisplay() {
        String currentStep = getPageCache().get(CURRENT_STEP);
        // 第0步和进入时，展示下载、下一步按钮
        if (StringUtils.isEmpty(currentStep) || "0".equals(currentStep)) {
            this.getView().setVisible(Boolean.TRUE, BTN_DOWNLOAD, BTN_NEXTSTEP);
            this.getView().setVisible(Boolean.FALSE, BTN_PREVIOUS, BTN_NEXT, BTN_PREVIOUS2, BTN_CLOSE);
        } else if ("1".equals(currentStep)) {
            this.getView().setVisible(Boolean.TRUE, BTN_PREVIOUS, BTN_NEXT);
            this.getView().setVisible(Boolean.FALSE, BTN_DOWNLOAD, BTN_NEXTSTEP, BTN_PREVIOUS2, BTN_CLOSE);
        } else if ("2".equals(currentStep)) {
            this.getView().setVisible(Boolean.TRUE, BTN_PREVIOUS2, BTN_CLOSE);
            this.getView().setVisible(Boolean.FALSE, BTN_PREVIOUS, BTN_NEXT, BTN_DOWNLOAD, BTN_NEXTSTEP);
        }
    }

    /**
     * Each call loads a new page into the content container for the cached step; the step 0 branch
     * also rewrites the cached tree page ID.
     */
    private void setContentDisplay() {
        String currentStep = this.getPageCache().get(CURRENT_STEP);
        // 第0步和进入时，展示逻辑实体F7树
        if (StringUtils.isEmpty(currentStep) || "0".equals(currentStep)) {
            openLogicEntityF7Tree();
        } else if ("1".equals(currentStep)) {
            openConfigurationPage();
        } else if ("2".equals(currentStep)) {
            openDataPacketList();
        }
    }

    /**
     * First pass cancels the operation and shows an OK/Cancel box whose callback ID names the
     * operation. Second pass, with the option flag "1", returns without cancelling, re-adding this
     * plugin as wizard listener first.
     */
    private void showConfirmTips(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateConfirmed = formOperate.getOption().getVariableValue(OPERATE_CONFIRMED, "");
        // 已点击确认，再次触发操作，不执行事件取消以及提示
        if ("1".equals(operateConfirmed)) {
            Wizard wizard = this.getControl(KEY_WIZARD);
            wizard.addWizardStepsListener(this);
            return;
        }

        // Cancelling here means afterDoOperation does not run for this pass; the step change
        // happens only after the user confirms.
        args.setCancel(true);
        String message;
        String callBackId;
        String operateKey = formOperate.getOperateKey();
        if (OP_DONOTHING_PREVIOUS.equals(operateKey)) {
            message = ResManager.loadKDString("若当前页面未点击“保存方案”，返回上一步将导致数据丢失，确认继续操作吗？",
                    "BizModelPublishProcessEditPlugin_1", "hdtc-hrbm-formplugin");
            callBackId = JUMP_PREVIOUS_PAGE_CONFIRM;
        } else if (OP_DONOTHING_PREVIOUS2.equals(operateKey)) {
            message = ResManager.loadKDString("确认返回上一步吗？", "BizModelPublishProcessEditPlugin_3", "hdtc-hrbm-formplugin");
            callBackId = JUMP_PREVIOUS2_PAGE_CONFIRM;
        } else {
            message =
                    ResManager.loadKDString("若当前页面未点击“保存方案”及“执行打包”，跳转下一步将导致数据不完整，确认继续操作吗？",
                            "BizModelPublishProcessEditPlugin_2", "hdtc-hrbm-formplugin");
            callBackId = JUMP_NEXT_PAGE_CONFIRM;
        }
        // 提示
        this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBackId, this));
    }

    /**
     * 保存并下载
     */
    private void saveAndDownload() {
        // Nothing is saved or downloaded when the parent's selected row key yields no record.
        DynamicObject bizModelPublish = getBizModelPublish();
        if (ObjectUtils.isEmpty(bizModelPublish)) {
            return;
        }
        // 保存
        saveBizModelPublish(bizModelPublish);
        // 下载
        downloadCICD(bizModelPublish);
    }

    /**
     * 保存业务模型发布实体
     */
    private void saveBizModelPublish(DynamicObject bizModelPublish) {
        // Falls back to reloading the record through the parent's selected row key when none is
        // passed. Then reconciles the logicentity collection with the tree selection: rows no
        // longer ticked are removed, ticked IDs not yet present are looked up and appended, and
        // the record is saved. Example: stored {A, B} and ticked {B, C} gives A removed, B kept, C
        // queried and added, leaving {B, C}.
        if (ObjectUtils.isEmpty(bizModelPublish)) {
            bizModelPublish = getBizModelPublish();
        }

        Object[] logicEntityIds = getF7ListSelectedPkIds();
        // 获取当前选中记录的Set，用于后续判断业务模型和逻辑实体存在对应关系的记录是否被取消勾选了
        Set<Object> selectedPkIdSet = ImmutableSet.copyOf(logicEntityIds);
        DynamicObjectCollection logicEntityColl = bizModelPublish.getDynamicObjectCollection("logicentity");
        Set<Object> existsPkIdSet = new HashSet<>(logicEntityColl.size());
        // Removal goes through the iterator so the collection can be changed while it is walked.
        for (Iterator<DynamicObject> iterator = logicEntityColl.iterator(); iterator.hasNext();) {
            DynamicObject logicEntity = iterator.next();
            Object pkId = logicEntity.get("fbasedataid.id");
            // 取消勾选，则在业务模型集合中移除
            if (!selectedPkIdSet.contains(pkId)) {
                iterator.remove();
            } else {
                existsPkIdSet.add(pkId);
            }
        }
        // 勾选的逻辑实体中，不存在于业务模型集合中的，加进去
        List<Object> newPkIdList = Arrays.stream(logicEntityIds).filter(id -> !existsPkIdSet.contains(id))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(newPkIdList)) {
            // Only IDs the query returns get a new row; an ID with no matching logic entity adds
            // nothing.
            DynamicObject[] logicEntityArray = logicEntityEntityService.query("id", newPkIdList.toArray());
            for (DynamicObject logicEntity : logicEntityArray) {
                DynamicObject item = new DynamicObject(logicEntityColl.getDynamicObjectType());
                item.set("fbasedataid", logicEntity);
                logicEntityColl.add(item);
            }
        }
        bizModelPublish.set("logicentity", logicEntityColl);
        bizModelPublishEntityService.save(bizModelPublish);
    }

    /**
     * 下载Cicd
     */
    private void downloadCICD(DynamicObject bizModelPublish) {
        // Resolves the model record IDs tied to this publish record's primary key and downloads
        // them through this view. On success, a "datanumber" entry in the page cache suppresses
        // the success notice and is removed so it does not affect the next download; a false
        // result shows a failure notice.
        List<Object> bizModelRecordIdList =
                bizModelRecordDomainService.getBizModelRecordIdsByIds(ImmutableList.of(bizModelPublish.getPkValue()));
        if (bizModelRecordDomainService.downloadRecordByIds(bizModelRecordIdList, this.getView())) {
            if (HRStringUtils.isEmpty(this.getView().getPageCache().get("datanumber"))) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("下载成功", "BizModelPublishListPlugin_0", "hdtc-hrbm-formplugin"));
            } else {
                this.getView().getPageCache().remove("datanumber");
            }
        } else {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("下载失败", "BizModelPublishListPlugin_1", "hdtc-hrbm-formplugin"));
        }
    }

    /**
     * Reads the key of the row selected in the parent view and loads that publish record with its
     * logicentity field; requires a parent view to be present.
     */
    private DynamicObject getBizModelPublish() {
        Object pkId = this.getView().getParentView().getFormShowParameter()
                .getCustomParam("currentSelectedRowKey");
        DynamicObject bizModelPublish =
                bizModelPublishEntityService.queryOne("logicentity",
                        pkId);
        return bizModelPublish;
    }

    /**
     * Finds the embedded logic entity tree by its cached page ID and returns the primary keys of
     * its selected rows.
     */
    private Object[] getF7ListSelectedPkIds() {
        IListView f7ListView = (IListView) this.getView().getView(getPageCache().get(F7_PAGE_ID));
        return f7ListView.getSelectedRows().getPrimaryKeyValues();
    }

    /**
     * With fromStep "1" the IDs are rebuilt: ticked logic entities, then their external case
     * management records, then the extcase IDs, then the config relation mappings for those cases,
     * and every configitem ID in each mapping's entryentity rows. The result is cached as JSON.
     * Any other fromStep reads that cached list back as Long values. Example: ticked entities
     * linked to one case whose mapping has three entry rows yield three IDs.
     */
    private List<Object> getConfigItemIds() {
        String fromStep = getPageCache().get(FROM_STEP);
        List<Object> configItemIdList;
        if ("1".equals(fromStep)) {
            // 从第1步跳转过来，重新获取
            // 根据逻辑业务实体获取外部案例管理
            Object[] logicEntityIds = getF7ListSelectedPkIds();
            DynamicObject[] extCaseManages =
                    extCaseManageDomainService.queryExtCaseManages("hrbm_logicentity", Arrays.asList(logicEntityIds));
            List<Object> extCaseIdList = Arrays.stream(extCaseManages).map(dy -> dy.get("extcase.id"))
                    .collect(Collectors.toList());
            // 根据外部案例查找外部案例与专项业务配置进行关联
            DynamicObject[] configRelMappings = configRelMappingEntityService.queryMappingsByExtCase(extCaseIdList);
            configItemIdList = new ArrayList<>(10);
            for (DynamicObject configRelMapping : configRelMappings) {
                configItemIdList.addAll(
                        configRelMapping.getDynamicObjectCollection("entryentity").stream()
                                .map(dy -> dy.get("configitem.id")).collect(Collectors.toList()));
            }
            // 缓存下来用于页面跳转回来
            getPageCache().put(RELATE_CONFIG_ITEM_ID_LIST, SerializationUtils.toJsonString(configItemIdList));
        } else {
            // 从其他步重新打开业务打包方案，获取缓存的配置项ID
            String configItemIdListStr = getPageCache().get(RELATE_CONFIG_ITEM_ID_LIST);
            configItemIdList = SerializationUtils.fromJsonStringToList(configItemIdListStr, Long.class);
        }
        return configItemIdList;
    }

    /**
     * Opens the logic entity tree as a lookup list inside the content container at full height,
     * with its button group hidden through a custom parameter. The page ID is cached before
     * showing so later saves and checks can find the view. When a publish record exists, its
     * stored logic entities are passed as preselected rows, so returning to step 0 shows the
     * earlier choice.
     */
    private void openLogicEntityF7Tree() {
        // 容器中打开逻辑业务实体F7
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hrbm_logicentitytreef7");
        showParameter.setBillFormId("hrbm_logicentity");
        showParameter.getOpenStyle().setTargetKey(KEY_CONTENT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setLookUp(true);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("100%");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // 隐藏掉F7树的功能按钮组
        showParameter.setCustomParam("hiddenButtonFlex", "1");
        String f7PageId = showParameter.getPageId();
        getPageCache().put(F7_PAGE_ID, f7PageId);

        // 首次打开或切换步骤后打开默认需回显之前选择的实体
        DynamicObject bizModelPublish = getBizModelPublish();
        if (!ObjectUtils.isEmpty(bizModelPublish)) {
            DynamicObjectCollection logicEntityColl = bizModelPublish.getDynamicObjectCollection("logicentity");
            List<Object> pkIds =
                    logicEntityColl.stream().map(dy -> dy.get("fbasedataid.id")).collect(Collectors.toList());
            showParameter.setSelectedRows(pkIds.toArray());
        }

        this.getView().showForm(showParameter);
    }

    /**
     * Opens the pack scheme form in the content container, passing the configuration item IDs as a
     * JSON string in the itemsInfo parameter and logging that string. Its close callback closes
     * this form, and its page ID is kept in the page cache.
     */
    private void openConfigurationPage() {
        // 容器中打开配置方案
        BaseShowParameter showParameter = new BaseShowParameter();
        List<Object> configItemIdList = getConfigItemIds();
        String canBatchPackItem = JSON.toJSONString(configItemIdList);
        LOG.info("BizModelPublishProcessEditPlugin.openConfigurationPage canBatchPackItem: {}", canBatchPackItem);
        showParameter.setCustomParam("itemsInfo", canBatchPackItem);
        showParameter.setFormId("ricc_packscheme");
        showParameter.getOpenStyle().setTargetKey(KEY_CONTENT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("100%");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setCloseCallBack(new CloseCallBack(this, CONTAIN_PAGE_CLOSED));
        // 缓存打包方案页面ID
        String packSchemePageId = showParameter.getPageId();
        getPageCache().put(PACK_SCHEME_PAGE_ID, packSchemePageId);

        this.getView().showForm(showParameter);
    }

    /**
     * Opens the generic list form for data packets in the content container at full height;
     * closing it closes this form through closedCallBack.
     */
    private void openDataPacketList() {
        // 容器中打开数据包列表
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("ricc_datapacket");
        showParameter.setFormId("bos_list");
        showParameter.getOpenStyle().setTargetKey(KEY_CONTENT);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("100%");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        showParameter.setCloseCallBack(new CloseCallBack(this, CONTAIN_PAGE_CLOSED));

        this.getView().showForm(showParameter);
    }
}
