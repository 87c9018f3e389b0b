/* Stand-in for the host platform's control design element of a form's metadata; T is the runtime control type. */
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
    private String customeStyles;

    /** The control's custom styles: Base64 of a JSON object whose "content" is the CSS. */
    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    /** The runtime control of this element, keyed like it. */
    public kd.bos.form.control.Control buildRuntimeControl() {
        kd.bos.form.control.Control control = new kd.bos.form.control.Control();
        control.setKey(getKey());
        return control;
    }

    /** The control's client meta: its id, key and caption (and custom styles when set). */
    public ControlMeta createControl() {
        ControlMeta control = new ControlMeta();
        if (customeStyles != null) {
            control.put("customeStyles", customeStyles);
        }
        control.put("id", getId());
        control.put("key", getKey());
        control.put("name", getName() == null ? null : getName().getLocaleValue());
        return control;
    }
}
