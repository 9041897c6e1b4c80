/*
 * A 64-bit FNV-1a hash of a list of values, or of the values at chosen positions, computed on each
 * value's text with a separator between values. Null differs from empty text, and decimals lose
 * trailing zeros first, so 1 and 1.00 hash alike.
 */
package kd.fi.v2.fah.utils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * 一组值的64位哈希(FNV-1a): 按顺序对每个值的文本计算, 值之间有分隔, null与空文本不同;
 * 数值去掉多余的0后参与计算, 因此 1 与 1.00 的哈希相同
 */
public class FastHashHelper {

    private static final long FNV_OFFSET_BASIS = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    public static long getHashCode(Object[] values) {
        long hash = FNV_OFFSET_BASIS;
        if (values != null) {
            for (Object value : values) {
                hash = hashValue(hash, value);
            }
        }
        return hash;
    }

    /**
     * 只对 positions 指定位置的值计算, 按 positions 的顺序
     */
    public static long getHashCode(Object[] values, int[] positions) {
        long hash = FNV_OFFSET_BASIS;
        if (values != null && positions != null) {
            for (int pos : positions) {
                hash = hashValue(hash, pos >= 0 && pos < values.length ? values[pos] : null);
            }
        }
        return hash;
    }

    protected static long hashValue(long hash, Object value) {
        if (value == null) {
            hash ^= 0xff;
            hash *= FNV_PRIME;
        } else {
            String text = value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                    : (value instanceof Double || value instanceof Float) ? BigDecimal.valueOf(((Number) value).doubleValue()).stripTrailingZeros().toPlainString()
                    : value.toString();
            for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
                hash ^= (b & 0xff);
                hash *= FNV_PRIME;
            }
        }
        // 分隔符
        hash ^= 0x1f;
        hash *= FNV_PRIME;
        return hash;
    }
}
