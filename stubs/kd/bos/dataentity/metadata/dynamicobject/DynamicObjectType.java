/*
 * Stand-in for the host platform's dynamic object type: the entity (or entry) number and its
 * properties. A type without a metadata file takes properties as they are set.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, java.io.Serializable {
    private String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public void registerProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
        if (property.getItemType() != null) {
            property.getItemType().parent = this;
        }
    }

    public void registerSimpleProperty(DynamicProperty property) {
        registerProperty(property);
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    /** Finds the type of an entry by its key anywhere below this type. */
    public DynamicObjectType findEntryType(String entryKey) {
        if (entryKey.equals(name)) {
            return this;
        }
        for (IDataEntityProperty p : properties.values()) {
            DynamicObjectType item = ((DynamicProperty) p).getItemType();
            if (item != null && ((DynamicProperty) p).isCollection() && !"mulbasedata".equals(((DynamicProperty) p).getKind())) {
                DynamicObjectType found = item.findEntryType(entryKey);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
