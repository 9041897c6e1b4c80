/*
 * The metadata of a task: its id, its type code and whether a failure is thrown to the caller
 * (by default it is only logged).
 */
package kd.fi.v2.fah.task.common;

/**
 * 任务的元数据: 任务ID、任务类型编码, 以及任务失败时是否向调用方抛出异常
 *
 * @param <T>  任务类型
 * @param <ID> 任务ID类型
 * @param <G>  任务分组类型
 */
public class BaseTaskMetaInfo<T, ID, G> {

    protected ID taskId;

    /**
     * 任务类型编码(任务数据类型或请求来源等枚举值)
     */
    protected Enum<?> taskTypeCode;

    /**
     * 任务执行失败时是否抛出异常, 默认只记录日志
     */
    protected boolean canThrowException;

    public BaseTaskMetaInfo(ID taskId, Enum<?> taskTypeCode) {
        this.taskId = taskId;
        this.taskTypeCode = taskTypeCode;
    }

    public ID getTaskId() {
        return taskId;
    }

    public void setTaskId(ID taskId) {
        this.taskId = taskId;
    }

    @SuppressWarnings("unchecked")
    public T getTaskTypeCode() {
        return (T) taskTypeCode;
    }

    public boolean isCanThrowException() {
        return canThrowException;
    }

    public void setCanThrowException(boolean canThrowException) {
        this.canThrowException = canThrowException;
    }

    @Override
    public String toString() {
        return "BaseTaskMetaInfo{taskId=" + taskId + ", taskTypeCode=" + taskTypeCode + '}';
    }
}
