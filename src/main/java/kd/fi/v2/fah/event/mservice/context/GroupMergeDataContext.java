/*
 * Shared state of a voucher group-and-merge run: the vouchers taking part (empty when none are
 * given), the voucher tracker, the report context, and caches of voucher header key values and of
 * the source system of each bill type.
 */
package kd.fi.v2.fah.event.mservice.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.fi.v2.fah.models.context.FahVoucherTrackerContext;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

/**
 * 凭证分组合并的上下文: 参与合并的凭证、凭证跟踪信息、报告信息, 以及合并中共用的缓存
 */
public class GroupMergeDataContext {

    private final List<Long> voucherIds;

    private final FahVoucherTrackerContext tracker;

    private final BuildVoucherReportInfoContext reportContext;

    /**
     * 凭证ID -> 凭证头关键字段值
     */
    private Map<Long, Object[]> headKeyValueCache = new HashMap<>(16);

    /**
     * 单据类型 -> 来源系统(业务应用)
     */
    private final Map<String, String> billNameAndsys = new ConcurrentHashMap<>(8);

    public GroupMergeDataContext(List<Long> voucherIds, FahVoucherTrackerContext tracker,
                                 BuildVoucherReportInfoContext reportContext) {
        this.voucherIds = voucherIds == null ? Collections.emptyList() : voucherIds;
        this.tracker = tracker;
        this.reportContext = reportContext;
    }

    public List<Long> getVoucherIds() {
        return voucherIds;
    }

    public FahVoucherTrackerContext getTracker() {
        return tracker;
    }

    public BuildVoucherReportInfoContext getReportContext() {
        return reportContext;
    }

    public Map<Long, Object[]> getHeadKeyValueCache() {
        return headKeyValueCache;
    }

    public void setHeadKeyValueCache(Map<Long, Object[]> headKeyValueCache) {
        this.headKeyValueCache = headKeyValueCache;
    }

    public Map<String, String> getBillNameAndsys() {
        return billNameAndsys;
    }
}
