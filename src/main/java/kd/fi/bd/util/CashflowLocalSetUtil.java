/*
 * Tells whether an accounting org has the localized cash flow setting enabled on a date, from the
 * gl_cashflowlocalset entity (an enabled setting effective on or before the date). A variant keeps
 * the answer per org and day in the host's thread cache, which lives as long as the running job.
 */
package kd.fi.bd.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.cache.ThreadCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 现金流量本地化设置: 核算组织在某日是否启用了本地化的现金流量设置(启用后主表现金流量金额取反向).
 * 设置来自实体 gl_cashflowlocalset(组织 org, 生效日期 effectivedate, 启用 enable).
 */
public class CashflowLocalSetUtil {

    private static final String ENTITY = "gl_cashflowlocalset";

    private CashflowLocalSetUtil() {
    }

    /**
     * 组织在该日期是否已启用本地化设置: 存在已启用且生效日期不晚于该日期的设置即为真
     */
    public static boolean isLocalSet(Long orgId, Date date) {
        if (orgId == null || orgId == 0L) {
            return false;
        }
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("enable", "=", Boolean.TRUE));
        if (date != null) {
            filter = filter.and(new QFilter("effectivedate", "<=", date));
        }
        return QueryServiceHelper.exists(ENTITY, new QFilter[]{filter});
    }

    /**
     * 同 isLocalSet, 结果按组织和日期(天)缓存在线程缓存(ThreadCache)中, 随当前任务结束而清空
     */
    public static boolean isLocalSetThread(Long orgId, Date date) {
        String key = CashflowLocalSetUtil.class.getName() + "|" + orgId + "|" + (date == null ? "" : new SimpleDateFormat("yyyyMMdd").format(date));
        return ThreadCache.<Boolean>get(key, () -> isLocalSet(orgId, date));
    }
}
