/*
 * The condition shared by a group of tasks: once one task has failed, the first failure is kept and
 * tasks not yet started are not run.
 */
package kd.fi.v2.fah.task.common;

/**
 * 同一组任务共享的执行条件: 组内有任务失败后, 尚未开始的任务不再执行
 */
public class FahTaskGroupCondition {

    private volatile Exception failure;

    public void markFailed(Exception ex) {
        if (failure == null) {
            failure = ex;
        }
    }

    public boolean isFailed() {
        return failure != null;
    }
}
