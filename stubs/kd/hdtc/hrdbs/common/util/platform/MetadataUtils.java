/* Replacement for a sibling product's metadata utilities: entity types from the host's registry. */
package kd.hdtc.hrdbs.common.util.platform;

import host.Meta;
import kd.bos.entity.MainEntityType;

public class MetadataUtils {
    /** The entity type of that number (a query entity's is a QueryEntityType); throws when unknown. */
    public static MainEntityType getMainEntityType(String entityNumber) {
        if (Meta.form(entityNumber) == null) {
            throw new IllegalArgumentException("entity " + entityNumber + " has no metadata");
        }
        return Meta.entityType(entityNumber);
    }

    /** The designer metadata of that form or entity number, or null when it has none. */
    public static kd.bos.metadata.form.FormMetadata getFormMetadataByNumber(String number) {
        com.alibaba.fastjson.JSONObject json = Meta.form(number);
        if (json == null) {
            return null;
        }
        kd.bos.metadata.form.FormMetadata meta = new kd.bos.metadata.form.FormMetadata(json.getString("id") == null ? number : json.getString("id"), json.getJSONArray("items"));
        meta.setModelType(json.getString("modelType"));
        meta.setBizappId(json.getString("app"));
        meta.setIsv(json.getString("isv"));
        return meta;
    }

    /** Whether the entity keeps history versions (its metadata's "history" flag). */
    public static Boolean hisEntity(String entityNumber) {
        com.alibaba.fastjson.JSONObject json = Meta.form(entityNumber);
        return json != null && Boolean.TRUE.equals(json.getBoolean("history"));
    }

    /**
     * The designer items of a form's entity, typed by kind, with what the metadata file gives them:
     * "maxLength" of text fields, "items" ({value: caption}) of combo fields and the entity of
     * base-data fields.
     */
    public static java.util.List<kd.bos.metadata.entity.EntityItem<?>> getAllEntityItems(String formNumber) {
        com.alibaba.fastjson.JSONObject json = Meta.form(formNumber);
        com.alibaba.fastjson.JSONObject fields = json == null ? null : json.getJSONObject("fields");
        java.util.List<kd.bos.metadata.entity.EntityItem<?>> items = new kd.bos.metadata.entity.EntityMetadata(fields).getItems();
        for (kd.bos.metadata.entity.EntityItem<?> item : items) {
            Object def = findField(fields, item.getKey());
            com.alibaba.fastjson.JSONObject obj = def instanceof com.alibaba.fastjson.JSONObject ? (com.alibaba.fastjson.JSONObject) def : new com.alibaba.fastjson.JSONObject();
            String kind = def instanceof com.alibaba.fastjson.JSONObject ? obj.getString("type") : String.valueOf(def);
            String ref = obj.getString("entity") != null ? obj.getString("entity") : kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : null;
            if (item instanceof kd.bos.metadata.entity.commonfield.TextField) {
                ((kd.bos.metadata.entity.commonfield.TextField) item).setMaxLength(obj.getIntValue("maxLength"));
            } else if (item instanceof kd.bos.metadata.entity.commonfield.ComboField && obj.getJSONObject("items") != null) {
                java.util.List<kd.bos.metadata.entity.commonfield.ComboItem> comboItems = new java.util.ArrayList<>();
                for (String value : obj.getJSONObject("items").keySet()) {
                    comboItems.add(new kd.bos.metadata.entity.commonfield.ComboItem(comboItems.size(), new kd.bos.dataentity.entity.LocaleString(obj.getJSONObject("items").getString(value)), value, null, true));
                }
                ((kd.bos.metadata.entity.commonfield.ComboField) item).setItems(comboItems);
            } else if (item instanceof kd.bos.metadata.entity.businessfield.BasedataField) {
                ((kd.bos.metadata.entity.businessfield.BasedataField) item).setBaseEntityId(ref);
            } else if (item instanceof kd.bos.metadata.entity.businessfield.MulBasedataField) {
                ((kd.bos.metadata.entity.businessfield.MulBasedataField) item).setBaseEntityId(ref);
            }
        }
        return items;
    }

    private static Object findField(com.alibaba.fastjson.JSONObject fields, String key) {
        if (fields == null) {
            return null;
        }
        if (fields.containsKey(key)) {
            return fields.get(key);
        }
        for (Object def : fields.values()) {
            if (def instanceof com.alibaba.fastjson.JSONObject) {
                Object found = findField(((com.alibaba.fastjson.JSONObject) def).getJSONObject("fields"), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
