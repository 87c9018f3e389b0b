/* Stand-in for the host platform's field design element: the control that edits one field. */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
    private Field field;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    private kd.bos.dataentity.entity.LocaleString width;
    private boolean fireUpdEvt;

    public void setWidth(kd.bos.dataentity.entity.LocaleString width) {
        this.width = width;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    /** The runtime editor of the field: a FieldEdit keyed like this element. */
    @Override
    public kd.bos.form.control.Control buildRuntimeControl() {
        kd.bos.form.field.FieldEdit edit = new kd.bos.form.field.FieldEdit();
        edit.setKey(getKey());
        return edit;
    }

    /**
     * In this stub, only an integer field's data scope is added to the meta, and the width and
     * fire-update values set above are never written out.
     */
    @Override
    public kd.bos.metadata.form.ControlMeta createControl() {
        kd.bos.metadata.form.ControlMeta control = super.createControl();
        if (field instanceof IntegerField && ((IntegerField) field).getDataScope() != null) {
            control.put("dataScope", ((IntegerField) field).getDataScope());
        }
        return control;
    }
}
