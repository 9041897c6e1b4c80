/*
 * Carries the inputs for a merge-to-voucher subtask that can span several request tasks: a list of
 * request task ids to merge and a map from task id to xla id sets, on top of the request id, batch
 * number and source ids kept by the parent. It binds itself to XLAMergeToVoucherSubTask and
 * reports the XLA-to-interface-voucher group and owner task types, so a task factory can route it.
 * Every constructor sets the reverse status to DEFAULT except the copy constructor, which leaves
 * it to the parent.
 */
package kd.fi.v2.fah.task.params.input;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.task.enums.FahTaskGrpTypeEnum;
import kd.fi.v2.fah.task.subtask.voucher.XLAMergeToVoucherSubTask;

public class MulBatchXLAMergeToVoucherSubTaskInputParam extends AbstractProcessBillDataTaskInputParam {
    /**
     * Request task ids whose data is to be merged. No constructor assigns it, so it stays null
     * until the setter is called.
     */
    private List<Long> needMergeRequestTaskIds;

    /**
     * Map from task id to its xla ids. It is null until set, and the setter stores the caller's
     * map reference as given.
     */
    private Map<Long, Set<Long>> taskId2XlaIds;

    public MulBatchXLAMergeToVoucherSubTaskInputParam() {
        super();
        this.reverseStatus = EventReverseStatusEnum.DEFAULT;
    }

    public MulBatchXLAMergeToVoucherSubTaskInputParam(long requestId, int batchSeqNo, Collection<Long> srcIds) {
        super(requestId, batchSeqNo, srcIds);
        this.reverseStatus = EventReverseStatusEnum.DEFAULT;
    }

    public MulBatchXLAMergeToVoucherSubTaskInputParam(long requestId, int batchSeqNo) {
        // Passes null source ids through the three-argument constructor, so the reverse status
        // still ends up as DEFAULT.
        this(requestId, batchSeqNo, null);
    }

    public MulBatchXLAMergeToVoucherSubTaskInputParam(long requestId, int batchSeqNo, Collection<Long> srcIds, boolean isPreviewMode) {
        super(requestId, batchSeqNo, srcIds, isPreviewMode);
        this.reverseStatus = EventReverseStatusEnum.DEFAULT;
    }

    public MulBatchXLAMergeToVoucherSubTaskInputParam(IProcessBillDataTaskInputParam srcParam) {
        // Unlike the other constructors, this one does not reset the reverse status here.
        super(srcParam);
    }

    /**
     * The returned class is the task type built for this parameter, so changing it changes which
     * subtask the parameter drives.
     */
    public Class getBindTaskClassType() {
        return XLAMergeToVoucherSubTask.class;
    }

    @Override
    public FahTaskGrpTypeEnum getTaskGrpType() {
        return FahTaskGrpTypeEnum.XLA_To_InterfaceVoucher_TaskGrp;
    }

    public BackgroundTaskTypeEnum getOwnerTaskType() {
        return BackgroundTaskTypeEnum.XLA_To_InterfaceVoucher_Task;
    }

    public List<Long> getNeedMergeRequestTaskIds() {
        return needMergeRequestTaskIds;
    }

    public void setNeedMergeRequestTaskIds(List<Long> needMergeRequestTaskIds) {
        this.needMergeRequestTaskIds = needMergeRequestTaskIds;
    }

    public Map<Long, Set<Long>> getTaskId2XlaIds() {
        return taskId2XlaIds;
    }

    public void setTaskId2XlaIds(Map<Long, Set<Long>> taskId2XlaIds) {
        this.taskId2XlaIds = taskId2XlaIds;
    }

    @Override
    public EventReverseStatusEnum getReverseStatus() {
        return this.reverseStatus;
    }

    @Override
    public void setReverseStatus(EventReverseStatusEnum reverseStatus) {
        this.reverseStatus = reverseStatus;
    }
}
