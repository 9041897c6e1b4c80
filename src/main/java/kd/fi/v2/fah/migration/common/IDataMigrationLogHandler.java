/*
 * Log handler for data migration: records messages of import and export in the background task log
 * by level and processing stage, optionally with the number of the model concerned. The plain
 * outputLog logs at the check stage. Each call answers whether processing may continue.
 */
package kd.fi.v2.fah.migration.common;

import java.util.Collection;

import kd.fi.v2.fah.log.ILogHandler;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 迁移日志处理: 按级别把迁入迁出过程中的日志记入后台任务日志
 */
public interface IDataMigrationLogHandler extends ILogHandler {

    /**
     * 迁移中的校验日志(如主数据校验)按校验阶段输出
     */
    @Override
    default boolean outputLog(LogLevelEnum logLevel, Object srcModel, Collection<String> msgs, Throwable throwable,
                              BaseBackgroundTaskContext taskContext) {
        return outputLog(logLevel, MigrationProcessStageEnum.Check, srcModel, msgs, throwable, taskContext);
    }

    /**
     * @return 是否可继续处理
     */
    boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel,
                      Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext);

    /**
     * @param modelNumber 出错的模型(单据)编码
     * @return 是否可继续处理
     */
    boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel,
                      Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext, String modelNumber);
}
