/*
 * Whether a VLA field is a dimension or a measure; an unknown code parses to null.
 */
package kd.fi.vla.fah.constant.enums.vla;

/**
 * VLA字段的维度类型
 */
public enum VLAFieldDimTypeEnum {
    /**
     * 维度
     */
    Dimension("0"),
    /**
     * 度量(数值字段)
     */
    Measure("1"),
    ;

    final String code;

    VLAFieldDimTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知编码或null返回null
     */
    public static VLAFieldDimTypeEnum parse(String code) {
        if (code == null) {
            return null;
        }
        switch (code.trim()) {
            case "0": return Dimension;
            case "1": return Measure;
            default: return null;
        }
    }
}
