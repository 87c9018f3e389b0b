/* Stand-in for the host platform's filter column design element of a list form. */
package kd.bos.metadata.filter;

import kd.bos.metadata.form.ControlAp;

public class FilterColumnAp extends ControlAp {
    private final String fieldName;

    public FilterColumnAp(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
