/*
 * Stand-in for the host platform's custom control: data sent to its client component, and the
 * component's events (a user's action on it) that reach the plug-ins' customEvent.
 */
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;

public class CustomControl extends Control {
    private Object data;

    public void setData(Object data) {
        this.data = data;
        host.Host.log(view, "custom control " + key + " data " + JSON.toJSONString(data));
    }

    public Object getData() {
        return data;
    }

    /** The client component raises an event, as a user's action on it does. */
    public void fireEvent(String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(this, key, eventName, eventArgs);
        ((kd.bos.mvc.form.FormView) view).fireCustomEvent(e);
    }
}
