/*
 * Host stand-in runtime: the metadata registry. Reads metadata/<formId>.json from the class path
 * (kind, entity, caption, plug-ins, fields, controls, operations) and keeps metadata that a run
 * registers. Builds the entity types; an entity with no metadata gets a type whose properties
 * appear as they are set.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;

public final class Meta {
    private static final Map<String, JSONObject> FORMS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Set<DynamicObjectType> DYNAMIC = Collections.newSetFromMap(new WeakHashMap<>());

    private Meta() {
    }

    /** The metadata of a form (or entity) id, or null when there is none. */
    public static synchronized JSONObject form(String formId) {
        if (formId == null) {
            return null;
        }
        if (!FORMS.containsKey(formId)) {
            JSONObject json = null;
            try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + formId + ".json")) {
                if (in != null) {
                    json = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            FORMS.put(formId, json);
        }
        return FORMS.get(formId);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The number of the metadata whose "id" is that id (loaded, registered or on the class path), or null. */
    public static synchronized String numberOfId(String id) {
        try {
            java.net.URL dir = Meta.class.getResource("/metadata");
            if (dir != null && "file".equals(dir.getProtocol())) {
                for (java.io.File f : new java.io.File(dir.toURI()).listFiles()) {
                    form(f.getName().replaceAll("\\.json$", ""));
                }
            }
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, JSONObject> e : FORMS.entrySet()) {
            if (e.getValue() != null && id != null && id.equals(e.getValue().getString("id"))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The list columns and filters that list metadata ("items" and "extItems") gives, as text. */
    public static String listSettings(JSONObject json) {
        java.util.List<String> columns = new java.util.ArrayList<>();
        java.util.List<String> common = new java.util.ArrayList<>();
        java.util.List<String> scheme = new java.util.ArrayList<>();
        for (String key : new String[]{"items", "extItems"}) {
            for (int i = 0; json.getJSONArray(key) != null && i < json.getJSONArray(key).size(); i++) {
                JSONObject item = json.getJSONArray(key).getJSONObject(i);
                String type = item.getString("type");
                if ("ListColumnAp".equals(type)) {
                    columns.add(item.getString("listFieldId"));
                } else if ("CommonFilterColumnAp".equals(type)) {
                    common.add(item.getString("fieldName"));
                } else if ("FilterColumnAp".equals(type)) {
                    scheme.add(item.getString("fieldName"));
                }
            }
        }
        return columns.isEmpty() && common.isEmpty() && scheme.isEmpty() ? ""
                : "columns " + columns + ", common filters " + common + ", scheme filters " + scheme;
    }

    /** Registers (or replaces) metadata at run time. */
    public static synchronized void register(String formId, JSONObject json) {
        FORMS.put(formId, json);
        TYPES.remove(json.getString("entity") == null ? formId : json.getString("entity"));
    }

    /** The entity number behind a form id. */
    public static String entityOf(String formId) {
        JSONObject json = form(formId);
        return json != null && json.getString("entity") != null ? json.getString("entity") : formId;
    }

    public static synchronized MainEntityType entityType(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            JSONObject json = form(entity);
            type = json != null && "query".equals(json.getString("kind")) ? queryType(entity, json) : new MainEntityType(entity);
            if (json != null && json.getString("caption") != null) {
                type.setDisplayName(new kd.bos.dataentity.entity.LocaleString(json.getString("caption")));
            }
            if (json != null) {
                type.setAppId(json.getString("app"));
            }
            if (json == null || json.getJSONObject("fields") == null) {
                DYNAMIC.add(type);
            } else {
                addFields(type, json.getJSONObject("fields"));
            }
            if (type.getProperty("id") == null) {
                type.registerProperty(newProperty("id", "long"));
            }
            TYPES.put(entity, type);
        }
        return type;
    }

    /** A query entity: {"kind": "query", "mainEntity": "<number>", "joins": ["<number>", ...]}. */
    private static MainEntityType queryType(String entity, JSONObject json) {
        kd.bos.entity.QueryEntityType type = new kd.bos.entity.QueryEntityType(entity);
        type.setEntityName(json.getString("mainEntity"));
        if (json.getJSONArray("joins") != null) {
            for (String join : json.getJSONArray("joins").toJavaList(String.class)) {
                type.getJoinEntitys().add(new kd.bos.entity.list.JoinEntity(join, entityType(join).getDisplayName().getLocaleValue()));
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        for (String name : fields.keySet()) {
            Object def = fields.get(name);
            String kind;
            String ref = null;
            JSONObject sub = null;
            if (def instanceof JSONObject) {
                kind = ((JSONObject) def).getString("type");
                ref = ((JSONObject) def).getString("entity");
                sub = ((JSONObject) def).getJSONObject("fields");
            } else {
                kind = String.valueOf(def);
                int colon = kind.indexOf(':');
                if (colon > 0) {
                    ref = kind.substring(colon + 1);
                    kind = kind.substring(0, colon);
                }
            }
            DynamicProperty p = newProperty(name, kind);
            p.setRefEntity(ref);
            if (def instanceof JSONObject) {
                describe(p, (JSONObject) def);
            }
            if (def instanceof JSONObject && ((JSONObject) def).getString("name") != null) {
                p.setDisplayName(new kd.bos.dataentity.entity.LocaleString(((JSONObject) def).getString("name")));
            }
            if ("entry".equals(kind) || "subentry".equals(kind)) {
                DynamicObjectType item = new DynamicObjectType(name);
                item.registerProperty(new DynamicProperty("id", "long"));
                item.registerProperty(new DynamicProperty("seq", "integer"));
                if (sub != null) {
                    addFields(item, sub);
                }
                p.setItemType(item);
            } else if ("mulbasedata".equals(kind)) {
                DynamicObjectType item = new DynamicObjectType(name);
                item.registerProperty(new DynamicProperty("id", "long"));
                DynamicProperty fb = new BasedataProp("fbasedataid", "basedata");
                fb.setRefEntity(ref);
                item.registerProperty(fb);
                item.registerProperty(new DynamicProperty("fbasedataid_id", "long"));
                p.setItemType(item);
            }
            type.registerProperty(p);
        }
    }

    /** A field's "dbIgnore" and a combo's "items" ({value: caption}). */
    private static void describe(DynamicProperty p, JSONObject def) {
        p.setDbIgnore(def.getBooleanValue("dbIgnore"));
        if (p instanceof ComboProp && def.getJSONObject("items") != null) {
            java.util.List<kd.bos.entity.ValueMapItem> items = new java.util.ArrayList<>();
            for (String value : def.getJSONObject("items").keySet()) {
                items.add(new kd.bos.entity.ValueMapItem(value, new kd.bos.dataentity.entity.LocaleString(def.getJSONObject("items").getString(value))));
            }
            ((ComboProp) p).setComboItems(items);
        }
    }

    private static DynamicProperty newProperty(String name, String kind) {
        switch (kind) {
            case "text":
            case "muliLang":
                return new TextProp(name, kind);
            case "basedata":
                return new BasedataProp(name, kind);
            case "combo":
                return new ComboProp(name, kind);
            case "boolean":
                return new BooleanProp(name, kind);
            case "long":
                return new kd.bos.entity.property.BigIntProp(name, kind);
            case "date":
            case "datetime":
                return new kd.bos.entity.property.DateTimeProp(name, kind);
            default:
                return new DynamicProperty(name, kind);
        }
    }

    public static boolean isDynamic(DynamicObjectType type) {
        return DYNAMIC.contains(type) || type.getName() == null;
    }

    public static void addDynamicProperty(DynamicObjectType type, String name, Object value) {
        if (name.contains(".")) {
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicProperty p = new DynamicProperty(name, "entry");
            p.setItemType(((DynamicObjectCollection) value).getDynamicObjectType());
            type.registerProperty(p);
        } else {
            type.registerProperty(new DynamicProperty(name, value instanceof DynamicObject ? "object" : "value"));
        }
    }

    /** The row type of a collection that the type does not declare. */
    public static DynamicObjectType entryType(DynamicObjectType type, String name) {
        DynamicObjectType item = new DynamicObjectType(name);
        DYNAMIC.add(item);
        if (isDynamic(type)) {
            DynamicProperty p = new DynamicProperty(name, "entry");
            p.setItemType(item);
            type.registerProperty(p);
        }
        return item;
    }

    public static void clear() {
        TYPES.clear();
        FORMS.clear();
    }
}
