/*
 * Stand-in for the host platform's operation service. It first creates the operation plug-ins
 * registered on the entity for the operation (metadata "operations"), gives them the OperateOption
 * and calls their beginOperationTransaction. "save" saves through the ORM stand-in; "delete"
 * deletes. The others set one field where the entity has it: "submit", "audit" and "publish" the
 * status ("billstatus", else "status") to "B", "C" and "C", "enable"/"disable" the enable field to
 * "1"/"0", "unaudit" billstatus back to "A", "antipost" ispost off and "voucheruncheck" ischeck
 * back to "a"; a record read from the database gets only that column updated (its entry rows stay
 * as stored), a new one is saved whole. The submit of a gl_voucher whose local debit and credit
 * totals differ is refused for that voucher, with a message, as the general ledger does. Any
 * other operation changes nothing. The result lists the pk values handled, or the error that
 * stopped the operation.
 */
package kd.bos.servicehelper.operation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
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
            if ("submit".equals(operationKey) && "gl_voucher".equals(entityNumber)) {
                dataEntities = refuseUnbalanced(dataEntities, result);
            }
            runPlugIns(operationKey, entityNumber, dataEntities, option);
            switch (operationKey) {
                case "delete":
                    for (DynamicObject object : dataEntities) {
                        pks.add(object.getPkValue());
                    }
                    StandInOrm.delete(EntityMetadataCache.getDataEntityType(entityNumber), pks.toArray());
                    break;
                case "enable":
                case "disable":
                    saveField(dataEntities, "enable".equals(operationKey), "enable");
                    break;
                case "unaudit":
                    saveField(dataEntities, "A", "billstatus");
                    break;
                case "antipost":
                    saveField(dataEntities, false, "ispost");
                    break;
                case "voucheruncheck":
                    saveField(dataEntities, "a", "ischeck");
                    break;
                case "save":
                    StandInOrm.save(dataEntities);
                    break;
                case "submit":
                    saveField(dataEntities, "B", "billstatus", "status");
                    break;
                case "audit":
                case "publish":
                    saveField(dataEntities, "C", "billstatus", "status");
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

    private static void runPlugIns(String operationKey, String entityNumber, DynamicObject[] objects, OperateOption option) {
        for (String className : EntityMetadataCache.getOperationPlugIns(entityNumber, operationKey)) {
            AbstractOperationServicePlugIn plugIn;
            try {
                plugIn = (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Operation plug-in " + className + " of " + entityNumber + " cannot be created.", e);
            }
            plugIn.setOption(option);
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, objects));
        }
    }

    /**
     * Sets the first of the named fields the entity has (a flag as "1"/"0" in a text field); records
     * read from the database get only that column updated, new ones are saved whole.
     */
    private static void saveField(DynamicObject[] objects, Object value, String... names) {
        List<DynamicObject> created = new ArrayList<>();
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDataEntityType();
            DynamicProperty property = null;
            for (int i = 0; property == null && i < names.length; i++) {
                property = type.getProperty(names[i]);
            }
            Object stored = property != null && value instanceof Boolean && !(property instanceof BooleanProp)
                    ? ((Boolean) value ? "1" : "0") : value;
            if (property != null) {
                object.set(property, stored);
            }
            if (!object.isFromDatabase()) {
                created.add(object);
            } else if (property != null) {
                DB.update(DBRoute.of(type.getDBRouteKey()), "UPDATE " + type.getAlias() + " SET " + property.getAlias()
                        + " = ? WHERE " + type.getPrimaryKey().getAlias() + " = ?", new Object[]{stored, object.getPkValue()});
            }
        }
        StandInOrm.save(created.toArray(new DynamicObject[0]));
    }

    /** The vouchers whose local debit and credit totals agree; each other one is reported as an error. */
    private static DynamicObject[] refuseUnbalanced(DynamicObject[] vouchers, OperationResult result) {
        List<DynamicObject> balanced = new ArrayList<>();
        for (DynamicObject voucher : vouchers) {
            BigDecimal debit = BigDecimal.ZERO;
            BigDecimal credit = BigDecimal.ZERO;
            for (DynamicObject entry : voucher.getDynamicObjectCollection("entries")) {
                debit = debit.add(entry.getBigDecimal("debitlocal"));
                credit = credit.add(entry.getBigDecimal("creditlocal"));
            }
            if (debit.compareTo(credit) == 0) {
                balanced.add(voucher);
            } else {
                result.setSuccess(false);
                result.addErrorInfo(new OperateErrorInfo("submit", "Voucher " + voucher.getString("billno")
                        + ": the debit total " + debit.toPlainString() + " differs from the credit total "
                        + credit.toPlainString() + ".", ErrorLevel.Error, voucher.getPkValue()));
            }
        }
        return balanced.toArray(new DynamicObject[0]);
    }

    private static void fail(OperationResult result, String operationKey, RuntimeException e) {
        result.setSuccess(false);
        result.setMessage(e.getMessage());
        result.addErrorInfo(new OperateErrorInfo(operationKey, e.getMessage(), ErrorLevel.Error, null));
    }
}
