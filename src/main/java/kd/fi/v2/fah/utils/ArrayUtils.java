/*
 * Array helpers: text of any array, including primitive and nested arrays (null gives "null"), and
 * a list of the elements' texts that keeps null elements.
 */
package kd.fi.v2.fah.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数组工具
 */
public class ArrayUtils {

    /**
     * A zero-length array, so sharing it is harmless: it has no element to change.
     */
    public static final String[] Empty_String_Array = new String[0];

    private ArrayUtils() {
    }

    /**
     * 数组(含基本类型数组及嵌套数组)的文本形式, 如 [1, 2]; null 为 "null"; 非数组取 toString
     */
    public static String deepToString(Object array) {
        if (array == null) {
            return "null";
        }
        // Covers String[] and nested arrays. Arrays.deepToString also prints primitive arrays
        // nested inside, so new Object[]{new int[]{1, 2}} gives "[[1, 2]]".
        if (array instanceof Object[]) {
            return Arrays.deepToString((Object[]) array);
        }
        // Primitive arrays are not Object[], so each primitive type needs its own branch. Without
        // them the result would be the identity text, such as "[J@…".
        if (array instanceof long[]) {
            return Arrays.toString((long[]) array);
        }
        if (array instanceof int[]) {
            return Arrays.toString((int[]) array);
        }
        if (array instanceof short[]) {
            return Arrays.toString((short[]) array);
        }
        if (array instanceof byte[]) {
            return Arrays.toString((byte[]) array);
        }
        if (array instanceof char[]) {
            return Arrays.toString((char[]) array);
        }
        if (array instanceof boolean[]) {
            return Arrays.toString((boolean[]) array);
        }
        if (array instanceof double[]) {
            return Arrays.toString((double[]) array);
        }
        if (array instanceof float[]) {
            return Arrays.toString((float[]) array);
        }
        // Non-arrays fall through to their own toString.
        return array.toString();
    }

    /**
     * 长整型数组的文本形式, 如 [3, 120, 0]
     */
    public static String dumpArray(long[] array) {
        // A null array gives "null".
        return Arrays.toString(array);
    }

    /**
     * 各元素的文本形式(null 元素保留为 null)
     */
    public static List<String> toStringList(Object[] array) {
        // A null array gives a new empty list rather than null.
        if (array == null) {
            return new ArrayList<>(0);
        }
        List<String> result = new ArrayList<>(array.length);
        for (Object item : array) {
            result.add(item == null ? null : item.toString());
        }
        return result;
    }
}
