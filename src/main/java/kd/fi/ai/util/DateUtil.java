/*
 * Date helpers: a fresh yyyy-MM-dd formatter per call, and a check whether a date lies within an
 * effective range, both ends inclusive, where a missing bound or a missing date counts as in range.
 */
package kd.fi.ai.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 短日期格式 yyyy-MM-dd; 每次返回新实例(SimpleDateFormat 非线程安全)
     */
    public static SimpleDateFormat getShort2Format() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * 查询日期是否在生效区间内: 生效日期为空视为一直生效起, 失效日期为空视为永不失效;
     * 两端均含. 查询日期为空时视为生效
     */
    public static boolean isAffective(Date queryDate, Date effectDate, Date expireDate) {
        if (queryDate == null) {
            return true;
        }
        if (effectDate != null && queryDate.before(effectDate)) {
            return false;
        }
        return expireDate == null || !queryDate.after(expireDate);
    }
}
