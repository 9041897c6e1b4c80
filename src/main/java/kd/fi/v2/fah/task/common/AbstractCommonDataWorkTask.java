/*
 * Base of bill data process tasks: subclasses do the work in doTaskJob, and call handles the task
 * status, the shared group condition and failures. A task is skipped when another of its group has
 * failed; a failure is logged to the request's task log, marks the group failed and is rethrown.
 */
package kd.fi.v2.fah.task.common;

import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.task.params.input.IProcessBillDataTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

/**
 * 单据数据处理任务的基类: 子类在 doTaskJob 中完成任务; call 负责任务状态的变化、同组任务的执行条件
 * 及异常记录. 子类的构造方法在 super 之后自行调用 init.
 *
 * @param <P> 任务输入参数
 */
public abstract class AbstractCommonDataWorkTask<P extends IProcessBillDataTaskInputParam>
        implements Callable<FahSimpleTaskResult> {

    private static final Log logger = LogFactory.getLog(AbstractCommonDataWorkTask.class);

    protected final P inputParam;

    /**
     * Read once from the param, so later changes to the param do not reach the log messages or the
     * default result.
     */
    protected final long requestId;

    /**
     * 所属请求的任务日志
     */
    protected final FahBgTaskLogger taskLogger;

    /**
     * 默认的任务结果, 子类可直接填充后返回
     */
    protected FahSimpleTaskResult<?> taskResult;

    /**
     * Null when built through the one-argument constructor; then status changes are only kept in
     * taskStatus.
     */
    protected final ITaskStatusChangeListener taskStatusChangeListener;

    /**
     * Null means the task is never skipped and its failure is not shared with other tasks.
     */
    protected final FahTaskGroupCondition taskGroupCondition;

    /**
     * Volatile, so a status set by the thread running call is visible to other threads reading
     * getTaskStatus.
     */
    protected volatile TaskStatusEnum taskStatus = TaskStatusEnum.NEW;

    protected AbstractCommonDataWorkTask(P inputParam, ITaskStatusChangeListener taskStatusChangeListener,
                                         FahTaskGroupCondition taskGroupCondition) {
        this.inputParam = inputParam;
        this.requestId = inputParam.getRequestId();
        this.taskStatusChangeListener = taskStatusChangeListener;
        this.taskGroupCondition = taskGroupCondition;
        // The component pack is looked up by request id and by whether the param's reverse status
        // is REVERSE_EVENT, and its task logger receives the failure details written by call.
        this.taskLogger = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId,
                inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT).taskLogger;
        // Created up front, so call has a result to return when the task is skipped or when
        // doTaskJob returns null.
        this.taskResult = new FahSimpleTaskResult<>(requestId, this, inputParam);
    }

    protected AbstractCommonDataWorkTask(P inputParam, ITaskStatusChangeListener taskStatusChangeListener) {
        this(inputParam, taskStatusChangeListener, null);
    }

    protected AbstractCommonDataWorkTask(P inputParam) {
        this(inputParam, null, null);
    }

    /**
     * 初始化, 每个具体的任务按需实现
     */
    protected void init() {
    }

    /**
     * Returning null keeps the default taskResult, which the subclass may have filled in place.
     */
    protected abstract FahSimpleTaskResult doTaskJob() throws Exception;

    /**
     * 执行任务: 同组已有任务失败时不再执行; 失败时记录日志、标记同组失败并抛出异常
     */
    @Override
    public FahSimpleTaskResult call() throws Exception {
        // The group is checked only once, before the work starts; a task already in doTaskJob
        // keeps running when another task of the group fails.
        if (taskGroupCondition != null && taskGroupCondition.isFailed()) {
            changeTaskStatus(TaskStatusEnum.COMPLETED_NO_NEED_PROCESS);
            return taskResult;
        }
        // Set before the work starts, so the listener sees NEW to PROCESSING, then either
        // COMPLETED or FAILURE.
        changeTaskStatus(TaskStatusEnum.PROCESSING);
        try {
            FahSimpleTaskResult result = doTaskJob();
            if (result != null) {
                taskResult = result;
            }
            changeTaskStatus(TaskStatusEnum.COMPLETED);
            return taskResult;
        } catch (Exception ex) {
            String msg = String.format("%s failed, requestId: %d, batch: %d, err: %s",
                    getClass().getSimpleName(), requestId, inputParam.getBatchSeqNo(), ex.getLocalizedMessage());
            logger.error(msg, ex);
            // Besides the server log, the failure is added as an error entry to the request's task
            // log.
            taskLogger.addDetailEntryErr(msg);
            if (taskGroupCondition != null) {
                // Only the first failure of the group is stored; tasks of the group that start
                // afterwards return COMPLETED_NO_NEED_PROCESS.
                taskGroupCondition.markFailed(ex);
            }
            // The exception is also recorded on the result, so code that holds this task can read
            // it through getTaskResult even though it is rethrown below.
            taskResult.addException(msg, ex, null);
            changeTaskStatus(TaskStatusEnum.FAILURE);
            // The same exception object is rethrown; through executeTask it reaches the caller
            // unwrapped.
            throw ex;
        }
    }

    /**
     * Not synchronized: the listener runs in the thread that runs call and receives the status
     * that was in place before this change.
     */
    protected void changeTaskStatus(TaskStatusEnum newStatus) {
        TaskStatusEnum oldStatus = taskStatus;
        taskStatus = newStatus;
        if (taskStatusChangeListener != null) {
            taskStatusChangeListener.onTaskStatusChanged(this, oldStatus, newStatus);
        }
    }

    public P getInputParam() {
        return inputParam;
    }

    public long getRequestId() {
        return requestId;
    }

    public TaskStatusEnum getTaskStatus() {
        return taskStatus;
    }

    public FahSimpleTaskResult<?> getTaskResult() {
        return taskResult;
    }
}
