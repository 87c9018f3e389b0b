/* Stand-in for the host platform's show-form helper: the list (picker) parameter of an entity. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityNumber);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /**
     * This stub ignores f7Style and isShowApproved, unlike the platform's overload, which uses
     * them.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isShowApproved) {
        return createShowListForm(formId, isMultiSelect);
    }
}
