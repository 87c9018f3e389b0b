/*
 * Runs a four-step wizard inside a host form and loads each step's page into the conentpanel
 * container: step 0 edits the scene info bill, step 1 the blood relation form, step 2 the
 * validator list and step 3 the check page list. The current step index is kept in the page cache
 * under wizardap. The logical entity id, entity number and scene info id are kept in fields that
 * initialize rebuilds from show parameters and the page cache. Button clicks go through nextStep
 * and lastStep, which move one step, while clicks on the wizard bar go through update, which jumps
 * directly; all of them end in setWizardStep and toggle the laststep, nextstep and savenextstep
 * buttons.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.DFSceneInfoEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * 数据闭环信息编辑
 *
 */
public class DFSceneInfoMgEditPlugin extends AbstractHDTCFormPlugin implements WizardStepsListener {

    private static final Log LOG = LogFactory.getLog(DFSceneInfoMgEditPlugin.class);

    /**
     * Used only by isNotEmptyEntity to check whether scene info exists for the logical entity
     * number.
     */
    private final DFSceneInfoEntityService dFsceneInfoEntityService =
        ServiceFactory.getService(DFSceneInfoEntityService.class);
    /**
     * 逻辑表id
     */
    private Long logicEntityId;
    /**
     * 逻辑表编码
     */
    private String logicEntityNumber;
    /**
     * 数据闭环信息id
     */
    private Long dFSceneInfoId = 0L;

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // All three buttons route to click, which dispatches by control key; the wizard bar routes
        // to update.
        Button lastStep = this.getView().getControl("laststep");
        lastStep.addClickListener(this);
        Button nextStep = this.getView().getControl("nextstep");
        nextStep.addClickListener(this);
        Button saveNextStep = this.getView().getControl("savenextstep");
        saveNextStep.addClickListener(this);
        Wizard wizard = this.getControl("wizardap");
        wizard.addWizardStepsListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // nextstep and savenextstep share one handler; savenextstep is the visible one on step 0,
        // nextstep on steps 1 and 2.
        if (StringUtils.equals(source.getKey(), "nextstep")
            || StringUtils.equals(source.getKey(), "savenextstep")) {
            nextStep();
        } else if (StringUtils.equals(source.getKey(), "laststep")) {
            lastStep();
        }
    }

    /**
     * Moves one step back from the step stored under wizardap, so the case value is the step being
     * left and each branch shows the page of step - 1; from step 2, for example, it shows the
     * blood relation form and stores 1. Step 0 hits the default branch and does nothing.
     */
    private void lastStep() {
        // 上一步
        Integer step = Integer.valueOf(getPageCache().get("wizardap"));
        // 1:showDfSceneInfo
        // 2:showBloodBill
        // 3:showValidator
        switch (step) {
            case 1:
                // showDfSceneInfo already writes 0 to wizardap and hides laststep and nextstep;
                // setWizardStep below also moves the wizard bar to step 0.
                showDfSceneInfo();
                // 首步骤隐藏上步按钮，下步按钮为保存并下一步
                this.getView().setVisible(false, "laststep");
                // 首步骤显示保存并下一步
                this.getView().setVisible(true, "savenextstep");
                setWizardStep(step - 1);
                break;
            case 2:
                showBloodBill();
                setWizardStep(step - 1);
                break;
            case 3:
                // Going back from step 3 must show nextstep again, because it was hidden when the
                // check page list was reached.
                showValidator();
                // 显示下一步骤
                this.getView().setVisible(true, "nextstep");
                setWizardStep(step - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Moves one step forward from the stored step, where the case value is the step being left.
     * Step 0 advances only when saving the child page succeeds, so a failed save leaves the wizard
     * on the scene info page. Step 3 has no branch, which makes it the last step.
     */
    private void nextStep() {
        Integer step = Integer.valueOf(getPageCache().get("wizardap"));
        // 0:showBloodBill
        // 1:showValidator
        // 2:showCheckEntry
        switch (step) {
            case 0:
                // Saves the scene info bill shown in the container before the blood relation step
                // can open.
                OperationResult operationResult = doChildOp();
                if (operationResult.isSuccess()) {
                    // 保存成功后切换到血缘维护
                    showBloodBill();
                    // 显示上一步骤
                    this.getView().setVisible(true, "laststep");
                    // 隐藏保存并下一步
                    this.getView().setVisible(false, "savenextstep");
                    // 显示下一步骤
                    this.getView().setVisible(true, "nextstep");
                    setWizardStep(step + 1);
                } else {
                    // Only the first error or validation message is shown; a failed result with no
                    // messages leaves the page unchanged without any notice.
                    if (operationResult.getAllErrorOrValidateInfo().size() > 0) {
                        this.getView().showErrorNotification(operationResult.getAllErrorOrValidateInfo().get(0).getMessage());
                    }
                }
                break;
            case 1:
                showValidator();
                setWizardStep(step + 1);
                break;
            case 2:
                showCheckEntry();
                // 末步骤隐藏下步按钮
                this.getView().setVisible(false, "nextstep");
                // 末步骤隐藏保存并下一步
                this.getView().setVisible(false, "savenextstep");
                setWizardStep(step + 1);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the wizard bar, marking the step as in process, and also stores the index as text
     * under wizardap, where nextStep and lastStep read the current step on the next click.
     * Updating only one of the two would make the buttons and the bar disagree.
     */
    private void setWizardStep(Integer step) {
        Wizard wizard = this.getControl("wizardap");
        Map<String, Object> currentStep = new HashMap<>(16);
        currentStep.put("currentStep", step);
        currentStep.put("currentStatus", "process");
        this.getPageCache().put("wizardap",step.toString());
        wizard.setWizardCurrentStep(currentStep);
    }


    private void showValidator() {
        showList("hrbm_dfvalidator");
    }

    private void showCheckEntry() {
        showList("hrbm_dfcheckpage");
    }

    /**
     * Opens a list in conentpanel limited to rows whose dfsceneinfo.id equals the current scene
     * info id, and also passes that id to the list as the dfsceneinfoid custom parameter.
     */
    private void showList(String formId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        // 设置列表打开方式
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("conentpanel");
        listShowParameter.setCustomParam("dfsceneinfoid", String.valueOf(dFSceneInfoId));
        listShowParameter.getListFilterParameter().getQFilters()
            .add(new QFilter("dfsceneinfo.id", "=", dFSceneInfoId));
        this.getView().showForm(listShowParameter);

    }

    /**
     * Passes the logical entity id and number and the scene info id as custom parameters, so the
     * blood relation form works on the same entity and scene. The scene id is the cached one, which
     * the scene bill's save has just written.
     */
    private void showBloodBill() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("conentpanel");
        formShowParameter.setFormId("hrbm_dfbloodrelationmg");
        formShowParameter.setCustomParam("logicentityid", String.valueOf(logicEntityId));
        formShowParameter.setCustomParam("logicentitynumber", logicEntityNumber);
        formShowParameter.setCustomParam("dfsceneinfoid", getPageCache().get("dfsceneinfoid"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Looks up the child view by the page id stored under childpageid in the page cache and runs
     * its save operation; the result is returned unchanged so nextStep can decide whether to
     * advance.
     */
    private OperationResult doChildOp() {
        String pageId = this.getPageCache().get("childpageid");
        IFormView childView = SessionManager.getCurrent().getView(pageId);
        return childView.invokeOperation("save");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Each data binding restarts the wizard at the scene info page with step 0 stored.
        showDfSceneInfo();
    }

    /**
     * Custom parameters from the opening form are read first and the page cache entries written by
     * showDfSceneInfo second, so cached values win once they exist.
     */
    @Override
    public void initialize() {
        super.initialize();
        logicEntityId = Long.valueOf((String)this.getView().getFormShowParameter().getCustomParam("logicentityid"));
        if (StringUtils.isNotEmpty((String)this.getView().getFormShowParameter().getCustomParam("logicentitynumber"))) {
            logicEntityNumber = (String)this.getView().getFormShowParameter().getCustomParam("logicentitynumber");
        }
        if(StringUtils.isNotEmpty(this.getView().getPageCache().get("logicentitynumber"))){
            logicEntityNumber = this.getView().getPageCache().get("logicentitynumber");
        }
        if (StringUtils.isNotEmpty((String)this.getView().getFormShowParameter().getCustomParam("dfsceneinfoid"))) {
            dFSceneInfoId =
                Long.valueOf((String)this.getView().getFormShowParameter().getCustomParam("dfsceneinfoid"));
        }
        if(StringUtils.isNotEmpty(this.getView().getPageCache().get("dfsceneinfoid"))){
            dFSceneInfoId = Long.valueOf(this.getView().getPageCache().get("dfsceneinfoid"));
        }
    }

    /**
     * Opens the scene info bill in edit status inside conentpanel. A nonzero id becomes the
     * primary key so the existing record loads, while zero passes no primary key. The id and
     * entity number are cached for initialize to restore, and the step is reset to 0 with laststep
     * and nextstep hidden.
     */
    private void showDfSceneInfo() {
        BillShowParameter billShowParameter = new BillShowParameter();
        if (dFSceneInfoId != 0L) {
            billShowParameter.setPkId(dFSceneInfoId);
        }
        getPageCache().put("dfsceneinfoid", String.valueOf(dFSceneInfoId));
        getPageCache().put("logicentitynumber", String.valueOf(logicEntityNumber));
        billShowParameter.setFormId("hrbm_dfsceneinfo");
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("conentpanel");
        billShowParameter.setBillStatus(BillOperationStatus.EDIT);
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.setCustomParam("logicentityid", String.valueOf(logicEntityId));
        billShowParameter.setCustomParam("logicentitynumber", logicEntityNumber);
        this.getView().showForm(billShowParameter);
        getPageCache().put("wizardap","0");
        this.getView().setVisible(false, "laststep");
        this.getView().setVisible(false, "nextstep");
    }

    /**
     * The event value is the target step rather than the step being left, so each branch shows the
     * page for index itself. Steps 1 to 3 are refused with a notification until isNotEmptyEntity
     * reports existing scene info, and in that case neither the page nor the stored step changes.
     */
    @Override
    public void update(StepEvent stepEvent) {
        // 获取当前微步骤栏步骤值
        int index = (int)stepEvent.getValue();
        // Step 0 is always reachable because it is where the basic information is entered.
        if (index == 0) {
            // 完成基本信息配置
        } else {
            if (!isNotEmptyEntity()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先完成信息基本配置。",
                    "DataUpgradeTipsPlugin_0", "hdtc-hrbm-formplugin", new Object[0]));
                return;
            }
        }
        switch (index) {
            case 0:
                showDfSceneInfo();
                // 首步骤隐藏上步按钮，下步按钮为保存并下一步
                this.getView().setVisible(Boolean.FALSE, "laststep");
                // 首步骤显示保存并下一步
                this.getView().setVisible(Boolean.TRUE, "savenextstep");
                this.getView().setVisible(Boolean.FALSE, "nextstep");
                setWizardStep(index);
                break;
            case 1:
                showBloodBill();
                setWizardStep(index);
                // 显示上一步骤
                this.getView().setVisible(Boolean.TRUE, "laststep");
                // 隐藏保存并下一步
                this.getView().setVisible(Boolean.FALSE, "savenextstep");
                // 显示下一步骤
                this.getView().setVisible(Boolean.TRUE, "nextstep");
                break;
            case 2:
                showValidator();
                setWizardStep(index);
                // 显示上一步骤
                this.getView().setVisible(Boolean.TRUE, "laststep");
                // 隐藏保存并下一步
                this.getView().setVisible(Boolean.FALSE, "savenextstep");
                // 显示下一步骤
                this.getView().setVisible(Boolean.TRUE, "nextstep");
                break;
            case 3:
                showCheckEntry();
                // 显示上一步骤
                this.getView().setVisible(Boolean.TRUE, "laststep");
                // 末步骤隐藏下步按钮
                this.getView().setVisible(Boolean.FALSE, "nextstep");
                // 末步骤隐藏保存并下一步
                this.getView().setVisible(Boolean.FALSE, "savenextstep");
                setWizardStep(index);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false without calling the service when no entity number is known; otherwise returns
     * whether scene info exists for that number.
     */
    private Boolean isNotEmptyEntity() {
        Boolean isEntity = false;
        if (logicEntityNumber != null) {
            isEntity = dFsceneInfoEntityService.isExistsByEntityNumber(logicEntityNumber);
        }
        return isEntity;
    }
}
