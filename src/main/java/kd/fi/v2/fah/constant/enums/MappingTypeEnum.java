/*
 * How a mapping value is taken: by org, choosing the mapping table of the group for the org, or
 * not by org. Found by code or by enum name.
 */
package kd.fi.v2.fah.constant.enums;

import kd.fi.ai.enums.MultiLangEnumBridge;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 映射取值的映射方式: 按组织选取映射分组下的映射表, 或不区分组织
 */
public enum MappingTypeEnum {

    BY_ORG("1", new MultiLangEnumBridge("按组织映射", "MappingTypeEnum_1", "fi-ai-common")),
    NOT_BY_ORG("2", new MultiLangEnumBridge("不区分组织映射", "MappingTypeEnum_2", "fi-ai-common")),
    ;

    private final String code;
    private final MultiLangEnumBridge name;

    MappingTypeEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * 按编码查找, 编码不存在时按枚举名查找, 都不存在返回null
     */
    public static MappingTypeEnum getByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (MappingTypeEnum value : values()) {
            if (value.code.equals(code) || value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
