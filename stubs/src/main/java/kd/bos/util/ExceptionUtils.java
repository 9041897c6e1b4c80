/*
 * Stand-in for the host platform's exception helper.
 */
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Returns the printed stack trace as text.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static String getExceptionStackTraceMessage(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
