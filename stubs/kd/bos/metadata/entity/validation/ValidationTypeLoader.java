/*
 * Stand-in for the host platform's loader of validation types. The host here knows one type,
 * the form condition rule ("FormValidate"), edited in form bos_conditionvalidparam
 * (ConditionValidationParamPlugin).
 */
package kd.bos.metadata.entity.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationTypeLoader {
    public static ValidationTypes load() {
        List<ValidationType> types = new ArrayList<>();
        types.add(new ValidationType("FormValidate", "bos_conditionvalidparam"));
        return new ValidationTypes(types);
    }
}
