/*
 * Stand-in for the host platform's save service: writes objects through the ORM stand-in
 * (kd.bos.orm.StandInOrm) without running operation plug-ins. New objects (empty pk) get an id.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.StandInOrm;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return StandInOrm.save(dataEntities);
    }

    public static Object[] save(DynamicObject[] dataEntities, OperateOption option) {
        return StandInOrm.save(dataEntities);
    }

    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        DynamicObject[] objects = new DynamicObject[dataEntities.length];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = (DynamicObject) dataEntities[i];
        }
        return StandInOrm.save(objects);
    }

    public static void update(DynamicObject[] dataEntities) {
        StandInOrm.save(dataEntities);
    }
}
