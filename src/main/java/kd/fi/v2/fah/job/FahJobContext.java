/*
 * Context of an accounting element generation job: request id, preview flag, task logger, source
 * operation and reverse operation, a shared partition group counter and job settings. It also
 * totals the bills handled per bill type (thread-safe).
 */
package kd.fi.v2.fah.job;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.fi.v2.fah.log.FahBgTaskLogger;

/**
 * 会计要素生成作业的上下文
 */
public class FahJobContext implements IFahJobContext {

    private Long requestId;

    private boolean preview;

    private FahBgTaskLogger fahBgTaskLogger;

    private String srcOpr;

    private String srcReOpr;

    /**
     * One counter per context by default. The setter lets several contexts hand out partition
     * group numbers from a single shared counter.
     */
    private AtomicInteger partitionGrpCode = new AtomicInteger();

    private int bigEntrySizeConfig;

    /**
     * Volatile, so a flag written by one thread is seen by the others without locking. It is a
     * plain read and write, not a compare-and-set.
     */
    private volatile boolean writeBackTaskUsing;

    /**
     * 作业处理的单据类型及单据数
     */
    private final Map<String, Integer> billTypeCnt = new LinkedHashMap<>(4);

    public FahJobContext() {
    }

    /**
     * Only the request id is set. The logger stays null, so addDetailEntry only counts until a
     * logger is given.
     */
    public FahJobContext(Long requestId) {
        this.requestId = requestId;
    }

    /**
     * 记录作业处理的单据类型及单据数, 同一单据类型累加
     */
    public synchronized void addDetailEntry(String billType, int billCnt) {
        // Counts for the same bill type are summed. For example, ("A", 3) then ("A", 2) gives A=5,
        // and LinkedHashMap keeps the order in which types first appeared.
        billTypeCnt.merge(billType, billCnt, Integer::sum);
        if (fahBgTaskLogger != null) {
            // The log line carries only this call's count, not the running total.
            fahBgTaskLogger.addDetailEntry(String.format("billType: %1$s, billCnt: %2$d", billType, billCnt));
        }
    }

    public synchronized Map<String, Integer> getBillTypeCnt() {
        // Copies under the same lock as addDetailEntry, so a caller can iterate the copy while
        // other threads keep adding.
        return new LinkedHashMap<>(billTypeCnt);
    }

    @Override
    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    @Override
    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    @Override
    public FahBgTaskLogger getFahBgTaskLogger() {
        return fahBgTaskLogger;
    }

    public void setFahBgTaskLogger(FahBgTaskLogger fahBgTaskLogger) {
        this.fahBgTaskLogger = fahBgTaskLogger;
    }

    @Override
    public String getSrcOpr() {
        return srcOpr;
    }

    public void setSrcOpr(String srcOpr) {
        this.srcOpr = srcOpr;
    }

    @Override
    public String getSrcReOpr() {
        return srcReOpr;
    }

    public void setSrcReOpr(String srcReOpr) {
        this.srcReOpr = srcReOpr;
    }

    @Override
    public AtomicInteger getPartitionGrpCode() {
        return partitionGrpCode;
    }

    public void setPartitionGrpCode(AtomicInteger partitionGrpCode) {
        this.partitionGrpCode = partitionGrpCode;
    }

    @Override
    public int getBigEntrySizeConfig() {
        return bigEntrySizeConfig;
    }

    public void setBigEntrySizeConfig(int bigEntrySizeConfig) {
        this.bigEntrySizeConfig = bigEntrySizeConfig;
    }

    @Override
    public boolean isWriteBackTaskUsing() {
        return writeBackTaskUsing;
    }

    @Override
    public void setWriteBackTaskUsing(boolean writeBackTaskUsing) {
        this.writeBackTaskUsing = writeBackTaskUsing;
    }

    @Override
    public String toString() {
        // Leaves out the logger, the counter, the size setting, the write-back flag and the bill
        // counts.
        return "FahJobContext{requestId=" + requestId + ", preview=" + preview + ", srcOpr=" + srcOpr
                + ", srcReOpr=" + srcReOpr + '}';
    }
}
