/*
 * What the sub tasks of one background task request share: the push voucher executor and a
 * bounded lookup cache of base data objects, the latter created lazily on first use.
 */
package kd.fi.v2.fah.cache.task;

import kd.fi.v2.fah.converters.basedata.BatchQueryDynamicObjectConvertor;
import kd.fi.v2.fah.task.executor.impl.FahTaskExecutorImpl;

/**
 * 任务共享组件: what the sub tasks of one background task request share.
 */
public class TaskShareComponentPack {

    public final long taskRequestId;

    public final long createTime;

    /**
     * 最大缓存的 DynamicObject 数
     */
    public final int maxDynamicObjectCacheCount;

    /**
     * 推送凭证执行器
     */
    public final FahTaskExecutorImpl pushVoucherExecutor;

    /**
     * 按ID批量查询基础资料对象的缓存, 最多缓存 maxDynamicObjectCacheCount 个
     */
    private volatile BatchQueryDynamicObjectConvertor dynLookupCache;

    public BatchQueryDynamicObjectConvertor getDynLookupCache() {
        if (dynLookupCache == null) {
            synchronized (this) {
                if (dynLookupCache == null) {
                    dynLookupCache = new BatchQueryDynamicObjectConvertor(maxDynamicObjectCacheCount);
                }
            }
        }
        return dynLookupCache;
    }

    public TaskShareComponentPack(long taskRequestId, int maxDynamicObjectCacheCount, FahTaskExecutorImpl pushVoucherExecutor) {
        this.taskRequestId = taskRequestId;
        this.createTime = System.currentTimeMillis();
        this.maxDynamicObjectCacheCount = maxDynamicObjectCacheCount;
        this.pushVoucherExecutor = pushVoucherExecutor;
    }
}
