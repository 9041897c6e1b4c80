/*
 * Constants of mapping relations: the default effective date 1900-01-01 and the default expiry
 * date 2999-12-31 used when a mapping line gives none.
 */
package kd.fi.v2.fah.constant;

import java.util.Calendar;
import java.util.Date;

/**
 * 映射关系常量
 */
public class FahMappingConstant {

    /**
     * 默认生效日期: 1900-01-01
     */
    public static final Date effectDate = buildDate(1900, Calendar.JANUARY, 1);

    /**
     * 默认失效日期: 2999-12-31
     */
    public static final Date expireDate = buildDate(2999, Calendar.DECEMBER, 31);

    private FahMappingConstant() {
    }

    private static Date buildDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return cal.getTime();
    }
}
