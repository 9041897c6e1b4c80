/*
 * Common comparisons of data values: numbers by value (so 1 equals 1.00) and dates by time, with
 * null below any other value, plus a check that a decimal has no more significant places than
 * allowed.
 */
package kd.fi.v2.fah.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * 通用的数据值比较工具
 */
public interface ICommonDataValueUtil {

    /**
     * 比较两个数值, 返回 -1、0、1; null 小于任何非null值
     */
    static int compareNumbers(Number n1, Number n2) {
        if (n1 == n2) {
            return 0;
        }
        if (n1 == null) {
            return -1;
        }
        if (n2 == null) {
            return 1;
        }
        BigDecimal b1 = n1 instanceof BigDecimal ? (BigDecimal) n1 : new BigDecimal(n1.toString());
        BigDecimal b2 = n2 instanceof BigDecimal ? (BigDecimal) n2 : new BigDecimal(n2.toString());
        return Integer.signum(b1.compareTo(b2));
    }

    /**
     * 比较两个日期, 返回 -1、0、1; null 小于任何非null值
     */
    static int compareDates(Date d1, Date d2) {
        if (d1 == d2) {
            return 0;
        }
        if (d1 == null) {
            return -1;
        }
        if (d2 == null) {
            return 1;
        }
        return Long.compare(d1.getTime(), d2.getTime());
    }

    /**
     * 值相等判断; 数值按数值大小比较(如 1 与 1.00 相等), 日期按时间比较
     */
    static boolean isEquals(Object v1, Object v2) {
        if (v1 == v2) {
            return true;
        }
        if (v1 == null || v2 == null) {
            return false;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return compareNumbers((Number) v1, (Number) v2) == 0;
        }
        if (v1 instanceof Date && v2 instanceof Date) {
            return ((Date) v1).getTime() == ((Date) v2).getTime();
        }
        return Objects.equals(v1, v2);
    }

    /**
     * 校验数值的有效小数位数不超过给定精度
     */
    static boolean checkNumberScale(BigDecimal value, int precision) {
        if (value == null) {
            return true;
        }
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() <= precision;
    }
}
