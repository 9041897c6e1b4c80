/*
 * Helpers for external data models: split group long numbers, whose levels are joined by '|', build
 * a field's full name from model, group and field names, and register the assist data categories a
 * model refers to for lookup in the current environment.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.modeling.impl.DataModelCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCfg;
import kd.fi.v2.fah.models.modeling.impl.DataModelFieldCollection;
import kd.fi.v2.fah.validator.processor.IMasterDataBatchValidateProcessor;

/**
 * 外部数据模型的工具方法: 分组长编码(各级编码以 '|' 连接, 如 head|entry|sub)的拆解, 字段全名, 以及模型引用的
 * 主数据登记.
 */
public class DataModelUtils {

    /**
     * 长编码各级之间的分隔符
     */
    private static final char LONG_NUMBER_SEPARATOR = '|';

    private DataModelUtils() {
    }

    /**
     * 长编码的末级编码, 如 head|entry|sub 得到 sub, head 得到 head
     */
    public static String getNumber(String longNumber) {
        if (longNumber == null) {
            return null;
        }
        int pos = longNumber.lastIndexOf(LONG_NUMBER_SEPARATOR);
        return pos < 0 ? longNumber : longNumber.substring(pos + 1);
    }

    /**
     * 上级的长编码, 如 head|entry|sub 得到 head|entry; 没有上级时(如 head)返回原编码
     */
    public static String getParentLongNumber(String longNumber) {
        if (longNumber == null) {
            return null;
        }
        int pos = longNumber.lastIndexOf(LONG_NUMBER_SEPARATOR);
        return pos < 0 ? longNumber : longNumber.substring(0, pos);
    }

    /**
     * 长编码的层级, 即分隔符个数: head 为0, head|entry 为1, head|entry|sub 为2
     */
    public static int getLevel(String longNumber) {
        if (longNumber == null) {
            return 0;
        }
        int level = 0;
        for (int i = 0; i < longNumber.length(); i++) {
            if (longNumber.charAt(i) == LONG_NUMBER_SEPARATOR) {
                level++;
            }
        }
        return level;
    }

    /**
     * 字段全名: 模型名称、自顶向下各级分组名称与字段名称以 "." 连接, 如 "销售模型.单据头.分录.金额(amt)".
     * 模型中找不到的上级分组以其编码代替名称.
     *
     * @param fieldName 字段显示名称
     * @param model     所属模型
     * @param group     字段所在分组, 可为 null
     */
    public static String getFieldFullName(String fieldName, DataModelCfg model, DataModelFieldCollection group) {
        List<String> names = new ArrayList<>(4);
        if (group != null && group.getNumber() != null) {
            String longNumber = group.getNumber();
            while (true) {
                DataModelFieldCollection current = model.get(longNumber);
                String name = current == null || StringUtils.isEmpty(current.getName()) ? getNumber(longNumber) : current.getName();
                names.add(0, name);
                String parent = getParentLongNumber(longNumber);
                if (parent.equals(longNumber)) {
                    break;
                }
                longNumber = parent;
            }
        }
        if (StringUtils.isNotEmpty(model.getName())) {
            names.add(0, model.getName());
        }
        names.add(fieldName);
        return String.join(".", names);
    }

    /**
     * 登记模型引用的主数据: 辅助资料字段引用的辅助资料分类按分类编码(refBaseProp)登记, 找到后把当前环境的
     * 分类id写回字段(refAssistProp), 找不到时字段不引用分类
     */
    public static void registerValiateMasterData(DataModelCfg model, IMasterDataBatchValidateProcessor processor) {
        for (DataModelFieldCollection group : model.getCollections()) {
            if (group.getCollections() == null) {
                continue;
            }
            for (DataModelFieldCfg field : group.getCollections()) {
                if (field.getDataType() == DataValueTypeEnum.AssistProp && StringUtils.isNotEmpty(field.getRefBaseProp())) {
                    String fieldDesc = getFieldFullName(field.getName() + "(" + field.getNumber() + ")", model, group);
                    // 来源环境的分类id在当前环境无意义, 找不到分类时字段不引用任何分类
                    field.setRefAssistProp(null);
                    processor.register("bos_assistantdatagroup", field.getRefBaseProp(), fieldDesc, field::setRefAssistProp);
                }
            }
        }
    }
}
