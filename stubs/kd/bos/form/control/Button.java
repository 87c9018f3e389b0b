/* Stand-in for the host platform's button. */
package kd.bos.form.control;

public class Button extends Control implements kd.bos.form.TipsSupport {
    /** A click fires the click listeners, then the operation the metadata binds to the button ("operationKey"). */
    @Override
    public void click() {
        super.click();
        com.alibaba.fastjson.JSONObject meta = view instanceof kd.bos.mvc.form.FormView ? host.Meta.form(((kd.bos.mvc.form.FormView) view).getFormId()) : null;
        Object def = meta == null || meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").get(key);
        if (def instanceof com.alibaba.fastjson.JSONObject && ((com.alibaba.fastjson.JSONObject) def).getString("operationKey") != null) {
            view.invokeOperation(((com.alibaba.fastjson.JSONObject) def).getString("operationKey"));
        }
    }
}
