/*
 * Helpers for exceptions: stack trace text (whole or cut to a length), joined stack texts of many
 * exceptions, throwing one FahServiceException for a list of collected failures, and waiting for a
 * set of futures while logging and collecting the failures.
 */
package kd.fi.v2.fah.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import kd.bos.logging.Log;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;

/**
 * 异常处理工具类
 */
public class FahExceptionHelper {

    /** Default max length of a dumped stack text, the size of the error columns. */
    public static final int Default_Max_Stack_Length = 4000;

    /**
     * Full stack trace text of the exception (with its causes).
     */
    public static String getExceptionStackTraceMessage(Throwable ex) {
        if (ex == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            ex.printStackTrace(printWriter);
        }
        return writer.toString();
    }

    /**
     * Stack trace text cut to the default max length.
     */
    public static String dumpExceptionStack(Throwable ex) {
        return dumpExceptionStack(ex, Default_Max_Stack_Length);
    }

    /**
     * Stack trace text cut to maxLength characters; maxLength <= 0 keeps the full text.
     */
    public static String dumpExceptionStack(Throwable ex, int maxLength) {
        if (ex == null) {
            return null;
        }
        String stack = getExceptionStackTraceMessage(ex);
        if (maxLength > 0 && stack.length() > maxLength) {
            return stack.substring(0, maxLength);
        }
        return stack;
    }

    public static String collectExceptions(List<? extends Throwable> exceptions) {
        return collectExceptions(exceptions, -1);
    }

    /**
     * Joins the stack texts of the exceptions, numbered from 1, into one text of at most maxSize
     * characters (maxSize <= 0: no limit).
     */
    public static String collectExceptions(List<? extends Throwable> exceptions, int maxSize) {
        if (exceptions == null || exceptions.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int idx = 0;
        for (Throwable ex : exceptions) {
            builder.append('[').append(++idx).append("] ").append(getExceptionStackTraceMessage(ex)).append('\n');
            if (maxSize > 0 && builder.length() >= maxSize) {
                builder.setLength(maxSize);
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Throws a FahServiceException carrying all the collected exceptions (as its main param)
     * when the list is not empty; a single exception is its cause.
     */
    public static void checkException(List<? extends Exception> exceptions) {
        if (exceptions == null || exceptions.isEmpty()) {
            return;
        }
        List<Exception> errors = new ArrayList<>(exceptions);
        String msg = String.format("%d error(s): %s", errors.size(), errors.get(0).getLocalizedMessage());
        throw new FahServiceException(msg, errors.size() == 1 ? errors.get(0) : null, errors);
    }

    /**
     * Waits for every future. Each failure is logged and turned into a message by
     * errorMsgBuilder(exception, the future's source data); when throwException is set and at
     * least maxErrorCnt futures failed, a FahServiceException with all failures is thrown after
     * all futures are done. Returns the messages of the failures.
     */
    public static List<String> waitForAllFutureCompleted(Collection<? extends IFahFutureWrapper<?, ?>> futures, Log logger,
                                                         BiFunction<Exception, Object, String> errorMsgBuilder,
                                                         int maxErrorCnt, boolean throwException) {
        List<String> messages = new ArrayList<>(2);
        List<Exception> errors = new ArrayList<>(2);
        if (futures == null) {
            return messages;
        }
        for (IFahFutureWrapper<?, ?> future : futures) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                errors.add(ex);
                messages.add(errorMsgBuilder.apply(ex, future.getSrcData()));
            } catch (ExecutionException ex) {
                Exception error = ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
                logger.error(error.getLocalizedMessage(), error);
                errors.add(error);
                messages.add(errorMsgBuilder.apply(error, future.getSrcData()));
            }
        }
        if (throwException && !errors.isEmpty() && errors.size() >= maxErrorCnt) {
            throw new FahServiceException(String.join("\n", messages), errors.get(0), errors);
        }
        return messages;
    }
}
