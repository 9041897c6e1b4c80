/*
 * Stand-in for the host platform's business-data service: loads whole entity objects (head
 * fields, entry rows, referenced base data as nested objects) through the ORM stand-in
 * (kd.bos.orm.StandInOrm). The stand-in keeps no data cache, so the *FromCache methods read the
 * database like the others. A missing object is returned as null.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.StandInOrm;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * selectProperties is ignored in this stub, so each returned object carries every property of
     * the entity, whereas the platform's helper loads only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return StandInOrm.load(entityName, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return StandInOrm.load(entityName, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return StandInOrm.load(type, pks);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return first(StandInOrm.load(EntityMetadataCache.getDataEntityType(entityName), new Object[]{pk}));
    }

    /**
     * This stub drops selectProperties and loads the whole object, unlike the platform, which
     * fills only the listed properties.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return first(StandInOrm.load(type, new Object[]{pk}));
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return first(StandInOrm.load(entityName, filters, null));
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return first(StandInOrm.load(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        return byPk(StandInOrm.load(EntityMetadataCache.getDataEntityType(entityName), pks));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return byPk(StandInOrm.load(type, pks));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return byPk(StandInOrm.load(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return byPk(StandInOrm.load(entityName, filters, null));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return byPk(StandInOrm.load(entityName, filters, orderBy));
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, filters);
    }

    /** A new, unsaved object of the entity with default values and empty entries. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    private static DynamicObject first(DynamicObject[] objects) {
        return objects.length == 0 ? null : objects[0];
    }

    private static Map<Object, DynamicObject> byPk(DynamicObject[] objects) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject object : objects) {
            map.put(object.getPkValue(), object);
        }
        return map;
    }
}
