/*
 * Thrown after a set of sub tasks has run when some of them failed; it keeps all their exceptions,
 * takes the first as its cause, and can give the joined stack texts of all of them.
 */
package kd.fi.v2.fah.exception;

import java.util.List;

/**
 * 子任务异常: 一批子任务执行结束后, 汇总其中失败子任务的全部异常
 */
public class FahSubTasksException extends FahServiceException {

    private static final long serialVersionUID = 1L;

    private final List<Exception> exceptionList;

    public FahSubTasksException(String message, List<Exception> exceptionList) {
        super(String.format("%s: %d sub task(s) failed", message, exceptionList == null ? 0 : exceptionList.size()),
                (exceptionList == null || exceptionList.isEmpty()) ? null : exceptionList.get(0), exceptionList);
        this.exceptionList = exceptionList;
    }

    public List<Exception> getExceptionList() {
        return exceptionList;
    }

    /**
     * 异常的堆栈信息; 子任务异常时为全部子任务异常的汇总
     */
    public static String getExceptionStackTraceMessage(Throwable ex) {
        if (ex instanceof FahSubTasksException) {
            return FahExceptionHelper.collectExceptions(((FahSubTasksException) ex).getExceptionList());
        }
        return FahExceptionHelper.getExceptionStackTraceMessage(ex);
    }
}
