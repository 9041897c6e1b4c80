/*
 * Stand-in for the host platform's entity type: a DynamicObjectType read from the ORM stand-in's
 * metadata (see EntityMetadataCache); its entries are the item types of its EntryProp properties.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {

    private String localeTable;

    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** The fields of this type (no primary key, no entry properties), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (!(property instanceof EntryProp) && property != getPrimaryKey()) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }

    /** The table of the head's multi-language texts (one row per pk and language), or null. */
    public String getLocaleTable() {
        return localeTable;
    }

    public void setLocaleTable(String localeTable) {
        this.localeTable = localeTable;
    }

    /** The entries directly under this type. */
    public List<EntryType> getChildEntries() {
        List<EntryType> entries = new ArrayList<>();
        for (IDataEntityProperty property : getProperties()) {
            if (property instanceof EntryProp) {
                entries.add(((EntryProp) property).getItemType());
            }
        }
        return entries;
    }
}
