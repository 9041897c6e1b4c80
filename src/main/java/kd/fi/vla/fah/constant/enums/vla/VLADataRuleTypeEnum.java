/*
 * The rule types of a VLA model: data fetch (filter) rule, row field expression and summary field
 * expression; the ordinal indexes arrays of rule groups, and an unknown code parses to null.
 */
package kd.fi.vla.fah.constant.enums.vla;

import java.util.Locale;

/**
 * VLA模型规则类型(t_fah_vla_model_rule.fruletype); 序号用作规则分组数组的下标
 */
public enum VLADataRuleTypeEnum {
    /**
     * 数据取数(过滤)规则, 表达式为过滤条件JSON
     */
    Data_Fetch_Rule("0"),
    /**
     * 行字段计算表达式
     */
    Row_Field_Calc_Expression("1"),
    /**
     * 汇总字段计算表达式
     */
    Sum_Field_Calc_Expression("2"),
    ;

    final String code;

    VLADataRuleTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码解析, 忽略首尾空格; 未知编码或null返回null
     */
    public static VLADataRuleTypeEnum parse(Object code) {
        if (code == null) {
            return null;
        }
        switch (code.toString().trim().toLowerCase(Locale.ROOT)) {
            case "0": return Data_Fetch_Rule;
            case "1": return Row_Field_Calc_Expression;
            case "2": return Sum_Field_Calc_Expression;
            default: return null;
        }
    }
}
