/*
 * How a voucher header field gets a new value: from a source field ("1") or a fixed value ("2").
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 凭证头字段重新取值的取值方式: 1-取源字段, 2-固定值
 */
public enum VchValueSetTypeEnum {
    FIELD("1"),
    CONSTANT("2"),
    ;

    final String code;

    VchValueSetTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
