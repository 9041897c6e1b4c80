/*
 * Status of configuration data as saved in its status field: saved ("A") or published ("C").
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 配置数据状态; code 为 status 字段保存的值
 */
public enum StatusEnum {
    /**
     * 暂存
     */
    SAVED("A"),
    /**
     * 已发布
     */
    PUBLISHED("C"),
    ;

    private final String code;

    StatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
