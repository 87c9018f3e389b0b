/*
 * Host stand-in runtime: the runner. Plays the host and the user: reads one command per line
 * ('#' starts a comment) from a script file or standard input and prints after each what the
 * host did. Commands: data, open, list, set, click, op, select, f7, answer, view, close, print,
 * query, tick, lock, unlock, node, search, step, return, item, rowclick (see the README).
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Runner {
    private static Path base = Paths.get(".");
    /** The locks taken by `lock`, as another process holds them, for `unlock` to free. */
    private static final Map<String, DLock> LOCKS = new java.util.HashMap<>();

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        BufferedReader in;
        if (args.length > 0) {
            Path script = Paths.get(args[0]);
            base = script.toAbsolutePath().getParent();
            in = Files.newBufferedReader(script, StandardCharsets.UTF_8);
        } else {
            in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        }
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                String out = exec(line);
                if (!out.isEmpty()) {
                    System.out.println(out);
                }
            } catch (RuntimeException | java.io.IOException e) {
                System.out.println("  ! " + e);
            }
        }
    }

    /** Runs one command and returns what the host did, one line per event. */
    public static String exec(String line) throws java.io.IOException {
        List<String> words = split(line);
        String cmd = words.get(0);
        List<String> a = words.subList(1, words.size());
        FormView view = Host.current();
        List<String> extra = new ArrayList<>();
        if (view != null && java.util.Arrays.asList("set", "click", "item", "rowclick", "op", "f7", "answer",
                "node", "search", "step", "tab", "link", "close").contains(cmd)) {
            view.beginRequest();
        }
        switch (cmd) {
            case "data":
                Json.seedFile(base.resolve(a.get(0)).toString());
                extra.add("loaded " + a.get(0));
                break;
            case "child":
            case "open": {
                boolean hasPk = a.size() > 1 && !a.get(1).contains("=");
                boolean bill = Meta.form(a.get(0)) != null && "bill".equals(Meta.form(a.get(0)).getString("kind"));
                boolean baseData = Meta.form(a.get(0)) != null && "base".equals(Meta.form(a.get(0)).getString("kind"));
                FormShowParameter p = baseData ? new kd.bos.base.BaseShowParameter() : hasPk || bill ? new BillShowParameter() : new FormShowParameter();
                p.setFormId(a.get(0));
                if (hasPk) {
                    ((BillShowParameter) p).setPkId(value(a.get(1)));
                }
                params(p, a.subList(hasPk ? 2 : 1, a.size()));
                Host.open(p, "child".equals(cmd) ? view : null);
                break;
            }
            case "list": {
                ListShowParameter p = new ListShowParameter();
                p.setBillFormId(a.get(0));
                boolean hasForm = a.size() > 1 && !a.get(1).contains("=");
                if (hasForm) {
                    p.setFormId(a.get(1));
                }
                params(p, a.subList(hasForm ? 2 : 1, a.size()));
                Host.open(p);
                break;
            }
            case "set": {
                int row = a.size() > 2 ? Integer.parseInt(a.get(2)) : -1;
                if (row >= 0 && ownerEntry(view, a.get(0)) != null) {
                    // the user edits a cell of that row: it becomes the entry's current row
                    view.getModel().setEntryCurrentRowIndex(ownerEntry(view, a.get(0)), row);
                }
                Object v = value(a.get(1));
                Object prop = view.getModel().getProperty(a.get(0));
                // a text or combo field keeps the digits typed ("0" stays text)
                if ((v instanceof Number || v instanceof Boolean) && (prop instanceof kd.bos.entity.property.TextProp || prop instanceof kd.bos.entity.property.ComboProp)) {
                    v = a.get(1);
                }
                view.getModel().setValue(a.get(0), v, row);
                break;
            }
            case "click": {
                Control c = view.getControl(a.get(0));
                c.click();
                break;
            }
            case "item":
                ((kd.bos.form.control.Toolbar) view.getControl(a.get(0))).itemClick(a.get(1));
                break;
            case "filter":
                ((ListView) view).filter(new kd.bos.orm.query.QFilter(a.get(0), a.get(1), value(a.get(2))));
                break;
            case "cell":
                ((kd.bos.form.control.EntryGrid) view.getControl(a.get(0))).cellClick(a.get(1), Integer.parseInt(a.get(2)));
                break;
            case "rowclick":
                if (a.size() == 2) {
                    ((kd.bos.form.control.EntryGrid) view.getControl(a.get(0))).rowClick(Integer.parseInt(a.get(1)));
                    break;
                }
                ((kd.bos.form.control.EntryGrid) view.getControl(a.get(0))).selectRows(
                        a.subList(1, a.size()).stream().mapToInt(Integer::parseInt).toArray(), Integer.parseInt(a.get(a.size() - 1)));
                break;
            case "op":
                view.invokeOperation(a.get(0));
                break;
            case "tab":
                ((kd.bos.form.container.Tab) view.getControl(a.size() > 1 ? a.get(1) : "tabap")).activeTab(a.get(0));
                break;
            case "link":
                if (view instanceof ListView) {
                    ((ListView) view).hyperLinkClick(a.get(0), a.size() > 1 ? Integer.parseInt(a.get(1)) : 0);
                    break;
                }
                ((kd.bos.form.control.EntryGrid) view.getControl(a.size() > 2 ? a.get(2) : entryOf(view, a.get(0))))
                        .hyperLinkClick(a.get(0), a.size() > 1 ? Integer.parseInt(a.get(1)) : 0);
                break;
            case "select":
                ((ListView) view).select(a.stream().mapToInt(Integer::parseInt).toArray());
                extra.add("selected " + ((ListView) view).getSelectedRows().size() + " rows");
                break;
            case "f7":
                view.f7(a.get(0), a.size() > 1 ? Integer.parseInt(a.get(1)) : -1);
                break;
            case "answer":
                Host.answer(a.get(0));
                break;
            case "view":
                Host.setCurrent("parent".equals(a.get(0)) ? (FormView) view.getParentView() : Host.find(a.get(0)));
                break;
            case "close":
                view.close();
                break;
            case "return":
                // a picker without plug-ins here: the user's choice goes back to the opener
                view.returnDataToParent(a.get(0).startsWith("[") || a.get(0).startsWith("{") ? com.alibaba.fastjson.JSON.parse(a.get(0)) : a.get(0));
                view.close();
                break;
            case "tick":
                for (FormView v : Host.views()) {
                    for (String key : v.progressBars()) {
                        ((ProgressBar) v.getControl(key)).tick();
                    }
                }
                break;
            case "setting":
                Host.setSetting(a.get(0), a.get(1));
                extra.add("setting " + a.get(0) + " = " + a.get(1));
                break;
            case "node": {
                kd.bos.form.control.TreeView tree = view.getControl(a.size() > 1 ? a.get(1) : "treeview");
                tree.treeNodeClick(tree.parentOf(a.get(0)), a.get(0));
                break;
            }
            case "custom":
                ((kd.bos.ext.form.control.CustomControl) view.getControl(a.get(0))).fireEvent(a.get(1), a.size() > 2 ? a.get(2) : null);
                break;
            case "search":
                ((kd.bos.form.control.Search) view.getControl(a.get(0))).enter(a.size() > 1 ? a.get(1) : "");
                break;
            case "step":
                ((kd.bos.form.container.Wizard) view.getControl(a.size() > 1 ? a.get(1) : "wizardap")).selectStep(Integer.parseInt(a.get(0)));
                break;
            case "lock": {
                DLock held = DLock.create(a.get(0));
                held.lock();
                LOCKS.put(a.get(0), held);
                extra.add("locked " + a.get(0));
                break;
            }
            case "unlock": {
                DLock held = LOCKS.remove(a.get(0));
                if (held != null) {
                    held.unlock();
                }
                extra.add("unlocked " + a.get(0));
                break;
            }
            case "print":
                if (view instanceof ListView) {
                    ((ListView) view).refresh();
                } else {
                    for (Map.Entry<String, String> e : view.describe(a).entrySet()) {
                        extra.add("  " + e.getKey() + " = " + e.getValue());
                    }
                }
                break;
            case "query":
                for (DynamicObject row : Store.query(a.get(0), null, null)) {
                    extra.add("  " + Json.show(row));
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
        Host.settle();
        List<String> out = new ArrayList<>();
        for (String s : Host.drain()) {
            out.add("  " + s);
        }
        out.addAll(extra);
        FormView now = Host.current();
        if (now != view && now != null) {
            out.add("  (now on " + Host.name(now) + ", " + now.getPageId() + ")");
        }
        return String.join("\n", out);
    }

    /** The entry (grid) of the page that holds the field. */
    private static String entryOf(FormView view, String field) {
        String entry = ownerEntry(view, field);
        return entry == null ? "entryentity" : entry;
    }

    /** The entry of the page's own entity that holds the field, or null for a header field. */
    private static String ownerEntry(FormView view, String field) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : view.getModel().getDataEntityType().getProperties().values()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType item = ((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getItemType();
            if (item != null && item.getProperty(field) != null && !"mulbasedata".equals(((kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p).getKind())) {
                return p.getName();
            }
        }
        return null;
    }

    private static void params(FormShowParameter p, List<String> kvs) {
        for (String kv : kvs) {
            int eq = kv.indexOf('=');
            p.setCustomParam(kv.substring(0, eq), value(kv.substring(eq + 1)));
        }
    }

    /** A typed value: 'text' stays text, whole numbers become Long, true/false Boolean, "null" null, else the text. */
    static Object value(String s) {
        if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
            return s.substring(1, s.length() - 1);
        }
        if (s.startsWith("{")) {
            return com.alibaba.fastjson.JSON.parseObject(s);
        }
        if (s.startsWith("[")) {
            List<Object> list = new ArrayList<>();
            for (Object o : com.alibaba.fastjson.JSON.parseArray(s)) {
                list.add(o instanceof Integer ? Long.valueOf((Integer) o) : o);
            }
            return list;
        }
        if (s.matches("-?\\d{1,18}")) {
            return Long.parseLong(s);
        }
        if ("true".equals(s) || "false".equals(s)) {
            return Boolean.valueOf(s);
        }
        return "null".equals(s) ? null : s;
    }

    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        boolean token = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                token = true;
                if (sb.length() > 0 && (sb.charAt(0) == '{' || sb.charAt(0) == '[')) {
                    sb.append(ch); // JSON keeps its quotes
                }
            } else if (ch == ' ' && !quoted) {
                if (sb.length() > 0 || token) {
                    out.add(sb.toString());
                    sb.setLength(0);
                    token = false;
                }
            } else {
                sb.append(ch);
            }
        }
        if (sb.length() > 0 || token) {
            out.add(sb.toString());
        }
        return out;
    }
}
