/* Stand-in for the host platform's set of validation types. */
package kd.bos.metadata.entity.validation;

import java.util.List;

public class ValidationTypes {
    private final List<ValidationType> types;

    public ValidationTypes(List<ValidationType> types) {
        this.types = types;
    }

    public List<ValidationType> getTypes() {
        return types;
    }
}
