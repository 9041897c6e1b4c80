/*
 * Stand-in for the host platform's main entity type: the head type of an entity, with every
 * entity type of it (itself first) by name and every field by name.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** This type and all entries and sub-entries below it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(EntityType type, Map<String, EntityType> all) {
        all.put(type.getName(), type);
        for (EntryType entry : type.getChildEntries()) {
            collect(entry, all);
        }
    }

    /** The fields (no primary keys, no entry properties) of all entity types, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty property : type.getProperties()) {
                if (!(property instanceof EntryProp) && property != type.getPrimaryKey()) {
                    fields.putIfAbsent(property.getName(), property);
                }
            }
        }
        return fields;
    }

    /**
     * The property of that name in this type or any entry ("entry.field" looks in that entry
     * only), or null.
     */
    public IDataEntityProperty findProperty(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String entryName = name.substring(0, dot);
            entryName = entryName.substring(entryName.lastIndexOf('.') + 1);
            for (EntityType type : getAllEntities().values()) {
                if (type.getName().equalsIgnoreCase(entryName)) {
                    return type.getProperty(name.substring(dot + 1));
                }
            }
            return null;
        }
        for (EntityType type : getAllEntities().values()) {
            DynamicProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }
}
