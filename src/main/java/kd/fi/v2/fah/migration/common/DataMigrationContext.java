/*
 * Context of one data import or export (migration) background task.
 */
package kd.fi.v2.fah.migration.common;

import kd.fi.v2.fah.constant.enums.task.BackgroundTaskTypeEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 一次迁入或迁出任务的上下文
 */
public class DataMigrationContext extends BaseBackgroundTaskContext<Object> {

    public DataMigrationContext(long taskId, BackgroundTaskTypeEnum taskType) {
        super(taskId, taskType);
    }
}
