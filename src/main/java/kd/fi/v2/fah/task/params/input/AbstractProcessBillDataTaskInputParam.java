/*
 * The common part of the input of bill data process tasks: request id, batch number, source ids,
 * bill type, preview and reversal settings. It can be copied from another input, and no task class
 * is bound by default.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Collection;

import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;

/**
 * 单据数据处理任务输入参数的公共部分: 请求ID、批次号、源数据ID、单据类型、预览及冲销信息
 */
public abstract class AbstractProcessBillDataTaskInputParam implements IProcessBillDataTaskInputParam {

    protected long requestId;

    protected int batchSeqNo;

    protected Collection<Long> srcIds;

    protected String billType;

    protected boolean previewMode;

    /**
     * Defaults to DEFAULT, so getOwnerTaskType yields Common_Create_Event until a reversal status
     * is set.
     */
    protected EventReverseStatusEnum reverseStatus = EventReverseStatusEnum.DEFAULT;

    protected String reverseWay;

    /**
     * Leaves requestId at 0, which the root task's prepareRequestTask treats as having no request
     * task yet.
     */
    public AbstractProcessBillDataTaskInputParam() {
    }

    public AbstractProcessBillDataTaskInputParam(long requestId, int batchSeqNo, Collection<Long> srcIds) {
        this.requestId = requestId;
        this.batchSeqNo = batchSeqNo;
        this.srcIds = srcIds;
    }

    public AbstractProcessBillDataTaskInputParam(long requestId, int batchSeqNo, Collection<Long> srcIds, boolean previewMode) {
        this(requestId, batchSeqNo, srcIds);
        this.previewMode = previewMode;
    }

    /**
     * 复制源参数的请求、批次、源数据、单据类型、预览及冲销信息
     */
    public AbstractProcessBillDataTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        // Reads values through the interface, so any implementation can be the source; srcIds is
        // assigned by reference, so both inputs share one collection.
        this(srcParam.getRequestId(), srcParam.getBatchSeqNo(), srcParam.getSrcIds(), srcParam.isPreviewMode());
        this.billType = srcParam.getBillType();
        this.reverseStatus = srcParam.getReverseStatus();
        this.reverseWay = srcParam.getReverseWay();
    }

    @Override
    public long getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public int getBatchSeqNo() {
        return batchSeqNo;
    }

    /**
     * Setters for the batch number and source ids are on this class only, not on the interface.
     */
    public void setBatchSeqNo(int batchSeqNo) {
        this.batchSeqNo = batchSeqNo;
    }

    @Override
    public Collection<Long> getSrcIds() {
        return srcIds;
    }

    public void setSrcIds(Collection<Long> srcIds) {
        this.srcIds = srcIds;
    }

    @Override
    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    public EventReverseStatusEnum getReverseStatus() {
        return reverseStatus;
    }

    @Override
    public void setReverseStatus(EventReverseStatusEnum reverseStatus) {
        this.reverseStatus = reverseStatus;
    }

    @Override
    public String getReverseWay() {
        return reverseWay;
    }

    @Override
    public void setReverseWay(String reverseWay) {
        this.reverseWay = reverseWay;
    }

    @Override
    public BackgroundTaskTypeEnum getOwnerTaskType() {
        // Only REVERSE_EVENT maps to Reverse_GL_And_AcctJE_RootTask; every other status, DEFAULT
        // and null included, maps to Common_Create_Event.
        return EventReverseStatusEnum.REVERSE_EVENT == reverseStatus
                ? BackgroundTaskTypeEnum.Reverse_GL_And_AcctJE_RootTask : BackgroundTaskTypeEnum.Common_Create_Event;
    }

    /**
     * 默认没有绑定的任务类
     */
    @Override
    public Class getBindTaskClassType() {
        return null;
    }

    @Override
    public String toString() {
        // Leaves out srcIds and reverseWay; the name printed is that of the runtime subclass.
        return String.format("%s{requestId=%d, batchSeqNo=%d, billType=%s, preview=%b, reverse=%s}",
                getClass().getSimpleName(), requestId, batchSeqNo, billType, previewMode, reverseStatus);
    }
}
