/*
 * Edit form for the configuration that decides which extension properties apply to a salary and
 * welfare entity. When it opens for a new record and the passed entity already has a
 * configuration, the view switches to edit and loads that record, so each entity keeps a single
 * configuration. The property picker shows only the current developer's properties for that
 * entity. Every operation receives the right flag and the cached case key. Effective entry rows
 * cannot be deleted, and saving is allowed only for the listed entities and only after the user
 * confirms.
 */
package kd.hdtc.hrbm.formplugin.web.extcase.swc;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @description 薪酬福利扩展应用配置编辑表单
 */
public class SWCRelExtPropEditPlugin extends HDTCDataBaseEdit implements BeforeF7SelectListener, SWCBaseConstants, SWCRelExtPropRuleConstants {

    /**
     * Reads the existing configurations so init can find one for the same business entity.
     */
    private final IBaseEntityService iRelExtEntityService = CommonEntityServiceFactory.getEntityService("hrbm_swcrelextprop");
    private final IBaseEntityService iPropEntityService = CommonEntityServiceFactory.getEntityService("hrbm_prop");
    /**
     * 支持扩展属性应用配置的实体
     */
    private static List<String> entityNumbers = Arrays.asList("hsas_salaryfile", "hsas_depemp",
        "hsas_empjobrel", "hsas_employee", "hsas_managingscope", "hsas_perserlen", "hsas_personhr", "hsas_trialperiod");

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Initialising inside beginInit/endInit and then clearing the changed flag stops the
        // loaded or preset values from counting as user edits.
        this.getModel().beginInit();
        this.init();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
    }

    private void init() {
        // 先默认定义为扩展类
        getView().getPageCache().put("logicentity_extCaseKey", "1919692783963319296");
        DynamicObject dy = this.getModel().getDataEntity();
        //业务模型id
        Object logicEntityId = getView().getFormShowParameter().getCustomParams().get("bizmodel");
        //如果是修改，直接获取
        if (dy.getLong("id") != 0) {
            return;
        }
        QFilter bizModelFilter = new QFilter("logicentity", "=", logicEntityId);
        DynamicObject[] confArr = iRelExtEntityService.query("id", bizModelFilter.toArray());
        if (confArr == null || confArr.length == 0) {

            // No configuration exists yet, so the new record is tied to the passed business
            // entity.
            if (dy.getDynamicObject("logicentity") == null) {
                this.getModel().setValue("logicentity", logicEntityId);
            }
        } else {

            // The show parameter is switched to edit for the found id and cached, so later
            // requests on this page treat the form as editing that record; load then replaces the
            // blank data with it.
            BaseView view = (BaseView) getView();
            BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
            showParameter.setPkId(confArr[0].get("id"));
            showParameter.setStatus(OperationStatus.EDIT); //就把单据的状态设置成"修改"。
            showParameter.setBillStatus(BillOperationStatus.EDIT); // 注意这个也要重新设置一下，否则框架认为没有修改权限
            view.cacheFormShowParameter();
            view.load(confArr[0].get("id"));
        }
    }

    /**
     * 绑定控件监听
     *
     * @param e 事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit salaryCalcStyle = this.getControl("prop");
        // Registers this class as the F7 listener so beforeF7Select can narrow the "prop" picker.
        salaryCalcStyle.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg) {

        String fieldKey = arg.getProperty().getName();
        switch (fieldKey) {
            case "prop":
                // 仅当前开发商的属性
                String isvId = ISVServiceHelper.getISVInfo().getId();
                arg.getCustomQFilters().add(new QFilter("isv", "=", isvId));
                // 按业务实体过滤
                DynamicObject logicEntity = this.getModel().getDataEntity().getDynamicObject("logicentity");
                if (logicEntity != null) {
                    // With no entity set, only the developer filter applies.
                    arg.getCustomQFilters().add(new QFilter("logicentity", "=", logicEntity.get("id")));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 操作前
     *
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Every operation, not only save, receives the right flag and the cached case key.
        this.setOperateOption(formOperate.getOption());
        //如果是删除行操作
        if ("donothing_deleteentry".equals(formOperate.getOperateKey())) {
            EntryGrid g = this.getView().getControl("entryentity");
            int[] selectRows = g.getSelectRows();
            int[] waitDelRows = new int[selectRows.length];
            DynamicObjectCollection entrys = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            boolean isHasError = false;
            // Rows are deleted from the last selected index back to the first. With ascending
            // selections such as 1 and 3, removing 3 first leaves row 1 in place, whereas removing
            // 1 first would shift the old row 3 down to index 2.
            for (int index = selectRows.length - 1; index >= 0; index--) {
                // 如果是生效的数据，只警告 不处理
                if ("1".equals(entrys.get(selectRows[index]).getString("datastatus"))) {
                    isHasError = true;
                    continue;
                }
                this.getView().getModel().deleteEntryRow("entryentity", selectRows[index]);
            }
            if (isHasError) {
                this.getView().showErrorNotification(ResManager.loadKDString("已生效的数据不支持删除。", "SWCRelExtPropEditPlugin_0", "hdtc-hrbm-formplugin",
                    new Object[0]));
                // The warning and the cancel are issued only when an effective row was selected;
                // the other selected rows have already been removed by this point.
                args.setCancel(true);
            }
        } else if ("save".equals(formOperate.getOperateKey())) {
            // The entity number is read through the "logicentity" reference and checked against
            // the supported list.
            String entityNumber = this.getModel().getDataEntity().getString("logicentity.number");
            if (!entityNumbers.contains(entityNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString("实体【{0}】不支持扩展属性应用配置。", "SWCRelExtPropEditPlugin_1", "hdtc-hrbm-formplugin",
                    new Object[]{this.getModel().getDataEntity().getString("logicentity.name")}));
                args.setCancel(true);
            } else {
                IPageCache pageCache = this.getPageCache();
                String confirmed = pageCache.get("save_confirmed");
                // The first save only shows the prompt and is cancelled. Confirming sets the flag
                // and calls save again, which then passes this check.
                if (!"1".equals(confirmed)) {
                    // 未确认时先提示，确认后再保存
                    this.getView().showConfirm(ResManager.loadKDString("已生效的数据不支持修改和删除，是否继续保存？", "SWCRelExtPropEditPlugin_2",
                            "hdtc-hrbm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("save_confirmed_callback", this));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 确认回调
     *
     * @param messageBoxClosedEvent 点击参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("save_confirmed_callback".equals(callBackId)) {
            IPageCache pageCache = this.getPageCache();
            //点击确定保存；取消，不保存
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // The flag stays in the page cache, so later saves on the same page skip the
                // prompt.
                pageCache.put("save_confirmed", "1");
                this.getView().invokeOperation("save");
            } else {
                pageCache.remove("save_confirmed");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After any successful operation, the form is marked status "A" and switched to edit, so
        // the saved record stays editable without reopening it.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // 更新页面数据：修改状态
            this.getView().getModel().setValue("status", "A");
            BaseView view = (BaseView) this.getView();
            BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
            showParameter.setStatus(OperationStatus.EDIT); //就把单据的状态设置成"修改"。
            showParameter.setBillStatus(BillOperationStatus.EDIT); // 注意这个也要重新设置一下，否则框架认为没有修改权限
            view.cacheFormShowParameter();
            this.getView().updateView();
        }
    }

    /**
     * 页面缓存扩展实体key、是否有权限 在保存操作时方便传入
     * @param operateOption
     */
    private void setOperateOption(OperateOption operateOption) {
        // Called from beforeDoOperation, so the values are set on the option of the operation that
        // is about to run.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        operateOption.setVariableValue("logicentity_extCaseKey", getView().getPageCache().get("logicentity_extCaseKey"));
    }
}
