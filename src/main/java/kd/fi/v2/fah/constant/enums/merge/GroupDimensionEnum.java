/*
 * Dimensions voucher merging can group by; the code is the bit position in the merge rule's
 * grouping bit set.
 */
package kd.fi.v2.fah.constant.enums.merge;

/**
 * 凭证合并分组纬度; code为合并规则分组位集合(BitSet)中的位序号
 */
public enum GroupDimensionEnum {
    BOOKED_DATE(0),
    BIZ_DATE(1),
    CREATOR(2),
    BILLNO(3),
    EXCHANGE_RATE(4),
    PRICE(5),
    DC(6),
    HEADER_CUSTOM_FIELD(7),
    LINE_CUSTOM_FIELD(8),
    HEADER_EXT_FIELD(9),
    LINE_EXT_FIELD(10),
    ;

    final int code;

    GroupDimensionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
