/*
 * Stand-in for the host platform's dynamic property: a named field of an entity type with its kind
 * (text, integer, decimal, boolean, date, combo, basedata, mulbasedata, entry, ...), the entity a
 * reference points to, and the row type of an entry or multi-base-data collection.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, java.io.Serializable {
    private String name;
    private final String kind;
    private String refEntity;
    private DynamicObjectType itemType;
    private LocaleString displayName;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Kept only: the in-memory store has no aliases or column types. */
    public void setAlias(String alias) {
    }

    public void setDbType(int dbType) {
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    private boolean dbIgnore;

    @Override
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public boolean isBasedata() {
        return "basedata".equals(kind);
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mulbasedata".equals(kind) || "subentry".equals(kind);
    }
}
