/*
 * The executor types of asynchronous tasks, each with its thread name prefix and maximum number of
 * tasks running at once; 0 means run in the calling thread, and below 0 means no limit.
 */
package kd.fi.v2.fah.task.executor;

/**
 * 异步任务的执行器类型: 每种类型有自己的线程名前缀及最大并发数; 并发数为0时在调用线程中同步执行, 小于0表示不限
 */
public enum FahExecutorTaskTypeEnum {
    /**
     * 在调用线程中同步执行
     */
    SyncThread("fah-sync", 0),
    /**
     * 单次后台执行, 不限并发
     */
    Execute_Once("fah-once", -1),
    /**
     * 单据分发及凭证推送
     */
    BillDispatch("fah-bill-dispatch", 8),
    /**
     * 事件及分录数据保存
     */
    BuildEventAndXlaDB("fah-evt-xla-db", 4),
    /**
     * 凭证分录保存
     */
    SaveVchLineDB("fah-vch-line-db", 4),
    /**
     * 合并分组关联临时数据保存
     */
    SaveMergeGrpLnkTmpDB("fah-merge-lnk-db", 4),
    /**
     * 通用序时账CDC同步
     */
    UJ_CDC_Sync_Task("fah-uj-cdc", 4),
    ;

    final String threadNamePrefix;
    final int maxThreadCnt;

    FahExecutorTaskTypeEnum(String threadNamePrefix, int maxThreadCnt) {
        this.threadNamePrefix = threadNamePrefix;
        this.maxThreadCnt = maxThreadCnt;
    }

    public String getThreadNamePrefix() {
        return threadNamePrefix;
    }

    public int getMaxThreadCnt() {
        return maxThreadCnt;
    }
}
