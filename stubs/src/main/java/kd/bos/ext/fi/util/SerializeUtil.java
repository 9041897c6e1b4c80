/*
 * Stand-in for the host platform's finance serialization helper: JSON through fastjson; text that
 * is not JSON of the asked type deserializes to null.
 */
package kd.bos.ext.fi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class SerializeUtil {

    private SerializeUtil() {
    }

    public static String serialize(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T deserialize(String text, Class<T> type) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(text, type);
        } catch (JSONException e) {
            return null;
        }
    }
}
