/*
 * Debug trace switch: detailed trace logging is on when system property fah.debug.trace is true.
 */
package kd.fi.bd.util;

/**
 * 调试跟踪开关: 系统属性 fah.debug.trace=true 时输出详细的跟踪日志
 */
public class DebugTrace {

    static final String Property_Name = "fah.debug.trace";

    private DebugTrace() {
    }

    public static boolean enable() {
        return Boolean.parseBoolean(System.getProperty(Property_Name));
    }
}
