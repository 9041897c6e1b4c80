/*
 * Stand-in for the host platform's dynamic entity type: a name, a table (alias), an ordered list
 * of properties found by name in any case, a primary-key property and a parent type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private String name;
    private String alias;
    private LocaleString displayName;
    private String dbRouteKey;
    private IDataEntityType parent;
    private boolean dbIgnore;
    private DynamicProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();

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
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of this type with the given name (any case), or null. */
    public DynamicProperty getProperty(String name) {
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }

    public DynamicProperty registerProperty(String name, Class<?> propertyType, Object defaultValue, boolean isPrimaryKey) {
        DynamicProperty property = new DynamicProperty(name, propertyType, defaultValue);
        addProperty(property);
        if (isPrimaryKey) {
            primaryKey = property;
        }
        return property;
    }

    /**
     * Adds the property at the end; a property of the same name is replaced in place. A property
     * named "id" becomes the primary key when the type has none yet.
     */
    public void addProperty(DynamicProperty property) {
        if (primaryKey == null && "id".equalsIgnoreCase(property.getName())) {
            primaryKey = property;
        }
        property.setParent(this);
        DynamicProperty old = getProperty(property.getName());
        if (old != null) {
            property.setOrdinal(old.getOrdinal());
            properties.set(old.getOrdinal(), property);
        } else {
            property.setOrdinal(properties.size());
            properties.add(property);
        }
        byName.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Casts a property read from getProperties. */
    protected static DynamicProperty dynamic(IDataEntityProperty property) {
        return (DynamicProperty) property;
    }
}
