/* Host stand-in runtime: seed rows from JSON into the store, and rows shown as text. */
package host;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class Json {
    private Json() {
    }

    /** Loads {"entity": [rows]} from a file into the store. */
    public static void seedFile(String path) throws java.io.IOException {
        seed(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static void seed(String json) {
        JSONObject all = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : all.keySet()) {
            if ("metadata".equals(entity)) {
                // {"metadata": {"<id>": {...}}}: entity, query entity or list-form metadata of the run
                for (String id : all.getJSONObject(entity).keySet()) {
                    Meta.register(id, all.getJSONObject(entity).getJSONObject(id));
                }
                continue;
            }
            JSONArray rows = all.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                Store.save(toObject(rows.getJSONObject(i), Meta.entityType(entity)));
            }
        }
    }

    public static DynamicObject toObject(JSONObject json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (v instanceof JSONArray) {
                DynamicObjectCollection coll = p != null && p.getItemType() != null
                        ? new DynamicObjectCollection(p.getItemType(), obj)
                        : new DynamicObjectCollection(Meta.entryType(type, e.getKey()), obj);
                for (Object item : (JSONArray) v) {
                    if (item instanceof JSONObject) {
                        coll.add(toObject((JSONObject) item, coll.getDynamicObjectType()));
                    } else {
                        DynamicObject row = coll.addNew();
                        row.set("fbasedataid", item);
                        row.set("fbasedataid_id", item);
                    }
                }
                v = coll;
            } else if (v instanceof JSONObject) {
                JSONObject o = (JSONObject) v;
                if (p != null && p.isBasedata()) {
                    v = new Ref(p.getRefEntity(), o.get("id"));
                } else {
                    v = toObject(o, Meta.entryType(new DynamicObjectType("x"), e.getKey()));
                }
            } else {
                v = value(p, v);
            }
            obj.set(e.getKey(), v);
        }
        return obj;
    }

    static Object value(DynamicProperty p, Object v) {
        String kind = p == null ? "" : p.getKind();
        if (v instanceof Integer && !"integer".equals(kind)) {
            return ((Integer) v).longValue();
        }
        if (v instanceof BigDecimal && !"decimal".equals(kind)) {
            return ((BigDecimal) v).doubleValue();
        }
        if (v instanceof String && ("date".equals(kind) || "datetime".equals(kind))) {
            try {
                String s = (String) v;
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        return v;
    }

    /** A row as short text: references show their id and number or name. */
    public static String show(Object v) {
        if (v instanceof DynamicObject) {
            StringBuilder sb = new StringBuilder("{");
            for (String k : ((DynamicObject) v).values().keySet()) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                Object x = ((DynamicObject) v).get(k);
                sb.append(k).append('=').append(x instanceof DynamicObject && !(((DynamicObject) v).values().get(k) instanceof DynamicObject && isRow(x)) ? ref((DynamicObject) x) : show(x));
            }
            return sb.append('}').toString();
        }
        if (v instanceof DynamicObjectCollection) {
            StringBuilder sb = new StringBuilder("[");
            for (DynamicObject row : (DynamicObjectCollection) v) {
                sb.append(sb.length() > 1 ? ", " : "").append(row.values().containsKey("fbasedataid") ? ref(row.getDynamicObject("fbasedataid")) : show(row));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return String.valueOf(v);
    }

    private static boolean isRow(Object x) {
        return ((DynamicObject) x).getDynamicObjectType().getName() == null;
    }

    private static String ref(DynamicObject o) {
        if (o == null) {
            return "null";
        }
        Object label = o.values().containsKey("number") ? o.get("number") : o.get("name");
        return "#" + o.getPkValue() + (label == null ? "" : "(" + show(label) + ")");
    }
}
