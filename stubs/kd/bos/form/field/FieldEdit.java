/* Stand-in for the host platform's field editor control. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setEnable(String key, boolean enable, int row) {
        view.setEnable(enable, row, this.key);
    }
}
