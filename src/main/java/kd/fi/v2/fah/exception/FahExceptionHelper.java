package kd.fi.v2.fah.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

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
}
