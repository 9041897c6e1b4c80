/*
 * Field group kinds of an external data model: system, head, and entry groups. Groups are named by
 * long codes joined with '|', so any code below head (such as head|entry) maps to an entry group.
 */
package kd.fi.v2.fah.constant.enums;

/**
 * 外部数据模型的字段分组类别. 分组以长编码标识, 各级编码以 '|' 连接: 系统分组 system, 单据头分组 head,
 * 单据头下的分录为 head|分录编码, 分录下的子分录为 head|分录编码|子分录编码.
 */
public enum DefaultDataFieldGroupEnum {
    /**
     * 系统字段分组(事件编码、组织、描述等)
     */
    SYSTEM("system"),
    /**
     * 单据头字段分组
     */
    HEAD("head"),
    /**
     * 分录字段分组(含子分录)
     */
    ENTRY("entry"),
    ;

    private final String number;

    DefaultDataFieldGroupEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 按分组长编码取分组类别: system 为系统分组, head 为单据头, head 下的各级分组(如 head|entry、
     * head|entry|sub)为分录; 其他编码返回 null
     */
    public static DefaultDataFieldGroupEnum getEnumByNumber(String number) {
        if (number == null) {
            return null;
        }
        if (SYSTEM.number.equals(number)) {
            return SYSTEM;
        }
        if (HEAD.number.equals(number)) {
            return HEAD;
        }
        if (number.startsWith(HEAD.number + '|') && number.length() > HEAD.number.length() + 1) {
            return ENTRY;
        }
        return null;
    }
}
