/*
 * Stand-in for the host platform's settings page of a condition rule (form bos_conditionvalidparam):
 * shows the rule passed as custom param "Parameter" (Expression, Message, TrueThrow, EntityKey)
 * and builds the ConditionValidation from the page; the expression is required.
 */
package kd.bos.metadata.entity.validation;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ConditionValidationParamPlugin extends AbstractValidationParamPlugin<ConditionValidation> {

    @Override
    public void afterCreateNewData(EventObject e) {
        Object param = getView().getFormShowParameter().getCustomParam("Parameter");
        if (param instanceof Map) {
            Map<?, ?> rule = (Map<?, ?>) param;
            getModel().setValue("expression", rule.get("Expression"));
            getModel().setValue("message", rule.get("Message"));
            getModel().setValue("truethrow", Boolean.TRUE.equals(rule.get("TrueThrow")));
            getModel().setValue("entitykey", rule.get("EntityKey"));
        }
    }

    @Override
    public boolean checkValidation(StringBuilder sb) {
        Object expression = getModel().getValue("expression");
        if (expression == null || expression.toString().trim().isEmpty()) {
            sb.append("请填写校验条件。");
            return false;
        }
        return true;
    }

    @Override
    public ConditionValidation getValidation() {
        ConditionValidation validation = new ConditionValidation();
        validation.setExpression((String) getModel().getValue("expression"));
        Object message = getModel().getValue("message");
        validation.setMessage(new LocaleString(message == null ? null : message.toString()));
        validation.setTrueThrow(Boolean.TRUE.equals(getModel().getValue("truethrow")));
        validation.setEntityKey((String) getModel().getValue("entitykey"));
        return validation;
    }
}
