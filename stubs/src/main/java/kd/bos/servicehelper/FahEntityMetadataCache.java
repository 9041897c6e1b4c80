/*
 * Stand-in for the host platform's accounting-hub metadata helper: assembles one main entity type
 * out of the entity types a custom data source supports (the main type and its entry types).
 */
package kd.bos.servicehelper;

import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class FahEntityMetadataCache {

    /**
     * The main entity type among the types; without one, a main type named after the first type,
     * with that type's properties and every entry type attached as an entry.
     */
    public static MainEntityType buildMainEntityType(Collection<? extends EntityType> entityTypes) {
        if (entityTypes == null || entityTypes.isEmpty()) {
            return null;
        }
        for (EntityType entityType : entityTypes) {
            if (entityType instanceof MainEntityType) {
                return (MainEntityType) entityType;
            }
        }
        EntityType first = entityTypes.iterator().next();
        MainEntityType mainEntityType = new MainEntityType(first.getName());
        mainEntityType.setAlias(first.getAlias());
        mainEntityType.setDBRouteKey(first.getDBRouteKey());
        for (IDataEntityProperty property : first.getProperties()) {
            mainEntityType.addProperty(((DynamicProperty) property).copyProperty());
        }
        if (first.getPrimaryKey() != null) {
            mainEntityType.setPrimaryKey(mainEntityType.getProperty(first.getPrimaryKey().getName()));
        }
        for (EntityType entityType : entityTypes) {
            if (entityType != first && entityType instanceof EntryType && mainEntityType.getProperty(entityType.getName()) == null) {
                entityType.setParent(mainEntityType);
                mainEntityType.addProperty(new EntryProp(entityType.getName(), (EntryType) entityType));
            }
        }
        return mainEntityType;
    }
}
