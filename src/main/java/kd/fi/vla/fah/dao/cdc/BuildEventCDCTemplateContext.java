/*
 * Holds the settings and running state of one event CDC build request: group size, cached group
 * count, template scheme, locked and merge-only request ids, counters for fetched headers, lines
 * and tasks, the event header id range, and lists of succeeded, failed and skipped request ids for
 * the current cycle. Callers fill the cycle lists, then call updateStatisticAndReset to add their
 * sizes to running totals and clear them. The key helper and writer pool are transient, so Java
 * serialization does not carry them and they are null after deserialization.
 */
package kd.fi.vla.fah.dao.cdc;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.DBPKGenHelper;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;

public class BuildEventCDCTemplateContext implements Serializable {
    /**
     * Cached group count used by the constructor that takes no explicit count.
     */
    public static final int Max_Cache_CDCTaskCnt = 5;
    protected long cdcRequestTaskId;
    protected int cdcTaskGrpSize;
    protected int cacheCDCGrpCnt;
    protected long templateSchemeId;
    /**
     * 锁定的请求id
     */
    protected List<Long> lockRequestIds;
    /**
     * 只进行合并的任务清单
     */
    protected List<Long> mergeOnlyRequestIds;
    /**
     * 处理所有数据的最大请求时间.
     */
    public Date maxRequestTime;
    /**
     * 是否等待业务数据全部就绪
     */
    protected boolean waitBizDataCompleted;
    /**
     * Read only through getTaskSeqNo, which increments it first, so the first number handed out is
     * 1.
     */
    protected AtomicInteger taskSeqNo;

    /**
     * Atomic so that increments from several threads are not lost; getResultStatistics reads its
     * current value.
     */
    public AtomicLong totalFetchEvtHeaderCnt = new AtomicLong(0);

    public AtomicLong totalEvtLineCnt = new AtomicLong(0);

    public AtomicInteger totalCDCTaskCnt = new AtomicInteger(0);
    /**
     * Both start at -1 and are changed through updateEventHeaderId or by direct writes to these
     * public fields.
     */
    public long minEventHdrId = -1;
    public long maxEventHdrId = -1;
    /**
     * Plain ints, so concurrent increments are not atomic, unlike the counters above.
     */
    public int successSaveDTOBatchCnt = 0;
    public int failedSaveDTOBatchCnt = 0;
    /**
     * Running totals of earlier cycles, filled only by updateStatisticAndReset.
     */
    private int totalSuccessRequestCnt = 0;
    private int totalFailedRequestCnt = 0;
    private int totalSkippedRequestCnt = 0;



    /**
     * Final and cleared in place, so a list obtained from its getter keeps working across cycles
     * and sees each reset.
     */
    private final List<Long> successRequestIds;

    private final List<Long> failedRequestIds;

    private final List<Long> skippedRequestIds;

    /**
     * Created only in the main constructor; transient, so a deserialized context has no key
     * helper.
     */
    private transient DBPKGenHelper cdcGrpPKGenHelper;

    /**
     * Null until setDbWriterPool is called; transient like the key helper.
     */
    private transient FahSimpleAsyncResultPool dbWriterPool;

    protected boolean success;




    /**
     * lockRequestIds and maxRequestTime stay null until set. The key helper is built for table
     * t_fah_cdc_grptask with argument 50.
     */
    public BuildEventCDCTemplateContext(long cdcRequestTaskId, int cdcTaskGrpSize, int cacheCDCGrpCnt, long schemeId, boolean waitBizDataCompleted) {
        this.cdcRequestTaskId = cdcRequestTaskId;
        this.cdcTaskGrpSize = cdcTaskGrpSize;
        this.cacheCDCGrpCnt = cacheCDCGrpCnt;
        this.templateSchemeId = schemeId;
        this.waitBizDataCompleted = waitBizDataCompleted;
        this.success = Boolean.FALSE;
        this.taskSeqNo = new AtomicInteger(0);
        this.successRequestIds = new LinkedList<>();
        this.failedRequestIds = new LinkedList<>();
        this.skippedRequestIds = new LinkedList<>();
        this.mergeOnlyRequestIds = new LinkedList<>();
        this.cdcGrpPKGenHelper = new DBPKGenHelper("t_fah_cdc_grptask", 50);
    }

    @Deprecated
    public BuildEventCDCTemplateContext(long cdcRequestTaskId, int cdcTaskGrpSize, int cacheCDCGrpCnt) {
        // Takes the scheme id from FAHCommonConstant and the wait flag from
        // FahOptimizeControlPanel.
        this(cdcRequestTaskId, cdcTaskGrpSize, cacheCDCGrpCnt, FAHCommonConstant.getTemplate_Universal_Journal_SchemeId(), FahOptimizeControlPanel.isUJSyncAfterBizDataCompleted());
    }


    public BuildEventCDCTemplateContext(long cdcRequestTaskId, long templateSchemeId, boolean waitBizDataCompleted) {
        // Group size comes from FahOptimizeControlPanel.getUJCDCTaskRecCnt and the cached group
        // count is Max_Cache_CDCTaskCnt, 5.
        this(cdcRequestTaskId, FahOptimizeControlPanel.getUJCDCTaskRecCnt(), Max_Cache_CDCTaskCnt, templateSchemeId, waitBizDataCompleted);
    }


    @Override
    public String toString() {
        return "BuildEventCDCTemplateContext{" +
                "requestId=" + cdcRequestTaskId +
                ", cdcTaskGrpSize=" + cdcTaskGrpSize +
                ", cacheCDCGrpCnt=" + cacheCDCGrpCnt +
                ", templateSchemeId=" + templateSchemeId +
                ", lockRequestIds=" + lockRequestIds +
                ", maxRequestTime=" + maxRequestTime +
                ", waitBizDataCompleted=" + waitBizDataCompleted +
                ", taskSeqNo=" + taskSeqNo +
                ", totalFetchEvtHeaderCnt=" + totalFetchEvtHeaderCnt +
                ", totalEvtLineCnt=" + totalEvtLineCnt +
                ", totalCDCTaskCnt=" + totalCDCTaskCnt +
                ", minEventHdrId=" + minEventHdrId +
                ", maxEventHdrId=" + maxEventHdrId +
                ", successSaveDTOBatchCnt=" + successSaveDTOBatchCnt +
                ", failedSaveDTOBatchCnt=" + failedSaveDTOBatchCnt +
                ", successRequestIds=" + successRequestIds +
                ", failedRequestIds=" + failedRequestIds +
                ", skippedRequestIds=" + skippedRequestIds +
                ", success=" + success +
                '}';
    }

    public int getTaskSeqNo() {
        // Each call advances the sequence, so calling it only to read the value consumes a number.
        return taskSeqNo.incrementAndGet();
    }

    public void updateEventHeaderId(long newEventHdrId){
        // Widens the recorded range when the new id lies outside it; the fields are plain longs,
        // so the update is not atomic.
        if(newEventHdrId > maxEventHdrId){
            maxEventHdrId = newEventHdrId;
        }
        if(minEventHdrId == -1 || newEventHdrId < minEventHdrId){
            minEventHdrId = newEventHdrId;
        }
    }

    public int getTotalCDCTaskCnt() {
        // Counts the locked request ids rather than reading the totalCDCTaskCnt counter; a null
        // list gives 0.
        return lockRequestIds != null ? lockRequestIds.size(): 0;
    }

    public long[] getResultStatistics(){
        // Ten slots, in this order: success, failed and skipped counts for the current cycle,
        // fetched headers, lines, min and max header id, task count, then successful and failed
        // save batches. The first three reflect only the current cycle, so read them before
        // updateStatisticAndReset.
        return new long[]{
                getSuccessRequestIds().size()
                ,getFailedRequestIds().size()
                ,getSkippedRequestIds().size()
                ,totalFetchEvtHeaderCnt.get()
                ,totalEvtLineCnt.get()
                ,minEventHdrId
                ,maxEventHdrId
                ,totalCDCTaskCnt.get()
                ,successSaveDTOBatchCnt
                ,failedSaveDTOBatchCnt
        };
    }

    /**
     * 重置状态，将周期数据添加到累计值里.
     */
    public void updateStatisticAndReset(){
        // Sizes must be added before the lists are cleared; in the opposite order the cycle's
        // counts would be lost.
        totalSuccessRequestCnt += successRequestIds.size();
        totalFailedRequestCnt += failedRequestIds.size();
        totalSkippedRequestCnt += skippedRequestIds.size();
        successRequestIds.clear();
        failedRequestIds.clear();
        skippedRequestIds.clear();
    }

    public long getCdcRequestTaskId() {
        return cdcRequestTaskId;
    }

    public int getCdcTaskGrpSize() {
        return cdcTaskGrpSize;
    }

    public int getCacheCDCGrpCnt() {
        return cacheCDCGrpCnt;
    }

    public long getTemplateSchemeId() {
        return templateSchemeId;
    }



    public boolean isWaitBizDataCompleted() {
        return waitBizDataCompleted;
    }

    public void setCdcRequestTaskId(long cdcRequestTaskId) {
        this.cdcRequestTaskId = cdcRequestTaskId;
    }

    public void setCdcTaskGrpSize(int cdcTaskGrpSize) {
        this.cdcTaskGrpSize = cdcTaskGrpSize;
    }

    public void setCacheCDCGrpCnt(int cacheCDCGrpCnt) {
        this.cacheCDCGrpCnt = cacheCDCGrpCnt;
    }

    public void setTemplateSchemeId(long templateSchemeId) {
        this.templateSchemeId = templateSchemeId;
    }

    public void setWaitBizDataCompleted(boolean waitBizDataCompleted) {
        this.waitBizDataCompleted = waitBizDataCompleted;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean setSuccess(boolean success) {
        // Returns its argument, so a caller can record and return the outcome in one expression.
        this.success = success;
        return success;
    }

    public List<Long> getLockRequestIds() {
        // Returns the live list, or null before setLockRequestIds is called.
        return lockRequestIds;
    }

    public void setLockRequestIds(List<Long> lockRequestIds) {
        this.lockRequestIds = lockRequestIds;
    }

    public List<Long> getMergeOnlyRequestIds() {
        return mergeOnlyRequestIds;
    }

    public void setMergeOnlyRequestIds(List<Long> mergeOnlyRequestIds) {
        this.mergeOnlyRequestIds = mergeOnlyRequestIds;
    }

    public Date getMaxRequestTime() {
        return maxRequestTime;
    }

    public void setMaxRequestTime(Date maxRequestTime) {
        this.maxRequestTime = maxRequestTime;
    }

    public List<Long> getSuccessRequestIds() {
        // Returns the live list; callers add ids directly to it during a cycle.
        return successRequestIds;
    }

    public List<Long> getFailedRequestIds() {
        return failedRequestIds;
    }

    public List<Long> getSkippedRequestIds() {
        return skippedRequestIds;
    }

    public DBPKGenHelper getCdcGrpPKGenHelper() {
        return cdcGrpPKGenHelper;
    }

    public FahSimpleAsyncResultPool getDbWriterPool() {
        return dbWriterPool;
    }

    public void setDbWriterPool(FahSimpleAsyncResultPool dbWriterPool) {
        this.dbWriterPool = dbWriterPool;
    }

    public int getTotalSkippedRequestCnt() {
        // Covers only cycles already folded in; ids still in the current lists are not counted
        // until the next reset.
        return totalSkippedRequestCnt;
    }

    public int getTotalFailedRequestCnt() {
        return totalFailedRequestCnt;
    }

    public int getTotalSuccessRequestCnt() {
        return totalSuccessRequestCnt;
    }

    public int getFailedSaveDTOBatchCnt() {
        return failedSaveDTOBatchCnt;
    }

    public int getSuccessSaveDTOBatchCnt() {
        return successSaveDTOBatchCnt;
    }

    public long getMaxEventHdrId() {
        return maxEventHdrId;
    }

    public long getMinEventHdrId() {
        return minEventHdrId;
    }

    public AtomicLong getTotalEvtLineCnt() {
        return totalEvtLineCnt;
    }

    public AtomicLong getTotalFetchEvtHeaderCnt() {
        return totalFetchEvtHeaderCnt;
    }
}
