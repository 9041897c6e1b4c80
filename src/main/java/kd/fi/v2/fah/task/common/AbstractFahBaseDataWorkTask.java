/*
 * Base of data work tasks run as Callable or Runnable: subclasses do the work in doTaskJob, and
 * call reports status changes, is skipped when another task of the group has failed, and on failure
 * marks the group failed and rethrows or returns the result as the task metadata says.
 */
package kd.fi.v2.fah.task.common;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

/**
 * 数据处理任务基类: 子类在 doTaskJob 中完成任务, call/run 负责状态变化、异常处理和结果保存
 *
 * @param <T>  任务类型
 * @param <ID> 任务ID类型
 * @param <G>  任务分组类型
 * @param <R>  任务结果类型
 * @param <M>  任务元数据
 */
public abstract class AbstractFahBaseDataWorkTask<T, ID, G, R, M extends BaseTaskMetaInfo<T, ID, G>>
        implements Callable<R>, Runnable {

    private static final Log logger = LogFactory.getLog(AbstractFahBaseDataWorkTask.class);

    protected M taskMeta;

    /**
     * 任务状态变化的监听, 可为空
     */
    protected BiConsumer<M, TaskStatusEnum> taskStatusChangeListener;

    /**
     * 同组任务共享的执行条件, 可为空
     */
    protected FahTaskGroupCondition taskGroupCondition;

    protected R taskResult;

    protected AbstractFahBaseDataWorkTask(M taskMeta,
                                          BiConsumer<M, TaskStatusEnum> taskStatusChangeListener,
                                          FahTaskGroupCondition taskGroupCondition) {
        this.taskMeta = taskMeta;
        this.taskStatusChangeListener = taskStatusChangeListener;
        this.taskGroupCondition = taskGroupCondition;
    }

    protected abstract R doTaskJob() throws Exception;

    /**
     * 执行任务; 失败时按任务元数据决定抛出异常还是返回当前结果
     */
    @Override
    public R call() throws Exception {
        if (taskGroupCondition != null && taskGroupCondition.isFailed()) {
            logger.info("Task {} skipped, another task of the group failed.", taskMeta);
            changeTaskStatus(TaskStatusEnum.COMPLETED_NO_NEED_PROCESS);
            return taskResult;
        }
        changeTaskStatus(TaskStatusEnum.PROCESSING);
        try {
            taskResult = doTaskJob();
            changeTaskStatus(TaskStatusEnum.COMPLETED);
            return taskResult;
        } catch (Exception ex) {
            logger.error(String.format("Task %s failed: %s", taskMeta, ex.getLocalizedMessage()), ex);
            if (taskGroupCondition != null) {
                taskGroupCondition.markFailed(ex);
            }
            changeTaskStatus(TaskStatusEnum.FAILURE);
            if (taskMeta.isCanThrowException()) {
                throw ex;
            }
            return taskResult;
        }
    }

    @Override
    public void run() {
        try {
            call();
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
        }
    }

    protected void changeTaskStatus(TaskStatusEnum newStatus) {
        if (taskStatusChangeListener != null) {
            taskStatusChangeListener.accept(taskMeta, newStatus);
        }
    }

    public M getTaskMeta() {
        return taskMeta;
    }

    public T getTaskTypeCode() {
        return taskMeta.getTaskTypeCode();
    }
}
