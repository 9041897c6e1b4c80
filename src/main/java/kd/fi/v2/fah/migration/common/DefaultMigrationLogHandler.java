/*
 * Routes migration log entries to the background-task log store by severity. The shorter outputLog
 * passes an empty bill number to the full form. Trace, Debug and Info entries are saved through
 * the info path, which drops messages, throwable and bill number. Every other level is saved
 * through the error path.
 */
package kd.fi.v2.fah.migration.common;

import java.util.Collection;

import kd.fi.v2.fah.dao.log.BgTaskLogDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 *
 * 迁移日志处理与跟踪
 *
 */
public class DefaultMigrationLogHandler implements IDataMigrationLogHandler {

    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext) {
        return outputLog( logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, "");
    }

    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext, String billNo) {
        // Trace, Debug and Info share one branch; every other level falls to the default branch.
        switch (logLevel) {
            case Trace:
            case Debug:
            case Info: {
                return BgTaskLogDao.saveInfoLog(logLevel, migrationProcessStageEnum, srcModel, taskContext);
            }
            default: {
                BgTaskLogDao.saveErrorLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, billNo);
                // For error-level entries the saved result is ignored, so the method reports true
                // only when no throwable was supplied.
                return throwable == null;
            }
        }
    }
}
