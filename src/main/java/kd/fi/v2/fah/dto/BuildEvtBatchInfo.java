/*
 * What event generation knows about one batch of bills: request and batch ids, bill type and bill
 * ids, the operation, preview mode, the current step (for logs) and the same-name transfer details
 * found while checking the batch.
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;
import java.util.Collection;

import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;

/**
 * 一个单据批次的事件生成信息: 请求、批次、单据类型与单据ID, 以及校验中得出的同名传递信息
 */
public class BuildEvtBatchInfo implements Serializable {

    /**
     * Fixed version for Java serialization of the batch info.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Request, batch, bill type and bill ids are final and set only by the constructor; the rest
     * change through setters while the batch is processed.
     */
    private final long requestId;

    private final long batchId;

    private final String billType;

    /**
     * Kept as the collection passed in, so changes made by its owner show through this object.
     */
    private final Collection<Long> batchBillIds;

    /**
     * Null until setEventGenOprEnum is called.
     */
    private FahEventGenOprEnum eventGenOprEnum;

    private boolean previewMode;

    /**
     * 当前执行的处理步骤, 用于日志
     */
    private String currentTask;

    /**
     * Set while checking the batch; the entry number and bill ids below go with it, though each
     * setter works on its own.
     */
    private boolean sameNameTransfer;

    private String sameNameTransferEntryNum;

    /**
     * Null until set; toString leaves it out.
     */
    private Collection<Long> sameNameTransferBillIds;

    /**
     * Only the four identifying values are taken here; the operation, preview mode, task and
     * transfer details start as null or false.
     */
    public BuildEvtBatchInfo(long requestId, long batchId, String billType, Collection<Long> batchBillIds) {
        this.requestId = requestId;
        this.batchId = batchId;
        this.billType = billType;
        this.batchBillIds = batchBillIds;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getBatchId() {
        return batchId;
    }

    public String getBillType() {
        return billType;
    }

    public Collection<Long> getBatchBillIds() {
        return batchBillIds;
    }

    public FahEventGenOprEnum getEventGenOprEnum() {
        return eventGenOprEnum;
    }

    public void setEventGenOprEnum(FahEventGenOprEnum eventGenOprEnum) {
        this.eventGenOprEnum = eventGenOprEnum;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public String getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(String currentTask) {
        this.currentTask = currentTask;
    }

    public boolean isSameNameTransfer() {
        return sameNameTransfer;
    }

    public void setSameNameTransfer(boolean sameNameTransfer) {
        this.sameNameTransfer = sameNameTransfer;
    }

    public String getSameNameTransferEntryNum() {
        return sameNameTransferEntryNum;
    }

    public void setSameNameTransferEntryNum(String sameNameTransferEntryNum) {
        this.sameNameTransferEntryNum = sameNameTransferEntryNum;
    }

    public Collection<Long> getSameNameTransferBillIds() {
        return sameNameTransferBillIds;
    }

    public void setSameNameTransferBillIds(Collection<Long> sameNameTransferBillIds) {
        this.sameNameTransferBillIds = sameNameTransferBillIds;
    }

    @Override
    public String toString() {
        // Prints the bill count rather than the ids, 0 when the id collection is null, and leaves
        // out the same-name transfer entry number and bill ids.
        return "BuildEvtBatchInfo{" +
                "requestId=" + requestId +
                ", batchId=" + batchId +
                ", billType='" + billType + '\'' +
                ", billCnt=" + (batchBillIds == null ? 0 : batchBillIds.size()) +
                ", eventGenOprEnum=" + eventGenOprEnum +
                ", previewMode=" + previewMode +
                ", currentTask='" + currentTask + '\'' +
                ", sameNameTransfer=" + sameNameTransfer +
                '}';
    }
}
