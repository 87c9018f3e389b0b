/* Replacement for a sibling product's POJO: a field's place in the list (column, filters). */
package kd.hdtc.hrdbs.common.pojo.metadata;

public class FieldListParam {
    private boolean visible;
    private boolean normalQueryFilter;
    private boolean schemeFilter;
    private String fieldListNumber;
    private String fieldListName;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isNormalQueryFilter() {
        return normalQueryFilter;
    }

    public void setNormalQueryFilter(boolean normalQueryFilter) {
        this.normalQueryFilter = normalQueryFilter;
    }

    public boolean isSchemeFilter() {
        return schemeFilter;
    }

    public void setSchemeFilter(boolean schemeFilter) {
        this.schemeFilter = schemeFilter;
    }

    public String getFieldListNumber() {
        return fieldListNumber;
    }

    public void setFieldListNumber(String fieldListNumber) {
        this.fieldListNumber = fieldListNumber;
    }

    public String getFieldListName() {
        return fieldListName;
    }

    public void setFieldListName(String fieldListName) {
        this.fieldListName = fieldListName;
    }
}
