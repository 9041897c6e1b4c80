/*
 * Properties of an external data model field (maximum length, scale, date format); the key is the
 * one saved in the field's properties.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 外部数据模型字段的属性; key 为字段属性中保存的键
 */
public enum FieldPropEnum {
    /**
     * 文本最大长度
     */
    MAXLENGTH("maxlength"),
    /**
     * 小数位数
     */
    SCALE("scale"),
    /**
     * 日期格式
     */
    DATEFORMAT("dateformat"),
    ;

    private final String key;

    FieldPropEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
