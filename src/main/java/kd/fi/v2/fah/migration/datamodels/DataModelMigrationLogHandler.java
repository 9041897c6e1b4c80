/*
 * Logs model-definition migration entries with the same level split as the default handler. The
 * short overload adds an empty bill number. Trace, Debug and Info go to the info log. Any other
 * level goes to the error log with messages, throwable and bill number. Unlike the default
 * handler, the error branch returns the store's own save result, not whether a throwable was
 * absent.
 */
package kd.fi.v2.fah.migration.datamodels;

import java.util.Collection;

import kd.fi.v2.fah.dao.log.BgTaskLogDao;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.common.IDataMigrationLogHandler;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 *
 * 模型定义导入日志处理与跟踪
 *
 */
public class DataModelMigrationLogHandler implements IDataMigrationLogHandler {

    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext) {
        return outputLog( logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, "");
    }

    @Override
    public boolean outputLog(LogLevelEnum logLevel, MigrationProcessStageEnum migrationProcessStageEnum, Object srcModel, Collection<String> msgs, Throwable throwable, BaseBackgroundTaskContext taskContext, String billNo) {
        switch (logLevel) {
            case Trace:
            case Debug:
            case Info: {
                return BgTaskLogDao.saveInfoLog(logLevel, migrationProcessStageEnum, srcModel, taskContext);
            }
            default: {
                // The result is whatever the error-log save returns; the throwable does not affect
                // it.
                return BgTaskLogDao.saveErrorLog(logLevel, migrationProcessStageEnum, srcModel, msgs, throwable, taskContext, billNo);
            }
        }
    }
}
