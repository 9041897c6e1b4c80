/*
 * Where a VLA field's data comes from: system preset, a registered general journal field, or a
 * custom calculated field; an unknown code parses to null.
 */
package kd.fi.vla.fah.constant.enums.vla;

/**
 * VLA字段的数据来源类型(t_fah_vla_struc_en.ffieldsrctype)
 */
public enum VLAFieldSourceTypeEnum {
    /**
     * 系统预置(序时账常量字段)
     */
    System_Preset("0"),
    /**
     * 来自通用序时账的注册字段
     */
    From_Universal_Journal("1"),
    /**
     * 自定义(计算)字段
     */
    Custom_Field("2"),
    ;

    final String code;

    VLAFieldSourceTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 未知编码或null返回null
     */
    public static VLAFieldSourceTypeEnum parse(String code) {
        if (code == null) {
            return null;
        }
        switch (code.trim()) {
            case "0": return System_Preset;
            case "1": return From_Universal_Journal;
            case "2": return Custom_Field;
            default: return null;
        }
    }
}
