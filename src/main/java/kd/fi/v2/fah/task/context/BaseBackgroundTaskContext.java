/*
 * The context of a background task: its id (also its id in the background task log), its type, and
 * the error messages gathered while it runs.
 */
package kd.fi.v2.fah.task.context;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;

/**
 * 后台任务上下文: 任务id、任务类型及处理过程中收集的错误信息
 *
 * @param <T> 任务数据类型
 */
public class BaseBackgroundTaskContext<T> {

    /**
     * 任务id, 也是后台任务日志中的任务标识
     */
    protected final long taskId;

    protected final BackgroundTaskTypeEnum taskType;

    /**
     * 处理过程中收集的错误信息, 调用方直接追加
     */
    protected final List<String> errorMsg = new ArrayList<>(8);

    public BaseBackgroundTaskContext(long taskId, BackgroundTaskTypeEnum taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public long getTaskId() {
        return taskId;
    }

    public BackgroundTaskTypeEnum getTaskType() {
        return taskType;
    }

    public List<String> getErrorMsg() {
        return errorMsg;
    }
}
