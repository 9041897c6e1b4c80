/*
 * Writes background task log rows, each with its task, task type, level, stage, source model and
 * message. Info logs record only the source model; warning and error logs join the messages line
 * by line and keep the exception's stack trace. Each call tells whether its row was written.
 */
package kd.fi.v2.fah.dao.log;

import java.util.Collection;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.migration.enums.MigrationProcessStageEnum;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 后台任务日志(t_fah_bgtask_log): 每条日志记录所属任务、任务类型、级别、处理阶段、来源模型及消息
 */
public class BgTaskLogDao {

    private static final String TABLE = "t_fah_bgtask_log";

    /**
     * 记录提示级别日志, 只记来源模型, 不记消息
     *
     * @return 是否写入成功
     */
    public static boolean saveInfoLog(LogLevelEnum logLevel, MigrationProcessStageEnum stage, Object srcModel,
                                      BaseBackgroundTaskContext taskContext) {
        return insertLog(logLevel, stage, srcModel, null, null, taskContext, null);
    }

    /**
     * 记录警告、错误级别日志, 消息逐行拼接, 异常记其堆栈
     *
     * @param billNo 出错的模型(单据)编码, 为空时取来源模型的编码
     * @return 是否写入成功
     */
    public static boolean saveErrorLog(LogLevelEnum logLevel, MigrationProcessStageEnum stage, Object srcModel,
                                       Collection<String> msgs, Throwable throwable,
                                       BaseBackgroundTaskContext taskContext, String billNo) {
        String msg = null == msgs || msgs.isEmpty() ? null : String.join("\n", msgs);
        String exception = null == throwable ? null : ExceptionUtils.getExceptionStackTraceMessage(throwable);
        return insertLog(logLevel, stage, srcModel, msg, exception, taskContext, billNo);
    }

    private static boolean insertLog(LogLevelEnum logLevel, MigrationProcessStageEnum stage, Object srcModel,
                                     String msg, String exception, BaseBackgroundTaskContext taskContext, String billNo) {
        String modelNumber = billNo;
        if ((null == modelNumber || modelNumber.isEmpty()) && srcModel instanceof BaseModelCollection) {
            modelNumber = ((BaseModelCollection<?, ?>) srcModel).getNumber();
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("insert into " + TABLE + " (fid, ftaskid, ftasktype, flevel, fstage, fmodeltype, fmodelnumber,"
                        + " fmessage, fexception, fcreatorid, fcreatetime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                DB.genLongId(TABLE),
                null == taskContext ? 0L : taskContext.getTaskId(),
                null == taskContext || null == taskContext.getTaskType() ? " " : taskContext.getTaskType().getCode(),
                logLevel.getCode(),
                null == stage ? " " : stage.getCode(),
                null == srcModel ? " " : srcModel.getClass().getSimpleName(),
                null == modelNumber || modelNumber.isEmpty() ? " " : modelNumber,
                msg,
                exception,
                RequestContext.get().getCurrUserId(),
                new Date());
        return DB.update(FAHCommonConstant.AI, sql) == 1;
    }
}
