/*
 * Output of log messages during background processing: takes a level, the source model, messages,
 * an optional exception and the task, and answers whether processing may continue.
 */
package kd.fi.v2.fah.log;

import java.util.Collection;

import kd.fi.v2.fah.task.context.BaseBackgroundTaskContext;

/**
 * 后台处理过程的日志输出: 按级别记录来源模型、消息及异常
 */
public interface ILogHandler {

    /**
     * @param logLevel    级别
     * @param srcModel    出问题的来源模型, 可为 null
     * @param msgs        消息
     * @param throwable   异常, 可为 null
     * @param taskContext 所属后台任务
     * @return 是否可继续处理
     */
    boolean outputLog(LogLevelEnum logLevel, Object srcModel, Collection<String> msgs, Throwable throwable,
                      BaseBackgroundTaskContext taskContext);
}
