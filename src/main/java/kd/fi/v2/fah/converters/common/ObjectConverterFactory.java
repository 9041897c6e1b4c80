/*
 * Converts values between common types (text, whole numbers, decimals, booleans, dates, chars).
 * Null or blank values give null; the variants with a default return it when conversion fails,
 * getLong and getInteger give null for non-numeric text, and the other plain variants throw
 * IllegalArgumentException on values they cannot convert.
 */
package kd.fi.v2.fah.converters.common;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * 常用数据类型之间的值转换: 空值(null 或空白文本)转换为 null; 带默认值的方法在空值或无法转换时返回默认值,
 * 不带默认值的 getLong/getInteger 遇到非数字文本时返回 null(调用方以此区分编码与Id),
 * 其余不带默认值的方法遇到无法转换的值时抛出 IllegalArgumentException.
 */
public class ObjectConverterFactory {

    /**
     * Static helpers turn a loosely typed value into a String, Long, Integer, BigDecimal, Boolean,
     * Date or Character. convert picks the helper that matches the target class, and
     * CommonDataTypeEnums ties each supported class to convert. Each plain getter deals with null
     * and blank input first, then with exact or numeric types, and only then parses the trimmed
     * text. Each overload that takes a default wraps the plain getter and turns both a null result
     * and any RuntimeException into that default. getDate tries DATE_PATTERNS in array order.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};

    /**
     * 常用数据类型
     */
    public enum CommonDataTypeEnums {
        /**
         * Each constant's name matches the simple name of the Java class it carries, and its
         * convert passes that class to the outer dispatcher.
         */
        String(String.class),
        Long(Long.class),
        Integer(Integer.class),
        BigDecimal(BigDecimal.class),
        Boolean(Boolean.class),
        Date(Date.class),
        Character(Character.class),
        ;

        private final Class<?> javaType;

        CommonDataTypeEnums(Class<?> javaType) {
            this.javaType = javaType;
        }

        public Class<?> getJavaType() {
            return javaType;
        }

        /**
         * 把值转换为本类型
         */
        public Object convert(Object value) {
            // The outer class name is required here: the enum's own one-argument convert hides the
            // two-argument outer method by name, so an unqualified call would not resolve.
            return ObjectConverterFactory.convert(value, javaType);
        }
    }

    private ObjectConverterFactory() {
    }

    private static boolean isBlank(Object value) {
        // Whitespace-only text of any CharSequence, such as a StringBuilder, counts as blank; any
        // other object is blank only when it is null.
        return value == null || (value instanceof CharSequence && value.toString().trim().isEmpty());
    }

    public static Long getLong(Object value) {
        if (isBlank(value)) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        // Other Number types are narrowed with longValue, which drops any fraction: a Double 2.9
        // yields 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        try {
            // Text that is not a plain long, such as "12.0" or "1e3", is retried below as a
            // decimal.
            return java.lang.Long.valueOf(text);
        } catch (NumberFormatException e) {
            BigDecimal number = toBigDecimalOrNull(text);
            // longValueExact gives 12 for "12.0" and 1000 for "1e3", but throws
            // ArithmeticException for "12.5" or for a value beyond the long range; non-numeric
            // text gives null instead.
            return number == null ? null : number.longValueExact();
        }
    }

    public static Long getLong(Object value, Long defaultValue) {
        try {
            Long result = getLong(value);
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static Integer getInteger(Object value) {
        if (isBlank(value)) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof BigDecimal) {
            // The BigDecimal is first truncated toward zero, so 7.9 gives 7; intValueExact then
            // throws if the result exceeds the int range.
            return ((BigDecimal) value).toBigInteger().intValueExact();
        }
        if (value instanceof Number) {
            // Math.toIntExact throws ArithmeticException when the long lies outside the int range,
            // for example a Long of 3000000000.
            return Math.toIntExact(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value.toString().trim();
        try {
            return java.lang.Integer.valueOf(text);
        } catch (NumberFormatException e) {
            BigDecimal number = toBigDecimalOrNull(text);
            // As in getLong, "5.0" yields 5, "5.5" throws, and non-numeric text yields null.
            return number == null ? null : number.intValueExact();
        }
    }

    public static Integer getInteger(Object value, Integer defaultValue) {
        try {
            Integer result = getInteger(value);
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 文本形式; 只有 null 转换为 null, 空白文本原样返回
     */
    public static String getString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 becomes "1000"
            // rather than "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    /**
     * true/yes/y/1 为真, false/no/n/0 为假(不区分大小写); 数值非0为真
     */
    public static Boolean getBoolean(Object value) {
        if (isBlank(value)) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, fractions such as 0.5 included; the comparison goes
            // through double.
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text) || "y".equalsIgnoreCase(text)) {
            return java.lang.Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text) || "no".equalsIgnoreCase(text) || "n".equalsIgnoreCase(text)) {
            return java.lang.Boolean.FALSE;
        }
        // Text outside the two accepted sets, such as "2" or "ok", is an error rather than false.
        throw new IllegalArgumentException("Cannot convert to Boolean: " + text);
    }

    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        try {
            Boolean result = getBoolean(value);
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static BigDecimal getBigDecimal(Object value) {
        if (isBlank(value)) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Integral boxed types convert exactly through their long value.
        if (value instanceof java.lang.Long || value instanceof java.lang.Integer || value instanceof Short
                || value instanceof Byte) {
            return java.math.BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof java.math.BigInteger) {
            return new BigDecimal((java.math.BigInteger) value);
        }
        // Every other Number, such as a Double, goes through its text, so a Double 0.1 becomes 0.1
        // rather than its binary expansion; text that BigDecimal cannot parse, a Double NaN
        // rendered as "NaN" included, ends in IllegalArgumentException.
        return toBigDecimal(value.toString().trim());
    }

    public static BigDecimal getBigDecimal(Object value, BigDecimal defaultValue) {
        try {
            BigDecimal result = getBigDecimal(value);
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * 日期: 支持 Date、LocalDate、LocalDateTime、毫秒数, 以及 yyyy-MM-dd[ HH:mm[:ss]]、yyyy/MM/dd[ HH:mm:ss]、
     * yyyyMMdd 形式的文本
     */
    public static Date getDate(Object value) {
        if (isBlank(value)) {
            return null;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDate) {
            // LocalDate and LocalDateTime are placed in the JVM's default time zone, LocalDate at
            // the start of its day, so the resulting instant depends on that zone.
            return java.util.Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDateTime) {
            return java.util.Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof Number) {
            // A number is read as milliseconds since the epoch.
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            // A new SimpleDateFormat is built per pattern on each call, because SimpleDateFormat
            // carries mutable parse state; this way no instance is shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over into the following year.
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            // The full-length check rejects partial matches: the date-only pattern can parse the
            // front of a date-time text, but the position then stops before the time, so the loop
            // moves on to the next pattern.
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        throw new IllegalArgumentException("Cannot convert to Date: " + text);
    }

    /**
     * 字符: 文本取首个字符, 数值按字符编码
     */
    public static Character getCharacter(Object value) {
        // Unlike the other getters, only null maps to null here: blank text such as " " yields a
        // space character, and only the empty string yields null.
        if (value == null) {
            return null;
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        if (value instanceof Number) {
            // The cast keeps the low 16 bits of the int value, so the number is taken as a UTF-16
            // code unit.
            return (char) ((Number) value).intValue();
        }
        String text = value.toString();
        return text.isEmpty() ? null : text.charAt(0);
    }

    /**
     * 转换为指定类型的值; 值已是该类型时原样返回, 不支持的类型原样返回
     */
    public static Object convert(Object value, Class<?> targetType) {
        // A null value, or a value already of the target type, returns unchanged. A primitive
        // target class never matches isInstance, so a Long with target long.class goes on to
        // getLong, which returns it as it is.
        if (value == null || targetType == null || targetType.isInstance(value)) {
            return value;
        }
        if (targetType == java.lang.Long.class || targetType == long.class) {
            return getLong(value);
        }
        if (targetType == java.lang.Integer.class || targetType == int.class) {
            return getInteger(value);
        }
        if (targetType == java.lang.String.class) {
            return getString(value);
        }
        if (targetType == java.lang.Boolean.class || targetType == boolean.class) {
            return getBoolean(value);
        }
        if (targetType == java.math.BigDecimal.class) {
            return getBigDecimal(value);
        }
        if (targetType == java.util.Date.class) {
            return getDate(value);
        }
        if (targetType == java.lang.Character.class || targetType == char.class) {
            return getCharacter(value);
        }
        // Targets without a helper, such as LocalDate, return the input unchanged rather than
        // failing.
        return value;
    }

    /**
     * Used by the integer getters, whose rule is null for non-numeric text; toBigDecimal below
     * throws instead and serves getBigDecimal.
     */
    private static BigDecimal toBigDecimalOrNull(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal toBigDecimal(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot convert to number: " + text, e);
        }
    }
}
