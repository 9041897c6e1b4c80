/*
 * Stand-in for the host platform's operation service. No operation plug-ins or validators run:
 * "save" (and "submit", "audit", "publish" on objects) saves through the ORM stand-in, "delete"
 * deletes, "enable"/"disable" set the entity's enable field to "1"/"0" and save; the reversing
 * operations "unaudit" (billstatus back to "A"), "antipost" (ispost off) and "voucheruncheck"
 * (ischeck back to "a") set their field, where the entity has it, and save; any other
 * operation changes nothing. The result lists the pk values handled, or the error that stopped
 * the operation.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.StandInOrm;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        return executeOperate(operationKey, entityNumber, dataEntities, OperateOption.create());
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            List<Object> pks = new ArrayList<>();
            switch (operationKey) {
                case "delete":
                    for (DynamicObject object : dataEntities) {
                        pks.add(object.getPkValue());
                    }
                    StandInOrm.delete(EntityMetadataCache.getDataEntityType(entityNumber), pks.toArray());
                    break;
                case "enable":
                case "disable":
                    setEnable(dataEntities, "enable".equals(operationKey));
                    StandInOrm.save(dataEntities);
                    break;
                case "unaudit":
                    setValue(dataEntities, "billstatus", "A");
                    StandInOrm.save(dataEntities);
                    break;
                case "antipost":
                    setValue(dataEntities, "ispost", false);
                    StandInOrm.save(dataEntities);
                    break;
                case "voucheruncheck":
                    setValue(dataEntities, "ischeck", "a");
                    StandInOrm.save(dataEntities);
                    break;
                case "save":
                case "submit":
                case "audit":
                case "publish":
                    StandInOrm.save(dataEntities);
                    break;
                default:
                    break;
            }
            pks.clear();
            for (DynamicObject object : dataEntities) {
                pks.add(object.getPkValue());
            }
            result.setSuccessPkIds(pks);
        } catch (RuntimeException e) {
            fail(result, operationKey, e);
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks) {
        return executeOperate(operationKey, entityNumber, pks, OperateOption.create());
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject[] objects;
        try {
            objects = StandInOrm.load(type, pks);
        } catch (RuntimeException e) {
            OperationResult result = new OperationResult();
            fail(result, operationKey, e);
            return result;
        }
        OperationResult result = executeOperate(operationKey, entityNumber, objects, option);
        if (objects.length < pks.length) {
            List<Object> found = new ArrayList<>();
            for (DynamicObject object : objects) {
                found.add(String.valueOf(object.getPkValue()));
            }
            for (Object pk : pks) {
                if (!found.contains(String.valueOf(pk))) {
                    result.setSuccess(false);
                    result.addErrorInfo(new OperateErrorInfo(operationKey, "Data " + pk + " of " + entityNumber
                            + " does not exist.", ErrorLevel.Error, pk));
                }
            }
        }
        return result;
    }

    private static void setEnable(DynamicObject[] objects, boolean enable) {
        for (DynamicObject object : objects) {
            DynamicProperty property = object.getDataEntityType().getProperty("enable");
            if (property != null) {
                object.set(property, property instanceof BooleanProp ? (Object) enable : enable ? "1" : "0");
            }
        }
    }

    private static void setValue(DynamicObject[] objects, String name, Object value) {
        for (DynamicObject object : objects) {
            DynamicProperty property = object.getDataEntityType().getProperty(name);
            if (property != null) {
                object.set(property, value instanceof Boolean && !(property instanceof BooleanProp)
                        ? ((Boolean) value ? "1" : "0") : value);
            }
        }
    }

    private static void fail(OperationResult result, String operationKey, RuntimeException e) {
        result.setSuccess(false);
        result.setMessage(e.getMessage());
        result.addErrorInfo(new OperateErrorInfo(operationKey, e.getMessage(), ErrorLevel.Error, null));
    }
}
