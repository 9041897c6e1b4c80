/*
 * Whether a subledger entry line is an original line ("0") or a cash flow line added afterwards
 * ("1"), as saved in its auto-set cash flow column.
 */
package kd.fi.v2.fah.constant.enums.xla;

/**
 * 分录行是否为补录的现金流量行(t_fah_ae_lines.fautosetcashflow)
 */
public enum AutoSetFlagEnum {
    /**
     * 原始分录
     */
    ORIGINAL("0"),
    /**
     * 补录
     */
    SUPPLEMENT("1"),
    ;

    private final String code;

    AutoSetFlagEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
