/*
 * Value extraction modes that a dynamic field value setting can enable; they are saved by enum
 * name in the setting's enabled list.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 动态字段取值配置中可启用的取值方式; 以枚举名保存在启用列表(JSON 数组)中
 */
public enum ExtractModeEnum {
    /**
     * 常量
     */
    CONSTANT,
    /**
     * 单据字段
     */
    BILL_FIELD,
    /**
     * 公式
     */
    EXPRESSION,
    /**
     * 映射取值
     */
    MAPPING,
    /**
     * 过滤条件
     */
    FILTER_CONDITION,
    ;
}
