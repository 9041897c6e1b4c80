/*
 * One mapping condition (input) row: values ordered by condition field, with row number,
 * organization group and effective and expiry dates. isSameData compares a search's inputs with the
 * row by normalized text, so null, blank and zero are all empty and Long 5 equals "5".
 */
package kd.fi.v2.fah.models.mapping.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.fi.v2.fah.models.mapping.ISearchParamValueSet;
import kd.fi.v2.fah.models.valueset.IBaseValueSet;
import kd.fi.v2.fah.models.valueset.IValueSetMeta;

/**
 * 一行映射条件数据: 按映射条件字段序号排列的值, 以及行序号、所属组织(组织分组)和生效、失效日期
 *
 * @param <T> 值的类型
 */
public class ArrayDataValueSetImpl<T> implements IBaseValueSet {

    private final IValueSetMeta meta;

    /**
     * Stored and returned by getValues as the same array, so a change made through getValues
     * changes this row; must not be null because isSameData reads its length.
     */
    private final T[] values;

    private final Integer serialNumber;

    private final Long orgGroupId;

    private final Date effectDate;

    private final Date expireDate;

    /**
     * No checks are made; values, dates and ids are kept exactly as passed.
     */
    public ArrayDataValueSetImpl(IValueSetMeta meta, T[] values, Integer serialNumber, Long orgGroupId,
                                 Date effectDate, Date expireDate) {
        this.meta = meta;
        this.values = values;
        this.serialNumber = serialNumber;
        this.orgGroupId = orgGroupId;
        this.effectDate = effectDate;
        this.expireDate = expireDate;
    }

    @Override
    public IValueSetMeta getMeta() {
        return meta;
    }

    @Override
    public Object[] getValues() {
        return values;
    }

    public Integer getSerialNumber() {
        return serialNumber;
    }

    public Long getOrgGroupId() {
        return orgGroupId;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * 查询参数的各输入值与本行各值是否一一相同; 按规范文本比较: null、空白文本和数值0都是空值, 整数按十进制文本,
     * 小数去掉末尾的0, 布尔值为 Y/N, 日期为 yyyy-MM-dd(带时间时为 yyyy-MM-dd HH:mm:ss), 文本去掉首尾空白.
     * 所以 Long 5 与 "5" 相同
     */
    public boolean isSameData(ISearchParamValueSet searchParam) {
        // A null search array counts as length 0.
        Object[] searchValues = searchParam.getValues();
        int searchLen = searchValues == null ? 0 : searchValues.length;
        // Walks the longer of the two arrays and treats missing positions as null, so trailing
        // empty values do not matter: row ["A", 0L] against search ["A"] compares "" with "" at
        // position 1 and returns true.
        int len = Math.max(values.length, searchLen);
        for (int i = 0; i < len; i++) {
            Object own = i < values.length ? values[i] : null;
            Object other = i < searchLen ? searchValues[i] : null;
            if (!normalize(own).equals(normalize(other))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order of checks matters: text is trimmed before any number test, integral types go
     * through long, and zero of every numeric type becomes "" like null, while Boolean false
     * becomes "N" and is not empty.
     */
    private static String normalize(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof CharSequence) {
            return value.toString().trim();
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            long number = ((Number) value).longValue();
            return number == 0L ? "" : Long.toString(number);
        }
        if (value instanceof BigInteger) {
            return BigInteger.ZERO.equals(value) ? "" : value.toString();
        }
        if (value instanceof Number) {
            // Non-BigDecimal numbers such as Double go through their text form; BigDecimal
            // "100.00" strips to 1E+2, and toPlainString gives "100", equal to Long 100.
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
            return number.signum() == 0 ? "" : number.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "Y" : "N";
        }
        if (value instanceof Date) {
            return formatDate((Date) value);
        }
        return value.toString().trim();
    }

    /**
     * yyyy-MM-dd, 带时间时为 yyyy-MM-dd HH:mm:ss
     */
    private static String formatDate(Date date) {
        // Uses the default time zone; milliseconds are not checked, so a value at 00:00:00 with
        // milliseconds still prints date-only. A new SimpleDateFormat is made per call since that
        // class is not thread-safe.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        boolean dateOnly = cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0
                && cal.get(Calendar.SECOND) == 0;
        return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Override
    public String toString() {
        // Lists values last with Arrays.toString so the array contents are shown, not its
        // identity.
        return "ArrayDataValueSetImpl{serialNumber=" + serialNumber + ", orgGroupId=" + orgGroupId + ", effectDate="
                + effectDate + ", expireDate=" + expireDate + ", values=" + Arrays.toString(values) + '}';
    }
}
