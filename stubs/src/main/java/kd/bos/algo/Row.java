/*
 * Stand-in for the host platform's data-set row: values addressed by column name (any case) or by
 * zero-based index, converted on read.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Row {

    private final Map<String, Integer> index;
    private final Object[] values;

    public Row(Map<String, Integer> index, Object[] values) {
        this.index = index;
        this.values = values;
    }

    public Object[] values() {
        return values;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String field) {
        Integer i = index.get(field.toLowerCase(java.util.Locale.ROOT));
        if (i == null) {
            throw new IllegalArgumentException("Field " + field + " not found in " + index.keySet());
        }
        return values[i];
    }

    public String getString(String field) {
        return toStr(get(field));
    }

    public String getString(int i) {
        return toStr(get(i));
    }

    public Long getLong(String field) {
        return toLong(get(field));
    }

    public Long getLong(int i) {
        return toLong(get(i));
    }

    public Integer getInteger(String field) {
        Long v = toLong(get(field));
        return v == null ? null : v.intValue();
    }

    public Integer getInteger(int i) {
        Long v = toLong(get(i));
        return v == null ? null : v.intValue();
    }

    public BigDecimal getBigDecimal(String field) {
        return toDecimal(get(field));
    }

    public BigDecimal getBigDecimal(int i) {
        return toDecimal(get(i));
    }

    public Boolean getBoolean(String field) {
        return toBool(get(field));
    }

    public Boolean getBoolean(int i) {
        return toBool(get(i));
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public Date getDate(int i) {
        return (Date) get(i);
    }

    static String toStr(Object v) {
        return v == null ? null : v.toString();
    }

    static Long toLong(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }

    static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    static Boolean toBool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }

    static List<Object> asList(Row row) {
        return java.util.Arrays.asList(row.values);
    }
}
