/* Stand-in for the host platform's entity metadata: the fields of an entity from its metadata file. */
package kd.bos.metadata.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;

public class EntityMetadata extends AbstractMetadata {
    private final JSONObject fields;

    public EntityMetadata(JSONObject fields) {
        this.fields = fields == null ? new JSONObject() : fields;
    }

    /** The field of that key ({"type": "integer", "name": "..."} or "integer"), or null. */
    public Field getFieldByKey(String key) {
        Object def = fields.get(key);
        if (def == null) {
            return null;
        }
        JSONObject obj = def instanceof JSONObject ? (JSONObject) def : new JSONObject();
        String type = def instanceof JSONObject ? obj.getString("type") : String.valueOf(def);
        // Unlike getItems, only the integer type gets its own class here, and any other type comes
        // back as a plain Field; the platform's metadata holds each field as the designer class of
        // its kind.
        Field field = "integer".equals(type) ? new IntegerField() : new Field();
        field.setId(key);
        field.setKey(key);
        field.setName(new LocaleString(obj.getString("name") == null ? key : obj.getString("name")));
        if (field instanceof IntegerField) {
            ((IntegerField) field).setDataScope(obj.getString("dataScope"));
        }
        return field;
    }

    /**
     * The entity's items in metadata order: each field as the designer class of its kind (entries
     * as EntryEntity followed by their fields); kinds without a class of their own are Fields.
     */
    public java.util.List<EntityItem<?>> getItems() {
        java.util.List<EntityItem<?>> items = new java.util.ArrayList<>();
        addItems(fields, items);
        return items;
    }

    private static void addItems(JSONObject defs, java.util.List<EntityItem<?>> items) {
        for (String key : defs.keySet()) {
            Object def = defs.get(key);
            JSONObject obj = def instanceof JSONObject ? (JSONObject) def : new JSONObject();
            String kind = def instanceof JSONObject ? obj.getString("type") : String.valueOf(def);
            kind = kind.contains(":") ? kind.substring(0, kind.indexOf(':')) : kind;
            EntityItem<?> item = "entry".equals(kind) || "subentry".equals(kind) ? new EntryEntity() : newField(kind);
            item.setId(key);
            item.setKey(key);
            item.setName(new LocaleString(obj.getString("name") == null ? key : obj.getString("name")));
            items.add(item);
            if (obj.getJSONObject("fields") != null) {
                addItems(obj.getJSONObject("fields"), items);
            }
        }
    }

    private static final String[][] KINDS = {{"text", "TextField"}, {"muliLang", "MuliLangTextField"},
        {"largetext", "LargeTextField"}, {"integer", "IntegerField"}, {"long", "BigIntField"},
        {"decimal", "DecimalField"}, {"amount", "AmountField"}, {"boolean", "CheckBoxField"},
        {"date", "DateField"}, {"datetime", "DateTimeField"}, {"time", "TimeField"}, {"combo", "ComboField"},
        {"mulcombo", "MulComboField"}, {"basedata", "BasedataField"}, {"mulbasedata", "MulBasedataField"},
        {"attachment", "AttachmentField"}, {"picture", "PictureField"}, {"parentbasedata", "ParentBasedataField"},
        {"basedataprop", "BasedataPropField"}};

    private static Field newField(String kind) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) {
                for (String pkg : new String[]{"kd.bos.metadata.entity.commonfield.", "kd.bos.metadata.entity.businessfield."}) {
                    try {
                        return (Field) Class.forName(pkg + k[1]).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        continue;
                    }
                }
            }
        }
        return new Field();
    }
}
