/* Stand-in for the host platform's session: the open views by page id and a session-wide map. */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;

import host.Host;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, String> values = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }

    /** The show parameter of an open page, or null once the page is gone. */
    public FormShowParameter getFormShowParameter(String pageId) {
        FormView view = Host.view(pageId);
        return view == null ? null : view.getFormShowParameter();
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
