/*
 * Validates a field code configured for a condition value against the metadata of a source bill
 * and one of its entries, returning a localized error message, or null when the code is
 * acceptable. checkBillField routes the code. A plain code that is not a reachable bill property
 * is treated as the number of a fah_dvf_ref_expr record and goes through checkRefField, which
 * compares the record's bill and entry via checkRefFieldMatched. Any other code goes to
 * checkFieldExists, which walks the dotted path through base-data properties. checkFieldExists0 is
 * the shared reachability test for a top-level property, and all metadata comes from
 * FahQueryEntitySrcComType.getMainEntityType keyed by bill or base entity id.
 */
package kd.fi.v2.fah.openapi.condition.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.dao.sys.SysBasePropDataDaoImpl;
import kd.fi.v2.fah.datasource.FahQueryEntitySrcComType;

/**
 * @description: 条件取值字段校验类
 */
public final class ConditionFieldChecker {

    /**
     * Private constructor: the class only offers static checks.
     */
    private ConditionFieldChecker() {
    }

    /**
     * 字段校验
     * @param field 字段名称
     * @param srcBillType 来源单据
     * @param srcBillEntry 单据分录
     * @return 错误信息
     */
    public static String checkBillField(String field, String srcBillType, String srcBillEntry) {
        // A null or empty code is rejected before any metadata or database lookup.
        if (field == null || field.isEmpty()) {
            return ResManager.loadKDString("字段编码不能为空。", "ConditionFieldChecker_00", "fi-ai-business");
        }

        // A dotless code that does not resolve as a reachable property, for example "amount" with
        // no such property on the bill, is checked as a reference field. Dotted codes and
        // reachable dotless codes go to checkFieldExists, which repeats the reachability test on
        // the first segment.
        if (field.indexOf('.') < 0 && !checkFieldExists0(field, srcBillType, srcBillEntry)) {
            return checkRefField(field, srcBillType, srcBillEntry);
        } else {
            return checkFieldExists(field, srcBillType, srcBillEntry);
        }
    }

    /**
     * 校验fah_dvf_ref_expr参考字段是否存在
     * @param refFieldNumber 参考字段编码
     * @param srcBillType 来源单据
     * @param srcBillEntry 单据分录
     * @return 错误信息
     */
    public static String checkRefField(String refFieldNumber, String srcBillType, String srcBillEntry) {
        QFilter filter = new QFilter("number", "=", refFieldNumber);
        //查询参考字段
        DynamicObjectCollection col = SysBasePropDataDaoImpl.queryBaseData("fah_dvf_ref_expr",
                null, "id,number,srcbilltype,srcbillentry", new QFilter[] {filter});
        if (CollectionUtils.isEmpty(col)) {
            return String.format(
                    ResManager.loadKDString("参考字段“%1$s”不存在。", "ConditionFieldChecker_01",
                            "fi-ai-business"), refFieldNumber);
        }
        //判断参考字段的来源单据和来源单分录是否和当前的一致
        DynamicObject dynamicObject = col.get(0);
        // Only the first returned row is used if several records share the number.
        String srcBillTypeRef = dynamicObject.getString("srcbilltype");
        String srcBillEntryRef = dynamicObject.getString("srcbillentry");
        boolean matched = checkRefFieldMatched(srcBillType, srcBillEntry, srcBillTypeRef, srcBillEntryRef);
        if (!matched) {
            return String.format(
                    ResManager.loadKDString("参考字段“%1$s”的来源单据“%2$s”的单据分录“%3$s”与条件取值配置的来源单据“%4$s”的单据分录“%5$s”不匹配。", "ConditionFieldChecker_02",
                            "fi-ai-business"), refFieldNumber, srcBillTypeRef, srcBillEntryRef, srcBillType, srcBillEntry);
        }
        // A null return means valid; every failure path returns a message instead.
        return null;
    }

    /**
     * 判断参考字段的来源单据和来源单分录是否和当前的一致
     * @param srcBillType 当前来源单据编码
     * @param srcBillEntry 当前来源分录编码
     * @param srcBillTypeRef 参考字段的来源单据编码
     * @param srcBillEntryRef 参考字段的来源分录编码
     * @return 是否匹配
     */
    public static boolean checkRefFieldMatched(String srcBillType, String srcBillEntry, String srcBillTypeRef, String srcBillEntryRef) {
        // A different bill fails at once; Objects.equals treats two null codes as equal.
        if (!Objects.equals(srcBillType, srcBillTypeRef)) {
            return false;
        }
        // Identical entries, including both null, match without loading metadata.
        if (Objects.equals(srcBillEntry, srcBillEntryRef)) {
            return true;
        }
        // Otherwise the reference field's entry must be an ancestor of the configured entry; both
        // are resolved by name from getAllEntities.
        MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
        EntityType srcEntryType = dataEntityType.getAllEntities().get(srcBillEntry);
        EntityType srcEntryTypeRef = dataEntityType.getAllEntities().get(srcBillEntryRef);
        // For a sub-entry, its parent entry or that entry's parent both match. With sub-entry S
        // under entry E under header H, a reference on E or H is accepted.
        if (srcEntryType instanceof SubEntryType) {
            return srcEntryType.getParent().getName().equals(srcEntryTypeRef.getName()) || srcEntryType.getParent().getParent().getName().equals(srcEntryTypeRef.getName());
        } else if (srcEntryType instanceof EntryType) {
            // For an ordinary entry only its direct parent matches.
            return srcEntryType.getParent().getName().equals(srcEntryTypeRef.getName());
        }
        // Any other entity type, or a name not found in getAllEntities, gives no match.
        return false;
    }


    /**
     * 字段校验
     * @param field 字段名称
     * @param srcBillType 来源单据
     * @param srcBillEntry 单据分录
     * @return 错误信息
     */
    public static String checkFieldExists(String field, String srcBillType, String srcBillEntry) {

        // The code is split on literal dots: "customer.group.name" gives ["customer", "group",
        // "name"].
        String[] split = field.split("\\.");
        boolean fieldExists = checkFieldExists0(split[0], srcBillType, srcBillEntry);
        if (!fieldExists) {
            return String.format(ResManager.loadKDString("来源单据“%1$s”的单据分录“%2$s”或其父级分录中不存在属性“%3$s”。", "ConditionFieldChecker_03", "fi-ai-business"), srcBillType, srcBillEntry, split[0]);
        }
        // This prefix is prepended to every error raised while walking the sub-properties.
        String prefix = String.format(ResManager.loadKDString("来源单据“%1$s”的单据分录“%2$s”或其父级分录中的", "ConditionFieldChecker_04", "fi-ai-business"), srcBillType, srcBillEntry);
        if (split.length > 1) {
            // The first segment is resolved on the bill itself; only a base-data property may
            // carry sub-properties.
            IDataEntityProperty property = FahQueryEntitySrcComType.getMainEntityType(srcBillType).findProperty(split[0]);
            if (!(property instanceof BasedataProp)) {
                String msg = String.format(ResManager.loadKDString("属性“%1$s”不是基础资料，不能配置下级属性。", "ConditionFieldChecker_06", "fi-ai-business"), split[0]);
                return prefix + msg;
            }
            // baseEntityId always names the entity in which the next segment is looked up.
            String baseEntityId = ((BasedataProp) property).getBaseEntityId();
            StringBuilder propPrefix = new StringBuilder();
            propPrefix.append(split[0]);
            for (int i = 1; i < split.length; i++) {
                String fieldNum = split[i];
                // Each later segment is resolved on the metadata of the current base entity.
                property = FahQueryEntitySrcComType.getMainEntityType(baseEntityId).findProperty(fieldNum);
                if (null == property) {
                    String msg = String.format(ResManager.loadKDString("属性“%1$s”绑定的基础资料“%2$s”中不存在属性“%3$s”。", "ConditionFieldChecker_05", "fi-ai-business"), propPrefix, baseEntityId, fieldNum);
                    return prefix + msg;
                }
                // A base-data segment moves the walk into its own base entity and extends
                // propPrefix, which names the path in later messages.
                if (property instanceof BasedataProp) {
                    baseEntityId = ((BasedataProp) property).getBaseEntityId();
                    propPrefix.append(".").append(fieldNum);
                }else {
                    // A non-base-data segment is only allowed last. In "customer.name.x", "name"
                    // at index 1 of 3 stops the walk with an error naming "customer.name".
                    if (i < split.length - 1) {
                        propPrefix.append(".").append(fieldNum);
                        String msg = String.format(ResManager.loadKDString("属性“%1$s”不是基础资料，不能配置下级属性。", "ConditionFieldChecker_06", "fi-ai-business"), propPrefix);
                        return prefix + msg;
                    }
                }
            }
        }
        // Reached when every segment resolved; a dotless code only needed the reachability check.
        return null;
    }


    /**
     * 字段校验
     * @param field 字段名称
     * @param srcBillType 来源单据
     * @param srcBillEntry 单据分录
     * @return 是否存在
     */
    public static boolean checkFieldExists0(String field, String srcBillType, String srcBillEntry) {
        MainEntityType dataEntityType = FahQueryEntitySrcComType.getMainEntityType(srcBillType);
        // findProperty on the main type is used to locate the property and its owning entity.
        IDataEntityProperty property = dataEntityType.findProperty(field);
        if (null == property) {
            return false;
        }
        IDataEntityType parentEntity = property.getParent();
        // A property owned by a sub-entry is reachable only when that sub-entry is the configured
        // entry.
        if (parentEntity instanceof SubEntryType) {
            return parentEntity.getName().equals(srcBillEntry);
        } else if (parentEntity instanceof EntryType) {
            // A property owned by an entry is reachable from that entry or from any sub-entry
            // whose parent is that entry.
            if (parentEntity.getName().equals(srcBillEntry)) {
                return true;
            }
            EntityType srcEntryType = dataEntityType.getAllEntities().get(srcBillEntry);
            if (srcEntryType instanceof SubEntryType) {
                return srcEntryType.getParent().getName().equals(parentEntity.getName());
            }
            return false;
        }
        // Properties owned by any other entity type, such as the main entity, are reachable from
        // every entry.
        return true;
    }
}
