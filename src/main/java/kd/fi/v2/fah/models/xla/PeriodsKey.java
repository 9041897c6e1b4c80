/*
 * Cache key for looking up an accounting period: a date with a period type. Two keys are equal when
 * both the date and the period type are equal.
 */
package kd.fi.v2.fah.models.xla;

import java.util.Date;
import java.util.Objects;

/**
 * 会计期间查询的缓存键: 日期 + 期间类型
 */
public final class PeriodsKey {

    private final Date date;

    private final long periodType;

    private PeriodsKey(Date date, long periodType) {
        this.date = date;
        this.periodType = periodType;
    }

    public static PeriodsKey of(Date date, long periodType) {
        return new PeriodsKey(date, periodType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PeriodsKey that = (PeriodsKey) o;
        return periodType == that.periodType && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, periodType);
    }
}
