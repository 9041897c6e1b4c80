/*
 * How a merged field takes its value: from the first record of the group ("0") or summed over
 * the group ("1").
 */
package kd.fi.v2.fah.constant.enums.vchmerge;

/**
 * 合并字段的取值方式
 */
public enum FahDataValueMergeModeEnum {
    /**
     * 取分组内第一条记录的值
     */
    First_Set("0"),
    /**
     * 分组内累加
     */
    ADD("1"),
    ;

    final String code;

    FahDataValueMergeModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
