/* Stand-in for the host platform's condition rule: throws its message when the expression holds (or fails). */
package kd.bos.metadata.entity.validation;

import kd.bos.dataentity.entity.LocaleString;

public class ConditionValidation extends Validation {
    private String expression;
    private LocaleString message;
    private boolean trueThrow;
    private String entityKey;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public LocaleString getMessage() {
        return message;
    }

    public void setMessage(LocaleString message) {
        this.message = message;
    }

    public boolean isTrueThrow() {
        return trueThrow;
    }

    public void setTrueThrow(boolean trueThrow) {
        this.trueThrow = trueThrow;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
