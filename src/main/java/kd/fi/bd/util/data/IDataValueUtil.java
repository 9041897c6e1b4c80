/*
 * Parameter value conversion: turns a Boolean, a number (non-zero is true) or a text such as
 * "true", "1", "y" or "yes" into a boolean; anything else, null included, is false.
 */
package kd.fi.bd.util.data;

import java.math.BigDecimal;

/**
 * 参数值转换工具
 */
public interface IDataValueUtil {

    /**
     * 转为布尔值: Boolean 原样; 数值非0为真; 文本 "true"/"1"/"y"/"yes"(不区分大小写)为真; 其余及null为假
     */
    static boolean getBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() != 0;
        }
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "y".equalsIgnoreCase(text)
                || "yes".equalsIgnoreCase(text);
    }
}
