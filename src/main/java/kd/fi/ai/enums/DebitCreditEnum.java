/*
 * Debit/credit direction, with the value stored in an entry's direction column: "1" for debit and
 * "-1" for credit.
 */
package kd.fi.ai.enums;

/**
 * 借贷方向: 与分录的 fentrydc 列取值一致, 借方为 "1", 贷方为 "-1"
 */
public enum DebitCreditEnum {

    DEBIT("1"),

    CREDIT("-1"),
    ;

    private final String value;

    DebitCreditEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
