/*
 * The group key for merging data: the parent group id and the values of the grouping dimensions.
 * Values are normalised first (whole numbers as Long, decimals without trailing zeros, dates as
 * milliseconds, blank text as null) so equal values read as different types give the same key; the
 * key hash is a stable 64-bit hash that may be saved and compared.
 */
package kd.fi.v2.fah.storage.tables.common;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/**
 * 数据合并的分组键: 父分组ID加各分组维度的值. 维度值先规整(整数统一为 Long、金额去掉末尾的0、
 * 日期取毫秒数、空白文本视为空值), 使数据库读出的不同类型的同一值得到相同的键.
 * keyHash 为与运行环境无关的64位哈希, 可保存到数据库中用于排序和比较.
 */
public class DataMergeGrpKey {

    private final Long parentGrpId;

    private final Object[] keyValues;

    private final long keyHash;

    public DataMergeGrpKey(Long parentGrpId, Object[] keyValues) {
        this.parentGrpId = parentGrpId;
        this.keyValues = new Object[keyValues.length];
        for (int i = 0; i < keyValues.length; i++) {
            this.keyValues[i] = normalize(keyValues[i]);
        }
        this.keyHash = calcKeyHash(parentGrpId, this.keyValues);
    }

    protected static Object normalize(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            return decimal.signum() == 0 ? BigDecimal.ZERO : decimal.stripTrailingZeros();
        }
        if (value instanceof Double || value instanceof Float) {
            return normalize(BigDecimal.valueOf(((Number) value).doubleValue()));
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.isEmpty() ? null : text;
        }
        return value;
    }

    /**
     * FNV-1a 64位哈希, 按各值的文本计算
     */
    protected static long calcKeyHash(Long parentGrpId, Object[] values) {
        long hash = 0xcbf29ce484222325L;
        hash = mix(hash, String.valueOf(parentGrpId));
        for (Object value : values) {
            hash = mix(hash, value == null ? "\u0000" : value.getClass().getSimpleName() + ':' + value);
        }
        return hash;
    }

    private static long mix(long hash, String text) {
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        hash ^= 0xff;
        hash *= 0x100000001b3L;
        return hash;
    }

    public Long getParentGrpId() {
        return parentGrpId;
    }

    public long getKeyHash() {
        return keyHash;
    }

    @Override
    public int hashCode() {
        return (int) (keyHash ^ (keyHash >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataMergeGrpKey)) {
            return false;
        }
        DataMergeGrpKey other = (DataMergeGrpKey) o;
        return keyHash == other.keyHash
                && (parentGrpId == null ? other.parentGrpId == null : parentGrpId.equals(other.parentGrpId))
                && Arrays.equals(keyValues, other.keyValues);
    }

    @Override
    public String toString() {
        return "DataMergeGrpKey{parent=" + parentGrpId + ", values=" + Arrays.toString(keyValues) + ", hash=" + keyHash + '}';
    }
}
