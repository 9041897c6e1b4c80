/*
 * Maps each short numeric string code to one of six condition usage cases. Each case carries a
 * multi-language label that getName resolves on every call through loadKDString. parseByCode turns
 * a stored code back into its constant.
 */
package kd.fi.v2.fah.autogen.enums.conditions;

import kd.fi.ai.enums.MultiLangEnumBridge;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 条件的使用场景
 */
public enum FahMulConditionUsageEnum {
    BILL_FIELD("0", new MultiLangEnumBridge("单据字段取值", "FahMulConditionUsageEnum_1", "fi-ai-business")),
    ACCOUNT_RULE("1", new MultiLangEnumBridge("核算规则取值", "FahMulConditionUsageEnum_2", "fi-ai-business")),
    REVERSE_ADD_ASST("2", new MultiLangEnumBridge("冲销新增核算维度", "FahMulConditionUsageEnum_3", "fi-ai-business")),
    EVT_LINE_CONDITION("3", new MultiLangEnumBridge("生成事件行条件", "FahMulConditionUsageEnum_4", "fi-ai-business")),
    DISPATCH_SCHEME("4", new MultiLangEnumBridge("分流规则", "FahMulConditionUsageEnum_5", "fi-ai-business")),
    EVT_RULE_BIZ_DIM("5", new MultiLangEnumBridge("业务维度取值", "FahMulConditionUsageEnum_6", "fi-ai-business"));

    final String code;
    final MultiLangEnumBridge name;

    FahMulConditionUsageEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }


    public String getName() {
        return name.loadKDString();
    }

    public String getCode() {
        return code;
    }


    /**
     * Scans values() in declaration order and compares codes with exact, case-sensitive equals. A
     * null or empty code, or one no constant holds such as "6", returns null rather than throwing,
     * so callers must check the result.
     */
    public static FahMulConditionUsageEnum parseByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (FahMulConditionUsageEnum value : FahMulConditionUsageEnum.values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }


}
