/*
 * Runs the rule editor dialog. When new data is created, it parses the Rule parameter, opens the
 * matching validation type's settings form inside FValidPanel with the MetaContext and rule, and
 * caches that child page id. On OK, it finds the settings page's AbstractValidationParamPlugin,
 * which checks the input and builds the Validation. It then stamps id, rule type, description and
 * level, returns the Validation to the parent and closes. Without a settings page, an empty
 * CustValidation is returned instead.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.validation.AbstractValidationParamPlugin;
import kd.bos.metadata.entity.validation.CustValidation;
import kd.bos.metadata.entity.validation.Validation;
import kd.bos.metadata.entity.validation.ValidationType;
import kd.bos.metadata.entity.validation.ValidationTypeLoader;
import kd.bos.metadata.entity.validation.ValidationTypes;
import kd.hdtc.hrdbs.formplugin.web.AbstractHDTCFormPlugin;

/**
 * @description: 校验规则编辑的表单插件
 */
public class ValidRuleEditPlugin extends AbstractHDTCFormPlugin implements ClickListener {
    private static final String KEY_OK = "btnok";
    private static final String F_TYPE = "FType";
    private static final String F_DESC = "FDesc";
    private static final String META_CONTEXT = "MetaContext";
    private static final String VALID_TYPE_PAGE_ID = "ValidType_PageId";
    private static final String F_VALID_PANEL = "FValidPanel";
    private static final String PARAMETER = "Parameter";
    private static final String PAGE_ID = "pageId";

    @Override
    public void initialize() {
        super.initialize();
        // Makes the OK button reach click, which routes it to returnData.
        this.addClickListeners("btnok");
    }

    public void afterCreateNewData(EventObject event) {
        Object ruleObj = this.getView().getFormShowParameter().getCustomParam("Rule");
        if (ruleObj != null) {
            // Parses the Rule parameter from its string form into a map; a null map skips all
            // setup.
            Map<String, Object> rule = (Map)SerializationUtils.fromJsonString(ruleObj.toString(), Map.class);
            if (rule != null) {
                IDataModel model = this.getModel();
                String ruleType = (String)rule.get("RuleType");
                // The settings form is opened before the model values are set, and it receives the
                // whole rule map as its Parameter.
                this.showValidateOption(ruleType, rule);
                model.setValue("FType", ruleType);
                model.setValue("FDesc", rule.get("Description"));
                // New rules always start at level '0'.
                model.setValue("FValidLevel", '0');
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case "btnok":
                this.returnData();
                break;
            default:
                break;
        }
    }

    private void returnData() {
        Validation validation = null;
        IDataModel model = this.getModel();
        String validType = (String)model.getValue("FType");
        // The settings page id that showValidateOption cached; without it there is no settings
        // view to read.
        String pageId = this.getPageCache().get("ValidType_PageId");
        IFormView optFormView = null;
        if (pageId != null) {
            optFormView = this.getView().getView(pageId);
        }

        AbstractValidationParamPlugin<?> validateOptPlug = this.getValidateOptPlug(optFormView);
        if (validateOptPlug != null) {
            StringBuilder sBuilder = new StringBuilder();
            // checkValidation writes its message into sBuilder; on failure the tip is shown and
            // the dialog stays open.
            if (!validateOptPlug.checkValidation(sBuilder)) {
                this.getView().showTipNotification(sBuilder.toString());
                return;
            }

            validation = validateOptPlug.getValidation();
        } else {
            validation = new CustValidation();
        }

        if (validation != null) {
            Object ruleObj = this.getView().getFormShowParameter().getCustomParam("Rule");
            if (ruleObj != null) {
                Map<String, Object> rule = (Map)SerializationUtils.fromJsonString(ruleObj.toString(), Map.class);
                if (rule != null) {
                    validation.setId((String) rule.get("Id"));
                }
            }

            // A UUID is generated only when neither the Rule nor the settings plugin supplied an
            // id.
            if (StringUtils.isBlank(validation.getId())) {
                validation.setId(Uuid16.create().toString());
            }

            validation.setRuleType(validType);
            validation.setDescription(new LocaleString(Lang.get().toString(), (String) model.getValue("FDesc")));
            validation.setLevelId((String) model.getValue("FValidLevel"));
            // The parent's close callback receives this object as its return data.
            this.getView().returnDataToParent(validation);
            this.getView().close();
        }

    }

    private void showValidateOption(Object ruleType, Object parameter) {
        String formId = null;
        // An unknown rule type leaves formId null, so no settings form opens.
        ValidationType validationType = this.getValidationType(ruleType.toString());
        if (validationType != null) {
            formId = validationType.getSettingFormId();
        }

        // 关闭之前打开的校验设置页面
        String pageId = this.getPageCache().get("ValidType_PageId");
        if (pageId != null) {
            Map<String, Object> arg = new HashMap(2);
            arg.put("pageId", pageId);
            ((IClientViewProxy)this.getView().getService(IClientViewProxy.class)).addAction("closeWindow", arg);
            this.getPageCache().remove("ValidType_PageId");
        }

        if (formId != null) {
            List<Map<String, Object>> formContext = (List)this.getView().getFormShowParameter().getCustomParams().get("MetaContext");
            FormShowParameter paraSettings = new FormShowParameter();
            paraSettings.getOpenStyle().setShowType(ShowType.InContainer);
            paraSettings.getOpenStyle().setTargetKey("FValidPanel");
            paraSettings.setFormId(formId);
            paraSettings.setCustomParam("MetaContext", formContext);
            paraSettings.setCustomParam("Parameter", parameter);
            this.getView().showForm(paraSettings);
            // The id is cached after showForm so that returnData can find this view again.
            this.getPageCache().put("ValidType_PageId", paraSettings.getPageId());
        }

    }

    /**
     * Returns the first AbstractValidationParamPlugin attached to the view, or null when the view,
     * the proxy or such a plugin is missing.
     */
    private AbstractValidationParamPlugin<?> getValidateOptPlug(IFormView view) {
        if (view == null) {
            return null;
        } else {
            FormViewPluginProxy proxy = (FormViewPluginProxy)view.getService(FormViewPluginProxy.class);
            if (proxy != null) {
                for(IFormPlugin plugin : proxy.getPlugIns()) {
                    if (plugin instanceof AbstractValidationParamPlugin) {
                        return (AbstractValidationParamPlugin)plugin;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Compares ids case-insensitively, scanning all loaded validation types, and returns null if
     * none matches.
     */
    private ValidationType getValidationType(String ruleTypeId) {
        ValidationTypes types = ValidationTypeLoader.load();
        for (ValidationType type : types.getTypes()) {
            if (StringUtils.equalsIgnoreCase(ruleTypeId, type.getId())) {
                return type;
            }
        }

        return null;
    }
}
