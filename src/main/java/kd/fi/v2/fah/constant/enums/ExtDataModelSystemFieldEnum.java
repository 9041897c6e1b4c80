/*
 * Preset system fields of an external data model (event number, org, description); the number is
 * the field code and also the key in the event data.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 外部数据模型的系统字段(系统分组中的预置字段); number 为字段编码, 也是事件数据中的键
 */
public enum ExtDataModelSystemFieldEnum {
    /**
     * 事件编码
     */
    NUMBER("number"),
    /**
     * 组织
     */
    ORG("org"),
    /**
     * 描述
     */
    DESCRIPTION("description"),
    ;

    private final String number;

    ExtDataModelSystemFieldEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
