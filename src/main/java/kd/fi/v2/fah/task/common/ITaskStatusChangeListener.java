/*
 * Listens to the status changes of a data process task, given the old and the new status.
 */
package kd.fi.v2.fah.task.common;

import kd.fi.v2.fah.task.status.TaskStatusEnum;

/**
 * 数据处理任务的状态变化监听
 */
public interface ITaskStatusChangeListener {

    void onTaskStatusChanged(AbstractCommonDataWorkTask<?> task, TaskStatusEnum oldStatus, TaskStatusEnum newStatus);
}
