/* Stand-in for the host platform's base plug-in of a validation type's settings page. */
package kd.bos.metadata.entity.validation;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractValidationParamPlugin<T extends Validation> extends AbstractFormPlugin {

    /** False, with the reason in sb, when the settings do not make a valid rule. */
    public abstract boolean checkValidation(StringBuilder sb);

    public abstract T getValidation();
}
