/*
 * How event line generation conditions are configured (formula, condition setting or mapping), a
 * system-level parameter; only line conditions of the matching kind are loaded.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 事件行生成条件的配置方式(系统级参数); 只有取值方式与之相符的行条件才会被加载
 */
public enum FahEventLineConditionTypeEnum {
    /**
     * 公式
     */
    FAH_EXP("1"),
    /**
     * 条件设置
     */
    FAH_CONDITION_SETTING("2"),
    /**
     * 映射
     */
    FAH_MAPPING("3"),
    ;

    private final String code;

    FahEventLineConditionTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码或枚举名查找, 找不到返回null
     */
    public static FahEventLineConditionTypeEnum getByCode(String code) {
        for (FahEventLineConditionTypeEnum value : values()) {
            if (value.code.equals(code) || value.name().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
