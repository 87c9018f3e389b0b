/*
 * Manages the validation-rule entry grid of a data-fix scene form. On initialize it reads the
 * scene id and the logic entity number from the grandparent view's page cache. After binding, it
 * writes the scene id into the model and shows each row's stored rule JSON as expression text.
 * Clicking a row's expression opens the rule editor for the focused row, passing the entity's
 * designer metadata as context, and the close callback writes the returned rule JSON and
 * expression back to that row. Clearing the expression text also clears the stored rule.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * @description: 数据修复场景的校验规则编辑插件
 */
public class DfValidatorEditPlugin extends AbstractHDTCFormPlugin {
    /**
     * Stays null when the grandparent cache has no scene id; afterBindData treats 0 the same as
     * null.
     */
    protected Long dfSceneInfoId;
    /**
     * Used in ruleCondition to find the form metadata whose field items the editor is given.
     */
    private String logicEntityNumber;
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("validatorruleview");
    }

    @Override
    public void initialize() {
        // 从上上级页面缓存获取参数
        if (getView() != null && getView().getParentView() != null
                && getView().getParentView().getParentView() != null && getView().getParentView().getParentView().getPageCache().get("dfsceneinfoid") != null) {
            // Long.valueOf throws NumberFormatException if the cached value is not a number.
            dfSceneInfoId  = Long.valueOf(getView().getParentView().getParentView().getPageCache().get("dfsceneinfoid"));
        }
        if (getView() != null && getView().getParentView() != null
                && getView().getParentView().getParentView() != null && getView().getParentView().getParentView().getPageCache().get("logicentitynumber") != null) {
            logicEntityNumber  = getView().getParentView().getParentView().getPageCache().get("logicentitynumber");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (dfSceneInfoId != null && dfSceneInfoId != 0) {
        this.getModel().setValue("dfsceneinfo", dfSceneInfoId);
        }
        // 读取已有条件
        DynamicObject dynamicObject = this.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("validatorentryentity");
        // Tracks the row index next to the for-each loop because setValue needs it. It counts
        // every row, including rows without a rule, so the indices stay aligned with the grid.
        int i = 0;
        for (DynamicObject dy : dynamicObjectCollection) {
            if (StringUtils.isNotEmpty(dy.getString("validatorrule"))) {
                // The rule is stored as JSON, so it is parsed back into a ConditionValidation to
                // read its expression.
                ConditionValidation validatorRule = (ConditionValidation)JsonUtils.castType(dy.getString("validatorrule"), ConditionValidation.class);
                // 显示已有规则的表达式
                this.getModel().setValue("validatorruleview", validatorRule.getExpression(), i);
            }
            i++;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change in the set is examined, and its row index picks the row whose rule
        // is cleared.
        ChangeData changeData = e.getChangeSet()[0];
        boolean isBlank;
        // 表达式被清空时同步清空校验规则
        if (StringUtils.equals(propertyName, "validatorruleview")) {
            String value = changeData.getNewValue().toString();
            isBlank = StringUtils.isEmpty(value);
            // An empty expression clears the hidden rule JSON so the row does not keep a rule it
            // no longer shows.
            if (isBlank) {
                this.getModel().setValue("validatorrule", "", e.getChangeSet()[0].getRowIndex());
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (key.equals("validatorruleview")) {
            this.ruleCondition();
        }
    }

    private void ruleCondition() {
        AbstractGrid entryGrid = this.getView().getControl("validatorentryentity");
        // The focused row is the one being edited; its index travels to closedCallBack through the
        // callback action id.
        int entrySelRow = entryGrid.getEntryState().getFocusRow();
        String id = MetadataDao.getIdByNumber(this.logicEntityNumber, MetaCategory.Form);
        // Designer metadata is loaded in the current request language; its entitymeta Items become
        // the editor's MetaContext.
        Map<String, Object> designerMetadata = MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());
        Map<String, Object> entityMeta = (Map)designerMetadata.get("entitymeta");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hrbm_validruleedit");
        // This map becomes the editor's Rule parameter, which ValidRuleEditPlugin reads as
        // RuleType, Description and Id.
        Map<String, Object> rule = new HashMap();
        List<Object> context = new ArrayList(2);
        rule.put("RuleType", "FormValidate");
        rule.put("_Type_", "ConditionValidation");
        rule.put("Description", (new LocaleString(ResManager.loadKDString("合法性校验", "DfValidatorEditPlugin_0", "hdtc-hrbm-formplugin", new Object[0]))).getLocaleValue());
        // 已有规则时带入其提示信息等配置
        if (StringUtils.isNotEmpty(this.getModel().getValue("validatorrule", entrySelRow).toString())) {
            ConditionValidation validatorRule = (ConditionValidation)JsonUtils.castType(this.getModel().getValue("validatorrule", entrySelRow).toString(), ConditionValidation.class);
            rule.put("Message", validatorRule.getMessage().getLocaleValue());
            rule.put("TrueThrow", validatorRule.isTrueThrow());
            rule.put("EntityKey", validatorRule.getEntityKey());
        }
        // 存储已经写入的条件
        rule.put("Expression", this.getModel().getValue("validatorruleview", entrySelRow));
        // A new Id is generated every time the editor opens, even when the row already has a rule.
        rule.put("Id", ID.genStringId());
        formShowParameter.setCustomParam("Rule", rule);
        context.add(entityMeta.get("Items"));
        formShowParameter.setCustomParam("MetaContext", context);
        // 回调标识中携带当前行号
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "validruleedit&" + entrySelRow));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Null return data means the editor closed without returning a rule, and nothing is
        // written.
        ConditionValidation validation = (ConditionValidation)event.getReturnData();
        // 将返回的校验规则及表达式回写到对应行
        if (event.getActionId().startsWith("validruleedit") && validation != null) {
            // Takes the text after the ampersand, so "validruleedit&3" gives row 3.
            int rowKey = Integer.parseInt(event.getActionId().split("&")[1]);
            // The rule is written before the expression. Setting the expression triggers
            // propertyChanged, which clears the rule again if the expression is empty.
            this.getModel().setValue("validatorrule", JsonUtils.toStr(validation), rowKey);
            this.getModel().setValue("validatorruleview", validation.getExpression(), rowKey);
        }
    }
}
