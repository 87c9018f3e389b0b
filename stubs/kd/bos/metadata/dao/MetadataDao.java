/*
 * Stand-in for the host platform's metadata access: reads the registry (host.Meta), where a form's
 * id is its number. A list form reads {"kind": "list", "entity": "<query entity>", "items": [...]}.
 * Saving a query entity or a list form writes it to the registry, replacing one of the same number.
 */
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson.JSONArray;

import host.Host;
import host.Meta;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.list.ListColumnAp;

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

    /** Saves a query entity under its number: its caption, main entity and joined entities. */
    public static void save(QueryEntityType queryEntity) {
        JSONObject json = new JSONObject(true);
        json.put("kind", "query");
        json.put("caption", queryEntity.getDisplayName().getLocaleValue());
        json.put("mainEntity", queryEntity.getEntityName());
        JSONArray joins = new JSONArray();
        for (JoinEntity join : queryEntity.getJoinEntitys()) {
            joins.add(join.getEntityName());
        }
        json.put("joins", joins);
        Meta.register(queryEntity.getName(), json);
        Host.log(null, "saved query entity " + queryEntity.getName() + ": " + queryEntity.getEntityName() + " joined with " + joins);
    }

    /** Saves a list form of a query entity under its number: its caption, list columns and filter columns. */
    public static void save(String number, String name, FormMetadata listForm) {
        JSONObject json = new JSONObject(true);
        json.put("kind", "list");
        json.put("caption", name);
        json.put("entity", listForm.getEntityId());
        JSONArray items = new JSONArray();
        for (Object item : listForm.getItems()) {
            JSONObject ap = new JSONObject(true);
            ap.put("type", item.getClass().getSimpleName());
            if (item instanceof ListColumnAp) {
                ap.put("listFieldId", ((ListColumnAp) item).getListFieldId());
                ap.put("name", ((ListColumnAp) item).getName().getLocaleValue());
                ap.put("visible", ((ListColumnAp) item).getVisible());
            } else {
                ap.put("fieldName", ((FilterColumnAp) item).getFieldName());
            }
            items.add(ap);
        }
        json.put("items", items);
        Meta.register(number, json);
        Host.log(null, "saved list form " + number + " of " + listForm.getEntityId() + ": " + Meta.listSettings(json));
    }
}
