/*
 * Operators of conditional value settings, keyed by the code saved in a condition line's operator
 * column, each with a localized name. Skip marks the default branch and takes part in no compare.
 */
package kd.fi.v2.fah.constant.enums;

import kd.fi.ai.enums.MultiLangEnumBridge;

/**
 * 条件取值的运算符; key 为条件分录 operator 列保存的编码
 */
public enum ConditionOperatorCodeEnum {

    /**
     * Keys are decimal text with no leading zeros, so findByKey can match them against
     * String.valueOf of an Integer. Codes 1 to 12 are consecutive.
     */
    Equal("1", new MultiLangEnumBridge("等于", "ConditionOperatorCodeEnum_1", "fi-ai-common")),
    Not_Equal("2", new MultiLangEnumBridge("不等于", "ConditionOperatorCodeEnum_2", "fi-ai-common")),
    Greater("3", new MultiLangEnumBridge("大于", "ConditionOperatorCodeEnum_3", "fi-ai-common")),
    GreaterEqual("4", new MultiLangEnumBridge("大于等于", "ConditionOperatorCodeEnum_4", "fi-ai-common")),
    Less("5", new MultiLangEnumBridge("小于", "ConditionOperatorCodeEnum_5", "fi-ai-common")),
    LessEqual("6", new MultiLangEnumBridge("小于等于", "ConditionOperatorCodeEnum_6", "fi-ai-common")),
    In("7", new MultiLangEnumBridge("包含", "ConditionOperatorCodeEnum_7", "fi-ai-common")),
    Not_In("8", new MultiLangEnumBridge("不包含", "ConditionOperatorCodeEnum_8", "fi-ai-common")),
    IsNUll("9", new MultiLangEnumBridge("为空", "ConditionOperatorCodeEnum_9", "fi-ai-common")),
    IsNotNUll("10", new MultiLangEnumBridge("不为空", "ConditionOperatorCodeEnum_10", "fi-ai-common")),
    FieldEqual("11", new MultiLangEnumBridge("等于字段", "ConditionOperatorCodeEnum_11", "fi-ai-common")),
    FieldNotEqual("12", new MultiLangEnumBridge("不等于字段", "ConditionOperatorCodeEnum_12", "fi-ai-common")),
    /**
     * Custom (98) and Skip (99) sit apart from 1 to 12. Their resource ids continue as _13 and
     * _14, so for these two the key and the resource suffix differ.
     */
    Custom("98", new MultiLangEnumBridge("自定义", "ConditionOperatorCodeEnum_13", "fi-ai-common")),
    /**
     * 缺省分支的运算符, 不参与比较
     */
    Skip("99", new MultiLangEnumBridge("否则", "ConditionOperatorCodeEnum_14", "fi-ai-common")),
    ;

    private final String key;
    /**
     * Holds the default text and resource id; getName resolves the text on each call rather than
     * caching it.
     */
    private final MultiLangEnumBridge name;

    ConditionOperatorCodeEnum(String key, MultiLangEnumBridge name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * 按编码查找, 不存在返回null
     */
    public static ConditionOperatorCodeEnum findByKey(Integer key) {
        // An early exit. Without it, String.valueOf would turn null into the text "null", which
        // matches no key, so the result would still be null.
        if (key == null) {
            return null;
        }
        // For example, 7 becomes "7" and finds In, 98 finds Custom, and 13 finds nothing and
        // returns null. The scan walks values() in declaration order.
        String keyStr = String.valueOf(key);
        for (ConditionOperatorCodeEnum value : values()) {
            if (value.key.equals(keyStr)) {
                return value;
            }
        }
        return null;
    }
}
