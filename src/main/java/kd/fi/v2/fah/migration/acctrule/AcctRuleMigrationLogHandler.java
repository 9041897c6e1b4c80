/*
 * Routes migration log entries to the background-task log store by severity: Info, Debug and Trace
 * go through the info path, and every other level goes through the error path, which also keeps
 * the messages, the throwable and the model number.
 */
package kd.fi.v2.fah.migration.acctrule;

import java.util.Collection;

import kd.fi.v2.fah.dao.log.BgTaskLogDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

public class AcctRuleMigrationLogHandler implements IDataMigrationLogHandler {

    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext) {
        // Delegates with an empty model number, so both overloads share one routing path.
        return outputLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, "");
    }


    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext, String modelNumber) {
        switch (logLevel) {
            case Info:
            case Debug:
            case Trace:
                return BgTaskLogDao.saveInfoLog(logLevel, migrationProcessStageEnum, srcModel, taskContext);
            default:
                BgTaskLogDao.saveErrorLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, modelNumber);
                // Error-path records return only whether no throwable was given, so a message
                // logged without an exception still yields true.
                return null == throwable;
        }
    }
}
