/* Stand-in for the host platform's main entity type: a dynamic object type of a whole entity. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** The fields of the entity and of its entries by name (no ids, rows or collections). */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        collectFields(this, fields);
        return fields;
    }

    private static void collectFields(DynamicObjectType type, java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : type.getProperties().values()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty dp = (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p;
            if (dp.isCollection() && !"mulbasedata".equals(dp.getKind())) {
                collectFields(dp.getItemType(), fields);
            } else if (!"id".equals(dp.getName()) && !"seq".equals(dp.getName())) {
                fields.putIfAbsent(dp.getName(), dp);
            }
        }
    }

    private kd.bos.dataentity.entity.LocaleString displayName;
    private String appId;

    /** The entity's caption (its metadata's "caption"), else its number. */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName == null ? new kd.bos.dataentity.entity.LocaleString(getName()) : displayName;
    }

    public void setDisplayName(kd.bos.dataentity.entity.LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The number of the application the entity belongs to (its metadata's "app"). */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** A copy whose properties (and entry row types) can be added to without changing this type. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        copyProperties(this, copy);
        copy.displayName = displayName;
        copy.appId = appId;
        return copy;
    }

    private static void copyProperties(DynamicObjectType from, DynamicObjectType to) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : from.getProperties().values()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty dp = (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p;
            if (dp.getItemType() == null) {
                to.registerProperty(dp);
                continue;
            }
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty np = new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(dp.getName(), dp.getKind());
            np.setRefEntity(dp.getRefEntity());
            DynamicObjectType item = new DynamicObjectType(dp.getItemType().getName());
            copyProperties(dp.getItemType(), item);
            np.setItemType(item);
            to.registerProperty(np);
        }
    }

    /** Whether the entity inherits the template with that metadata id (its metadata's comma-separated "inheritPath"). */
    public boolean isInheritFrom(String templateId) {
        com.alibaba.fastjson.JSONObject json = host.Meta.form(getName());
        String path = json == null ? null : json.getString("inheritPath");
        return path != null && java.util.Arrays.asList(path.split(",")).contains(templateId);
    }
}
