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

    private boolean fireEvtUp;
    private kd.bos.dataentity.entity.LocaleString caption;

    public void setFireEvtUp(boolean fireEvtUp) {
        this.fireEvtUp = fireEvtUp;
    }

    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption;
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        this.caption = caption;
        host.Host.log(view, "caption of " + key + ": " + (caption == null ? null : caption.getLocaleValue()));
    }
}
