/*
 * The result of a data process task: the request, task name and batch number, plus the total and
 * ended counts of the task, on top of the common service result.
 */
package kd.fi.v2.fah.task.result;

import kd.fi.v2.fah.services.FahBaseServiceResultImpl;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.params.input.IProcessBillDataTaskInputParam;

/**
 * 数据处理任务的执行结果: 所属请求、任务名称及批次号, 以及任务的统计信息(处理总数、结束总数)
 *
 * @param <R> 结果数据类型
 */
public class FahSimpleTaskResult<R> extends FahBaseServiceResultImpl<R> {

    private static final long serialVersionUID = 1L;

    protected long requestId;

    protected String taskName;

    protected int batchSeqNo;

    /**
     * 任务处理总数
     */
    protected int totalQty;

    /**
     * 任务结束时的总数
     */
    protected int totalEndQty;

    public FahSimpleTaskResult() {
        super();
    }

    public FahSimpleTaskResult(long requestId, AbstractCommonDataWorkTask<?> task, IProcessBillDataTaskInputParam inputParam) {
        super();
        this.requestId = requestId;
        this.taskName = task == null ? null : task.getClass().getSimpleName();
        this.batchSeqNo = inputParam == null ? 0 : inputParam.getBatchSeqNo();
    }

    /**
     * 重置任务的统计信息
     */
    public void resetTaskStatistic(int totalQty, int totalEndQty) {
        this.totalQty = totalQty;
        this.totalEndQty = totalEndQty;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getBatchSeqNo() {
        return batchSeqNo;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public int getTotalEndQty() {
        return totalEndQty;
    }

    @Override
    public String toString() {
        return String.format("FahSimpleTaskResult{requestId=%d, task=%s, batch=%d, totalQty=%d, totalEndQty=%d, %s}",
                requestId, taskName, batchSeqNo, totalQty, totalEndQty, super.toString());
    }
}
