/*
 * Host stand-in runtime: the session of the host. Opens views with their parent links, records
 * everything shown to the user, holds the pending confirm box, the client callbacks and the
 * background tasks that run after the current user action, and the F7 pickers' target fields.
 */
package host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Host {
    private static final List<String> LOG = new ArrayList<>();
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static final Deque<Runnable> LATER = new ArrayDeque<>();
    private static final Map<String, Object[]> PICKERS = new HashMap<>();
    private static final AtomicInteger PAGES = new AtomicInteger();
    private static final Map<String, String> SETTINGS = new HashMap<>();
    private static Object[] confirm;
    private static FormView current;

    private Host() {
    }

    /** Forgets the session, the store, the metadata registered at run time and the locks. */
    public static synchronized void reset() {
        LOG.clear();
        VIEWS.clear();
        LATER.clear();
        PICKERS.clear();
        PAGES.set(0);
        SETTINGS.clear();
        confirm = null;
        current = null;
        Store.clear();
        Meta.clear();
        DLock.clear();
        kd.hr.hbp.common.cache.HRAppCache.clear();
    }

    /** A setting of the run (the current developer, a permission answer, ...), or the default. */
    public static synchronized String setting(String key, String def) {
        return SETTINGS.getOrDefault(key, def);
    }

    public static synchronized void setSetting(String key, String value) {
        SETTINGS.put(key, value);
    }

    public static String newPageId() {
        return "page" + PAGES.incrementAndGet();
    }

    public static synchronized void log(IFormView view, String text) {
        String form = view == null ? "host" : name((FormView) view);
        LOG.add("[" + form + "] " + text);
    }

    /** What the host did since the last call. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LOG);
        LOG.clear();
        return out;
    }

    public static FormView open(FormShowParameter param) {
        return open(param, null);
    }

    public static FormView open(FormShowParameter param, FormView parent) {
        FormView opened = VIEWS.get(param.getPageId());
        if (opened != null && !opened.isClosed()) {
            // a page id that is open already: the host brings that page to the front
            log(opened, "activated");
            current = opened;
            return opened;
        }
        if (parent != null && param.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            // the page shown before in the same container gives way
            for (FormView v : new ArrayList<>(VIEWS.values())) {
                FormShowParameter vp = v.getFormShowParameter();
                if (v.getParentView() == parent && vp.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer
                        && java.util.Objects.equals(vp.getOpenStyle().getTargetKey(), param.getOpenStyle().getTargetKey())) {
                    VIEWS.remove(v.getPageId());
                }
            }
        }
        // custom params travel to the client as JSON: a plain map comes back as a JSON object
        for (Map.Entry<String, Object> e : param.getCustomParams().entrySet()) {
            if (e.getValue() != null && e.getValue().getClass() == java.util.HashMap.class) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) e.getValue();
                e.setValue(new com.alibaba.fastjson.JSONObject(map));
            }
        }
        FormView view = param instanceof ListShowParameter ? new ListView((ListShowParameter) param, parent)
                : param instanceof kd.bos.base.BaseShowParameter ? new kd.bos.mvc.base.BaseView(param, parent) : new FormView(param, parent);
        VIEWS.put(param.getPageId(), view);
        log(view, "open " + (param.getCaption() == null ? "" : "\"" + param.getCaption() + "\" ")
                + param.getOpenStyle().getShowType() + (parent == null ? "" : " from " + name(parent))
                + (param.getCustomParams().isEmpty() ? "" : " params " + param.getCustomParams()));
        FormView before = current;
        current = view;
        if (!view.start()) {
            VIEWS.remove(param.getPageId());
            current = before == null || before.isClosed() ? parent : before;
        }
        return view;
    }

    public static FormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    /** The form id of a view, or "<billFormId> list" for a list. */
    public static String name(FormView v) {
        return v instanceof ListView ? ((ListView) v).getBillFormId() + " list" : v.getFormId();
    }

    /** A view by page id, or the latest open view of a form (or "<billFormId> list"). */
    public static FormView find(String key) {
        FormView found = VIEWS.get(key);
        for (FormView v : VIEWS.values()) {
            if (name(v).equals(key)) {
                found = v;
            }
        }
        return found;
    }

    public static FormView current() {
        return current;
    }

    public static void setCurrent(FormView view) {
        current = view;
    }

    public static List<FormView> views() {
        return new ArrayList<>(VIEWS.values());
    }

    public static void closed(FormView view) {
        log(view, "closed");
        VIEWS.remove(view.getPageId());
        if (current == view) {
            current = view.getParentView() == null ? null : (FormView) view.getParentView();
            while (current != null && current.isClosed()) {
                current = (FormView) current.getParentView();
            }
        }
    }

    /** A closed child's data goes back to its opener; an F7 picker's selection fills its field. */
    public static void returned(FormView child, FormView parent, Object data) {
        Object[] target = PICKERS.remove(child.getPageId());
        if (target != null && data instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) data).isEmpty()) {
            parent.getModel().setValue((String) target[0], ((ListSelectedRowCollection) data).get(0).getPrimaryKeyValue(), (Integer) target[1]);
        }
        if (data != null && target == null) {
            log(parent, "returned data " + data);
        }
    }

    public static void pickFor(String pageId, String field, int row) {
        PICKERS.put(pageId, new Object[]{field, row});
    }

    public static void confirm(FormView view, String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirm = new Object[]{view, listener};
        log(view, "confirm (" + options + "): " + message);
    }

    /** The user's answer to the open confirm box; OK arrives as Yes. */
    public static void answer(String answer) {
        Object[] c = confirm;
        if (c == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        confirm = null;
        MessageBoxResult result = "OK".equalsIgnoreCase(answer) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(answer);
        FormView view = (FormView) c[0];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) c[1];
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, listener == null ? null : listener.getCallBackId(), result);
        for (IFormPlugin p : new ArrayList<>(view.getPlugins())) {
            if (listener == null || listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(e);
            }
        }
    }

    public static void clientCallBack(FormView view, String name) {
        LATER.add(() -> {
            ClientCallBackEvent e = new ClientCallBackEvent(view, name);
            new ArrayList<>(view.getPlugins()).forEach(p -> p.clientCallBack(e));
        });
    }

    public static void later(Runnable job) {
        LATER.add(job);
    }

    /** Runs what waits for the current user action to end: client callbacks, background tasks. */
    public static void settle() {
        while (!LATER.isEmpty()) {
            LATER.poll().run();
        }
    }
}
