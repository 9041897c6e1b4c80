/*
 * Preset system fields whose values come from the system context at extraction time rather than
 * from the source bill: current date, current user, accounting org and account book.
 */
package kd.fi.v2.fah.constant.enums;

import kd.fi.ai.enums.MultiLangEnumBridge;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 预置系统字段: 不从源单读取, 由取值时的系统环境提供的值
 */
public enum PresetSysFieldEnum {

    CURRENT_DATE("1", new MultiLangEnumBridge("当前日期", "PresetSysFieldEnum_1", "fi-ai-common")),
    CURRENT_USER("2", new MultiLangEnumBridge("当前用户", "PresetSysFieldEnum_2", "fi-ai-common")),
    ACCT_ORG("3", new MultiLangEnumBridge("核算组织", "PresetSysFieldEnum_3", "fi-ai-common")),
    ACCOUNT_BOOK("4", new MultiLangEnumBridge("账簿", "PresetSysFieldEnum_4", "fi-ai-common")),
    ;

    private final String code;
    private final MultiLangEnumBridge name;

    PresetSysFieldEnum(String code, MultiLangEnumBridge name) {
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
    public static PresetSysFieldEnum parseByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (PresetSysFieldEnum value : values()) {
            if (value.code.equals(code) || value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
