/* Stand-in for the host platform's list show parameter: the bill form listed and its filters. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private Object[] selectedRows;
    private final java.util.List<String> custPlugins = new java.util.ArrayList<>();

    public ListShowParameter() {
        setFormId("bos_list");
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter parameter) {
        this.listFilterParameter = parameter;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** A list plug-in class that the list runs after the bill's own list plug-ins. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public java.util.List<String> getCustPlugins() {
        return custPlugins;
    }
}
