/*
 * An accounting period: id, begin and end dates, whether it is an adjustment period, and its
 * period type.
 */
package kd.fi.v2.fah.models.xla;

import java.util.Date;

/**
 * 会计期间: 期间ID、起止日期、是否调整期、期间类型
 */
public class XLAPeriod {

    private final Long id;

    private final Date beginDate;

    private final Date endDate;

    private final boolean adjustPeriod;

    private final long periodType;

    public XLAPeriod(Long id, Date beginDate, Date endDate, boolean adjustPeriod, long periodType) {
        this.id = id;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.adjustPeriod = adjustPeriod;
        this.periodType = periodType;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "XLAPeriod{id=" + id + ", beginDate=" + beginDate + ", endDate=" + endDate + ", adjustPeriod="
                + adjustPeriod + ", periodType=" + periodType + '}';
    }
}
