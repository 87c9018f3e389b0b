/*
 * Stand-in for the host platform's metadata access: reads the registry (host.Meta), where a form's
 * id is its number. A list form reads {"kind": "list", "entity": "<query entity>", "items": [...]}.
 */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import host.Meta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    /** The id of the metadata with that number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Meta.form(number) == null ? null : number;
    }

    public static String getNumberById(String id) {
        return Meta.form(id) == null ? null : id;
    }

    /** The form metadata, or for MetaCategory.Entity the entity metadata (its fields). */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        JSONObject json = Meta.form(id);
        if (json != null && category == MetaCategory.Entity) {
            return new EntityMetadata(json.getJSONObject("fields"));
        }
        return json == null ? null : new FormMetadata(Meta.entityOf(id), json.getJSONArray("items"));
    }

    /** The designer metadata of a form: {"entitymeta": {"Items": [{Id, Key, Name, _Type_}, ...]}}. */
    public static java.util.Map<String, Object> loadDesignerMetadata(String id, String lang) {
        JSONObject json = Meta.form(id);
        java.util.List<java.util.Map<String, Object>> items = new java.util.ArrayList<>();
        if (json != null) {
            for (kd.bos.metadata.entity.EntityItem<?> item : new EntityMetadata(json.getJSONObject("fields")).getItems()) {
                java.util.Map<String, Object> m = new java.util.LinkedHashMap<>();
                m.put("Id", item.getId());
                m.put("Key", item.getKey());
                m.put("Name", item.getName().getLocaleValue());
                m.put("_Type_", item.getClass().getSimpleName());
                items.add(m);
            }
        }
        java.util.Map<String, Object> entityMeta = new java.util.LinkedHashMap<>();
        entityMeta.put("Items", items);
        java.util.Map<String, Object> designer = new java.util.LinkedHashMap<>();
        designer.put("entitymeta", entityMeta);
        return designer;
    }
}
