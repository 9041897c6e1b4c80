/*
 * String helpers: empty checks for text and objects (blank text counts as empty), null-safe
 * comparison, substring and split, joining with null items written as empty, and lists of SQL
 * string literals with single quotes doubled.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * The private constructor leaves only the static helpers usable.
     */
    private StringUtils() {
    }

    /**
     * null 或去除首尾空白后为空串时返回true(表格里的空单元格和文本列的缺省值都存为 " ")
     */
    public static boolean isEmpty(CharSequence str) {
        // String.trim drops every char up to and including the space, so " " and "\t" are empty
        // here.
        return str == null || str.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * null 或文本形式去除首尾空白后为空串时返回true
     */
    public static boolean isEmpty(Object obj) {
        // Any object whose toString() trims to "" counts as empty, not only strings.
        return obj == null || obj.toString().trim().isEmpty();
    }

    /**
     * null 或文本形式只含空白字符时返回true
     */
    public static boolean isBlank(Object obj) {
        return obj == null || isBlank(obj.toString());
    }

    /**
     * null、空串或只含空白字符时返回true
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 对象的文本不为空白(null 为空白)
     */
    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    /**
     * 数组中至少有一个非空白的文本时返回true
     */
    public static boolean isNotBlank(String[] strs) {
        // The result is false for a null array, an empty array, or an array where every element is
        // null or whitespace.
        if (strs != null) {
            for (String str : strs) {
                if (!isBlank(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去除首尾空白(含控制字符)后为空串时也视为空
     */
    public static boolean isEmptyEx(String str) {
        // This is the same String.trim test as isEmpty, applied to a String.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmptyEx(String str) {
        return !isEmptyEx(str);
    }

    /**
     * 两者都为null时相等
     */
    public static boolean isEquals(String str1, String str2) {
        // The comparison is case-sensitive, and null equals only null.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 全部为数字字符(不含符号与小数点)时返回true; null或空串返回false
     */
    public static boolean isNumeric(String str) {
        // Whitespace-only input is rejected here. Character.isDigit also accepts non-ASCII digits,
        // while signs, spaces and "." make the result false, so "1.5" and " 12" are not numeric.
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * 截取前maxLength个字符; 不超长时原样返回
     */
    public static String getLimitString(String str, int maxLength) {
        // A null string is returned as null. For a non-null string longer than maxLength,
        // maxLength must not be negative, or substring throws.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    /**
     * 越界的起止位置被收拢到字符串范围内, 不抛异常
     */
    public static String substring(String str, int start, int end) {
        // A start below 0 becomes 0 and an end past the length becomes the length. For example,
        // ("abc", -2, 10) gives "abc", and ("abc", 2, 1) gives "".
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (start < 0) {
            start = 0;
        }
        if (end > len) {
            end = len;
        }
        if (start >= end) {
            return "";
        }
        return str.substring(start, end);
    }

    /**
     * 按任一分隔字符拆分
     *
     * @param keepEmptyItem 是否保留相邻分隔符之间的空串
     */
    public static String[] split(String str, boolean keepEmptyItem, char... separators) {
        if (str == null) {
            return null;
        }
        List<String> items = new ArrayList<>(8);
        int start = 0;
        // The loop runs to i == length so the text after the last separator is also emitted. For
        // example, "a,,b" with ',' gives [a, b], or [a, "", b] when keepEmptyItem is true, and ""
        // gives [] or [""].
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || isSeparator(str.charAt(i), separators)) {
                if (keepEmptyItem || i > start) {
                    items.add(str.substring(start, i));
                }
                start = i + 1;
            }
        }
        return items.toArray(new String[0]);
    }

    private static boolean isSeparator(char ch, char[] separators) {
        // With null or no separators, the whole string is a single item.
        if (separators == null) {
            return false;
        }
        for (char separator : separators) {
            if (ch == separator) {
                return true;
            }
        }
        return false;
    }

    /**
     * null元素输出为空串
     */
    public static String join(Object[] items, String separator) {
        // A null array gives null and an empty array gives "".
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // A null item still gets its separator, so {"a", null, "b"} joined with "," gives
            // "a,,b".
            if (items[i] != null) {
                builder.append(items[i]);
            }
        }
        return builder.toString();
    }

    public static String arrayToString(Object[] items, String separator) {
        return join(items, separator);
    }

    public static String collectionToString(Collection<?> items, String separator) {
        return items == null ? null : join(items.toArray(), separator);
    }

    public static String collectionToString(Collection<?> items) {
        return collectionToString(items, ",");
    }

    public static List<String> covertToStringList(Collection<?> items) {
        if (items == null) {
            // The empty list returned for null input is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>(items.size());
        for (Object item : items) {
            // Unlike join, null elements stay null here instead of becoming "".
            result.add(item == null ? null : item.toString());
        }
        return result;
    }

    /**
     * 生成SQL字符串常量列表, 如 'a','b'; 值中的单引号按SQL规则转义
     */
    public static String buildSQLStringValues(String... values) {
        // No values give an empty string rather than an empty pair of quotes.
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            appendSQLString(builder, values[i]);
        }
        return builder.toString();
    }

    /**
     * 先用valueGetter取出每个值的文本, 再生成SQL字符串常量列表
     */
    @SafeVarargs
    public static <T> String buildSQLStringValuesEx(Function<T, ?> valueGetter, T... values) {
        if (values == null || values.length == 0) {
            return "";
        }
        String[] items = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // The getter is applied to every element, including null elements, so it must handle
            // them. A null result is written as null.
            Object value = valueGetter.apply(values[i]);
            items[i] = value == null ? null : value.toString();
        }
        return buildSQLStringValues(items);
    }

    private static void appendSQLString(StringBuilder builder, String value) {
        if (value == null) {
            // A null value is written as the bare keyword null without quotes, so ("a", null)
            // gives 'a',null.
            builder.append("null");
            return;
        }
        // Each single quote is doubled, so O'Brien becomes 'O''Brien'.
        builder.append('\'').append(value.replace("'", "''")).append('\'');
    }
}
