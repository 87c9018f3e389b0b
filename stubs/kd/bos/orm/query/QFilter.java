/*
 * Stand-in for the host platform's query filter: property, compare operator and value, with
 * nested and/or filters. The in-memory store evaluates it against rows: dotted paths through
 * references and collections, references compared by id, constant filters such as 1 = 1.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    /** A filter written as "property op ?", the ? taking the parameter. */
    public static QFilter of(String expression, Object... params) {
        String[] words = expression.trim().split("\\s+", 2);
        String rest = words[1].trim();
        String cp = rest.endsWith("?") ? rest.substring(0, rest.length() - 1).trim() : rest;
        return new QFilter(words[0], cp, params.length > 0 ? params[0] : null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> candidates = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            candidates.add(Long.parseLong(property));
        } else {
            collect(row, stripEntity(row, property), candidates);
        }
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        // Negative operators pass whenever no candidate matches, so a null column passes "!=",
        // "<>" and "not in" here, which SQL, where any comparison with NULL is unknown, never
        // does.
        boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
        for (Object c : candidates) {
            if (compare(c)) {
                return !negative;
            }
        }
        return negative;
    }

    private static String stripEntity(DynamicObject row, String path) {
        String name = row.getDynamicObjectType().getName();
        if (name != null && path.startsWith(name + ".") && !row.containsProperty(name)) {
            return path.substring(name.length() + 1);
        }
        return path;
    }

    private static void collect(Object node, String path, List<Object> out) {
        if (node instanceof Collection) {
            for (Object o : (Collection<?>) node) {
                collect(o, path, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            return;
        }
        DynamicObject obj = (DynamicObject) node;
        if (obj.values().containsKey(path)) {
            out.add(obj.get(path));
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(obj.get(path));
            return;
        }
        collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    /** True when the candidate satisfies the positive form of the operator. */
    private boolean compare(Object c) {
        c = plain(c);
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return eq(c, value);
            case ">":
                return cmp(c, value) > 0;
            case ">=":
                return cmp(c, value) >= 0;
            case "<":
                return cmp(c, value) < 0;
            case "<=":
                return cmp(c, value) <= 0;
            case "in":
            case "not in":
                for (Object v : values(value)) {
                    if (eq(c, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
            case "ilike":
            case "not ilike":
            case "ftlike":
                return c != null && value != null && like(c.toString(), value.toString(), cp.contains("ilike"));
            // Unlike SQL IS NULL, an empty string also counts as null here, and "is not null"
            // rejects it.
            case "is null":
                return c == null || "".equals(c);
            case "is not null":
                return c != null && !"".equals(c);
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private static boolean like(String text, String pattern, boolean ignoreCase) {
        String p = ignoreCase ? pattern.toLowerCase() : pattern;
        String regex = "\\Q" + p.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
        // A pattern with no % or _ matches anywhere in the text here, unlike SQL LIKE, where such
        // a pattern matches only text equal to it.
        if (!pattern.contains("%") && !pattern.contains("_")) {
            regex = ".*" + regex + ".*";
        }
        return (ignoreCase ? text.toLowerCase() : text).matches(regex);
    }

    private static Collection<?> values(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) v);
            return list;
        }
        if (v != null && v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
                list.add(java.lang.reflect.Array.get(v, i));
            }
            return list;
        }
        return Collections.singletonList(v);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        // Null equals null, an empty string or zero here, unlike SQL, where "=" with a NULL side
        // is never true.
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b) || isZero(a) && b == null || isZero(b) && a == null;
        }
        if (isNumeric(a) && isNumeric(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isZero(Object v) {
        return v instanceof Number && ((Number) v).longValue() == 0;
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static boolean isNumeric(Object v) {
        return v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int cmp(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        // Null orders below every value here, so "<" and "<=" match null columns, which SQL
        // comparisons with NULL never do.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isNumeric(a) && isNumeric(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("p", property);
        o.put("c", cp);
        o.put("v", value instanceof Object[] ? values(value) : value);
        JSONArray arr = new JSONArray();
        for (Object[] n : nests) {
            JSONObject j = new JSONObject();
            j.put("op", n[0]);
            j.put("f", ((QFilter) n[1]).toJson());
            arr.add(j);
        }
        o.put("n", arr);
        return o;
    }

    public static QFilter fromSerializedString(String str) {
        return fromJson(JSON.parseObject(str));
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter f = new QFilter(o.getString("p"), o.getString("c"), o.get("v"));
        JSONArray arr = o.getJSONArray("n");
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                JSONObject n = arr.getJSONObject(i);
                f.nests.add(new Object[]{n.getString("op"), fromJson(n.getJSONObject("f"))});
            }
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? values(value) : value));
        for (Object[] n : nests) {
            sb.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        }
        return sb.toString();
    }

    /** Orders rows by "path [asc|desc], ..." as the store's queries do. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        List<String[]> keys = new ArrayList<>();
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            keys.add(new String[]{words[0], words.length > 1 ? words[1].toLowerCase() : "asc"});
        }
        rows.sort((x, y) -> {
            for (String[] k : keys) {
                int c = cmp(x.get(k[0]), y.get(k[0]));
                if (c != 0) {
                    return "desc".equals(k[1]) ? -c : c;
                }
            }
            return 0;
        });
    }
}
