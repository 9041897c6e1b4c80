/*
 * Constants used when generating accounting events: zero defaults for long, int and amount
 * fields, and the relate id of an event header not linked to another event.
 */
package kd.fi.v2.fah.constant.event;

import java.math.BigDecimal;

/**
 * 会计事件生成使用的常量
 */
public class FahEventConstant {

    private FahEventConstant() {
    }

    /**
     * 长整型字段的默认值 0
     */
    public static final Long DEFAULT_LONG_ZERO = 0L;

    /**
     * 整型字段的默认值 0
     */
    public static final Integer DEFAULT_INT_ZERO = 0;

    /**
     * 金额字段的默认值 0
     */
    public static final BigDecimal DEFAULT_BIGDECIMAL_ZERO = BigDecimal.ZERO;

    /**
     * 事件头未关联其它事件时的关联ID
     */
    public static final Long RELATEID_NONE = 0L;
}
