/*
 * Ways a dynamic value is extracted (fixed value, bill field, formula, mapping and so on), keyed by
 * the code saved in value settings and found by code or by enum name.
 */
package kd.fi.v2.fah.constant.enums;

import kd.fi.ai.enums.MultiLangEnumBridge;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 动态取值的取值方式; code 为取值配置中保存的取值方式编码
 */
public enum ExtractTypeEnum {

    CONSTANT_VALUE("1", new MultiLangEnumBridge("固定值", "ExtractTypeEnum_1", "fi-ai-common")),
    SOURCE_FIELD("2", new MultiLangEnumBridge("单据字段", "ExtractTypeEnum_2", "fi-ai-common")),
    EXPRESSION("3", new MultiLangEnumBridge("公式", "ExtractTypeEnum_3", "fi-ai-common")),
    MAPPING("4", new MultiLangEnumBridge("映射取值", "ExtractTypeEnum_4", "fi-ai-common")),
    RELATION("5", new MultiLangEnumBridge("关系取值", "ExtractTypeEnum_5", "fi-ai-common")),
    REFERENCE_FIELD("6", new MultiLangEnumBridge("参考字段", "ExtractTypeEnum_6", "fi-ai-common")),
    CONDITION_EXTRACT("7", new MultiLangEnumBridge("条件取值", "ExtractTypeEnum_7", "fi-ai-common")),
    PRESET_SYS_FIELD("8", new MultiLangEnumBridge("预置系统字段", "ExtractTypeEnum_8", "fi-ai-common")),
    ;

    private final String code;
    private final MultiLangEnumBridge desc;

    ExtractTypeEnum(String code, MultiLangEnumBridge desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    /**
     * 按编码查找, 编码不存在时按枚举名查找, 都不存在返回null
     */
    public static ExtractTypeEnum getByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (ExtractTypeEnum value : values()) {
            if (value.code.equals(code) || value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
