/*
 * Stand-in for the host platform's finance serialization helper: JSON through fastjson.
 */
package kd.bos.ext.fi.util;

import com.alibaba.fastjson.JSON;

public final class SerializeUtil {

    private SerializeUtil() {
    }

    public static String serialize(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T deserialize(String text, Class<T> type) {
        return text == null || text.isEmpty() ? null : JSON.parseObject(text, type);
    }
}
