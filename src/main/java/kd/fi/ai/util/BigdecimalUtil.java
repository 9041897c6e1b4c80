/*
 * Amount helpers: compares two BigDecimal values by numeric value, ignoring scale, and treats two
 * nulls as equal.
 */
package kd.fi.ai.util;

import java.math.BigDecimal;

/**
 * 金额工具
 */
public class BigdecimalUtil {

    private BigdecimalUtil() {
    }

    /**
     * 按数值比较是否相等(忽略精度, 如 0 与 0.00 相等); 两者都为null时相等
     */
    public static boolean isEquals(BigDecimal v1, BigDecimal v2) {
        if (v1 == null || v2 == null) {
            return v1 == v2;
        }
        return v1.compareTo(v2) == 0;
    }
}
