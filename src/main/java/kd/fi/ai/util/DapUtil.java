/*
 * General accounting helpers; isNumeric tells whether a text is made of digits only (no sign, no
 * decimal point, not empty).
 */
package kd.fi.ai.util;

import kd.fi.v2.fah.utils.StringUtils;

/**
 * 核算通用工具
 */
public class DapUtil {

    private DapUtil() {
    }

    /**
     * 是否全部为数字字符, 如 "1001"; null、空串、带符号或小数点的文本均不是
     */
    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }
}
