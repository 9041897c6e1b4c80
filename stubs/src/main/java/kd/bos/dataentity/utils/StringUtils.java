/*
 * Stand-in for the host platform's string helpers: emptiness checks, equality and joining.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Blank means null or only whitespace after trim. Join puts the separator between every pair of
 * entries and writes nothing for a null entry, so {a, null, b} with ',' gives "a,,b"; a null array
 * or iterable gives null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String join(Object[] values, char separator) {
        return join(values, String.valueOf(separator));
    }

    public static String join(Object[] values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (values[i] != null) {
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static String join(Iterable<?> values, String separator) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            if (value != null) {
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
