/*
 * Voucher status of a subledger entry header: not pushed, GL voucher made, voucher deleted (may be
 * made again), or push failed.
 */
package kd.fi.v2.fah.constant.enums.xla;

/**
 * 分录头的凭证状态(fvoucherstatus)
 */
public enum FahXLAVoucherStatusEnum {
    /**
     * 未生成凭证
     */
    NOT_PUSHED("0"),
    /**
     * 已生成总账凭证
     */
    PUSH_SUCCESS("1"),
    /**
     * 凭证已删除, 可重新生成
     */
    VOUCHER_DELETED("2"),
    /**
     * 生成总账凭证失败
     */
    PUSH_FAILED("9"),
    ;

    private final String value;

    FahXLAVoucherStatusEnum(String value) {
        this.value = value;
    }

    public String getStrValue() {
        return value;
    }
}
