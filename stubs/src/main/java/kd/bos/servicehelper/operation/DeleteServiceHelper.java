/*
 * Stand-in for the host platform's delete service: deletes head rows and their entry rows
 * through the ORM stand-in (kd.bos.orm.StandInOrm); returns the number of head rows deleted.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.StandInOrm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return StandInOrm.delete(entityName, filters);
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        return StandInOrm.delete(type, pks);
    }

    public static int delete(String entityName, Object[] pks) {
        return StandInOrm.delete(EntityMetadataCache.getDataEntityType(entityName), pks);
    }
}
