/*
 * Looks up accounting periods: finds the bd_period of a period type whose date range contains a
 * given date, and returns either its end date or the fully loaded period, or null when none fits.
 */
package kd.fi.ai.mservice.dao;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 基础资料加载: periods of a period type by date.
 */
public class BaseDataLoader {

    private BaseDataLoader() {
    }

    /**
     * The end date of the period (of the given period type) that contains the date; null when no
     * period contains it.
     */
    public static Date getEndDateForPeriod(Date date, long periodTypeId) {
        DynamicObject period = findPeriod(date, periodTypeId);
        return period == null ? null : period.getDate("enddate");
    }

    /**
     * The period (of the given period type) that contains the date, fully loaded; null when no
     * period contains it.
     */
    public static DynamicObject getPeriod(Date date, long periodTypeId) {
        DynamicObject period = findPeriod(date, periodTypeId);
        return period == null ? null : BusinessDataServiceHelper.loadSingleFromCache(period.getLong("id"), "bd_period");
    }

    protected static DynamicObject findPeriod(Date date, long periodTypeId) {
        if (date == null) {
            return null;
        }
        QFilter begin = new QFilter("begindate", QCP.less_equals, date);
        QFilter end = new QFilter("enddate", QCP.large_equals, date);
        QFilter type = new QFilter("periodtype", QCP.equals, periodTypeId);
        return BusinessDataServiceHelper.loadSingleFromCache("bd_period", "id,enddate", new QFilter[]{begin, end, type});
    }
}
