/*
 * Checks an external data model before it is saved (number, name, field groups and their parents,
 * unique field numbers and API fields, value types, referenced base data) and reads a model's
 * messages from a publish result.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCollection;
import kd.fi.v2.fah.utils.DataModelUtils;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 外部数据模型的保存校验与发布结果处理
 */
public class ExtDataModelUtils {

    /**
     * The private constructor keeps the class from being instantiated; it only offers static
     * helpers.
     */
    private ExtDataModelUtils() {
    }

    /**
     * 保存前的校验: 模型须有编码和名称、至少一个字段分组; 分组编码须是预置分组(system、head)或其下级, 下级
     * 分组的上级分组须在模型中; 字段须有编码和值类型, 模型内字段编码不重复, 启用字段的API字段标识不重复;
     * 基础资料字段须指定引用的基础资料.
     *
     * @return 错误信息, 无错误时为空列表
     */
    public static List<String> validateCanSave(DataModelCfg model) {
        // Errors are collected rather than stopping at the first one, except when the model has no
        // field groups.
        List<String> errors = new ArrayList<>(4);
        if (StringUtils.isEmpty(model.getNumber())) {
            errors.add(ResManager.loadKDString("外部数据模型编码不能为空。", "ExtDataModelUtils_0", "fi-ai-business"));
        }
        if (StringUtils.isEmpty(model.getName())) {
            errors.add(ResManager.loadKDString("外部数据模型名称不能为空。", "ExtDataModelUtils_1", "fi-ai-business"));
        }
        if (model.getCollections() == null || model.getCollections().isEmpty()) {
            errors.add(ResManager.loadKDString("外部数据模型没有字段分组。", "ExtDataModelUtils_2", "fi-ai-business"));
            // Without groups there are no fields to check, so the method returns at once.
            return errors;
        }
        // The sets span all groups, so a field number must be unique in the whole model, not just
        // within its group.
        Set<String> fieldNumbers = new HashSet<>(16);
        Set<String> apifields = new HashSet<>(16);
        for (DataModelFieldCollection group : model.getCollections()) {
            String groupNumber = group.getNumber();
            // A null group type is reported as a bad group code, and the else-if then skips the
            // parent check for that group.
            if (null == group.getGroupType()) {
                errors.add(String.format(ResManager.loadKDString("字段分组编码“%1$s”不正确。", "ExtDataModelUtils_3", "fi-ai-business"), groupNumber));
            } else if (!DataModelUtils.getParentLongNumber(groupNumber).equals(groupNumber)
                    && null == model.get(DataModelUtils.getParentLongNumber(groupNumber))) {
                // A group whose parent long number equals its own number is top level and needs no
                // parent; any other group must find its parent through model.get.
                errors.add(String.format(ResManager.loadKDString("字段分组“%1$s”的上级分组不存在。", "ExtDataModelUtils_4", "fi-ai-business"), groupNumber));
            }
            // A group with no field list has only its code checked.
            if (group.getCollections() == null) {
                continue;
            }
            for (DataModelFieldCfg field : group.getCollections()) {
                String fieldNumber = field.getNumber();
                if (StringUtils.isEmpty(fieldNumber)) {
                    errors.add(String.format(ResManager.loadKDString("字段分组“%1$s”中有字段没有编码。", "ExtDataModelUtils_5", "fi-ai-business"), groupNumber));
                    // A field without a number gets no further checks, so its value type is not
                    // looked at.
                    continue;
                }
                // Set.add returns false from the second occurrence on, so a number used three
                // times yields two errors.
                if (!fieldNumbers.add(fieldNumber)) {
                    errors.add(String.format(ResManager.loadKDString("字段编码“%1$s”重复。", "ExtDataModelUtils_6", "fi-ai-business"), fieldNumber));
                }
                // Only enabled fields with a non-empty API field are recorded, so disabled fields
                // may repeat an API field without error.
                if (field.getEnable() && StringUtils.isNotEmpty(field.getApifield()) && !apifields.add(field.getApifield())) {
                    errors.add(String.format(ResManager.loadKDString("API字段标识“%1$s”重复。", "ExtDataModelUtils_7", "fi-ai-business"), field.getApifield()));
                }
                DataValueTypeEnum dataType = field.getDataType();
                if (null == dataType) {
                    errors.add(String.format(ResManager.loadKDString("字段“%1$s”没有值类型。", "ExtDataModelUtils_8", "fi-ai-business"), fieldNumber));
                } else if (DataValueTypeEnum.BaseProp == dataType && StringUtils.isEmpty(field.getRefBaseProp())) {
                    errors.add(String.format(ResManager.loadKDString("基础资料字段“%1$s”没有指定基础资料。", "ExtDataModelUtils_9", "fi-ai-business"), fieldNumber));
                }
            }
        }
        return errors;
    }

    /**
     * 发布结果(模型编码 -> 错误信息)中该模型的错误信息, 多条以分号连接; 结果中没有该模型时取全部信息
     */
    public static String getMsgOfResult(Map<?, ?> result, String modelNumber) {
        // get returns null both when the key is absent and when it maps to null, and either case
        // falls back to all messages.
        Object msg = result.get(modelNumber);
        List<String> msgs = new ArrayList<>(4);
        if (null != msg) {
            addMsg(msgs, msg);
        } else {
            // For {m1=[e1, e2], m2=e3}, modelNumber "m1" gives "e1；e2", while "m9" gives all three
            // in the map's iteration order.
            for (Object value : result.values()) {
                addMsg(msgs, value);
            }
        }
        // Messages are joined with a full-width semicolon, and an empty or message-less result
        // gives "".
        return String.join("；", msgs);
    }

    private static void addMsg(List<String> msgs, Object msg) {
        if (msg instanceof Collection) {
            // Each element goes through String.valueOf, so a null element appears as "null".
            for (Object item : (Collection<?>) msg) {
                msgs.add(String.valueOf(item));
            }
        } else if (null != msg) {
            // Any other non-null value counts as one message, and a null value is skipped.
            msgs.add(String.valueOf(msg));
        }
    }
}
