/*
 * Writes migration log records to the background task log, choosing the storage call by log level.
 * Info, Debug and Trace go to the info log with only the stage, source model and task context.
 * Every other level goes to the error log, which also gets the messages, throwable and model
 * number.
 */
package kd.fi.v2.fah.migration.evtrule;

import java.util.Collection;

import kd.fi.v2.fah.dao.log.BgTaskLogDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 迁移来源事件规则日志处理类
 */
public class EvtRuleMigrationLogHandler implements IDataMigrationLogHandler {

    public EvtRuleMigrationLogHandler() {
    }

    /**
     * This overload passes an empty model number to the full method.
     */
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext) {
        return this.outputLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, "");
    }

    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext, String modelNumber) {
        // For the info-level cases, the messages, throwable and model number are not passed on, so
        // they are not stored.
        switch (logLevel) {
            case Info:
            case Debug:
            case Trace:
                return BgTaskLogDao.saveInfoLog(logLevel, migrationProcessStageEnum, srcModel, taskContext);
            default:
                return BgTaskLogDao.saveErrorLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext,modelNumber);
        }
    }
}
