/*
 * Mapping data helpers: a date equal to the default effective or expiry date is not shown, so null
 * is returned for it; other dates are returned as they are.
 */
package kd.fi.v2.fah.utils;

import java.util.Date;

import kd.fi.v2.fah.constant.FahMappingConstant;

/**
 * 映射数据工具
 */
public class FahMappingUtils {

    /**
     * 默认日期不显示: 生效日期等于默认生效日期, 或失效日期等于默认失效日期时返回null, 否则返回日期本身
     *
     * @param isEffectDate true: 生效日期, false: 失效日期
     */
    public static Date dateIsEquals(Date date, boolean isEffectDate) {
        if (date == null) {
            return null;
        }
        Date defaultDate = isEffectDate ? FahMappingConstant.effectDate : FahMappingConstant.expireDate;
        return DateValueUtils.truncateDate(null, date).getTime() == defaultDate.getTime() ? null : date;
    }
}
