/*
 * Waits for the asynchronous subtasks the current thread registered and removes them; when any
 * failed, it logs to the class log and the task log and throws one exception holding all failures.
 * Also writes a message to both logs.
 */
package kd.fi.v2.fah.utils.concrrent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahSubTasksException;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.task.executor.impl.FahBaseTaskExecutionBlockImpl;

/**
 * 异步子任务的等待与日志工具
 */
public class FahFutureUtils {

    /**
     * Shared class logger; addLog writes every message here and also to the task log when one is
     * given.
     */
    private static final Log logger = LogFactory.getLog(FahFutureUtils.class);

    /**
     * 等待当前线程登记的全部异步子任务完成, 并从登记表中移除; 有子任务失败时, 记录日志后抛出汇总了全部失败的异常
     *
     * @param futureTaskType       子任务类型, 用于日志
     * @param futureListThreadMap  主线程名 -> 该线程登记的子任务
     */
    public static void checkFutureFinish(String futureTaskType,
                                         Map<String, List<FahBaseTaskExecutionBlockImpl<?, ?, String>>> futureListThreadMap,
                                         long requestId, FahBgTaskLogger fahBgTaskLogger) {
        // The entry is removed rather than read, so the current thread's subtasks leave the shared
        // map in the same step and a second call from the same thread returns at once; subtasks
        // must be registered under the waiting thread's own name.
        List<FahBaseTaskExecutionBlockImpl<?, ?, String>> futures = futureListThreadMap.remove(Thread.currentThread().getName());
        if (futures == null || futures.isEmpty()) {
            return;
        }
        // Every future is waited for even after one fails, so the list ends up holding all
        // failures, not just the first.
        List<Exception> exceptions = new ArrayList<>(2);
        for (FahBaseTaskExecutionBlockImpl<?, ?, String> future : futures) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that the exception cleared so callers can still see
                // it; the loop still waits on the remaining futures.
                Thread.currentThread().interrupt();
                exceptions.add(ex);
            } catch (ExecutionException ex) {
                // Unwraps to the subtask's own exception; a cause that is not an Exception, such
                // as an Error, is wrapped in a RuntimeException so it fits the list.
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                exceptions.add(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
            } catch (RuntimeException ex) {
                exceptions.add(ex);
            }
        }
        if (!exceptions.isEmpty()) {
            // Example: 2 of 5 "voucher" subtasks failing with requestId 7 gives "voucher sub tasks
            // failed, requestId: 7, failed: 2/5"; only the first failure's stack goes into the
            // logs, while the thrown exception carries every failure.
            String msg = String.format("%1$s sub tasks failed, requestId: %2$d, failed: %3$d/%4$d", futureTaskType, requestId, exceptions.size(), futures.size());
            addLog(fahBgTaskLogger, msg + ", " + FahExceptionHelper.dumpExceptionStack(exceptions.get(0)), null, true);
            throw new FahSubTasksException(msg, exceptions);
        }
    }

    /**
     * 同时写入类日志和任务日志(任务日志可为空)
     */
    public static void addLog(FahBgTaskLogger fahBgTaskLogger, String msg, Exception e, boolean isErr) {
        if (isErr) {
            // The stack text is appended only for the task log; the class logger gets the message
            // and the exception as separate arguments.
            String errMsg = e == null ? msg : msg + FahExceptionHelper.dumpExceptionStack(e);
            logger.error(msg, e);
            if (fahBgTaskLogger != null) {
                fahBgTaskLogger.addDetailEntryErr(errMsg);
            }
        } else {
            logger.info(msg);
            if (fahBgTaskLogger != null) {
                fahBgTaskLogger.addDetailEntry(msg);
            }
        }
    }
}
