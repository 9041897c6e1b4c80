/*
 * Uses of a mapping field: output (the mapping target) or input (a mapping condition); the code is
 * the index of its value group.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 映射字段用途: 映射目标(输出)/映射条件(输入); the code is the index used for the value groups.
 */
public enum MappingValueType {
    /**
     * 映射目标
     */
    OUTPUT(0),
    /**
     * 映射条件(输入取值)
     */
    INPUT(1),
    ;

    private final int code;

    MappingValueType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static MappingValueType parseFromCode(int code) {
        for (MappingValueType valueType : values()) {
            if (valueType.code == code) {
                return valueType;
            }
        }
        return null;
    }
}
