/*
 * Date helpers: cut a date to the start of its day, optionally reusing the caller's Calendar, and
 * give the earliest date (1900-01-01) as a new object on each call.
 */
package kd.fi.v2.fah.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期值工具
 */
public class DateValueUtils {

    /**
     * 去掉时分秒(毫秒), 只保留日期; 使用调用方给出的Calendar, 以便批量处理时复用. null返回null
     */
    public static Date truncateDate(Calendar calendar, Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = calendar == null ? Calendar.getInstance() : calendar;
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * 最早的日期(1900-01-01 00:00:00), 用作比较时的下限; 每次返回新的对象
     */
    public static Date getFirstDate() {
        return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
    }
}
