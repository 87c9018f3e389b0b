/* How a clicked scene card jumps: the form it opens, and what follows when that form closes. */
package kd.hdtc.hrbm.formplugin.web.card;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

public interface IBizModelCardJumpStrategy {
    /** The form the card opens; its close callback goes to the plug-in under getReturnActionId. */
    FormShowParameter handleJumpFormShowParameter(IFormPlugin plugin);

    String getReturnActionId();

    /** Continues after the card's form closed with that data. */
    void handleCloseCallBack(IFormView view, Map<String, Object> returnData);
}
