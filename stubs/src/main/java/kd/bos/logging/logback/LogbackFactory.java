/*
 * Stand-in for the host platform's logback logger factory: the same slf4j-backed loggers as
 * kd.bos.logging.LogFactory.
 */
package kd.bos.logging.logback;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class LogbackFactory {

    private LogbackFactory() {
    }

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }

    public static Log getLog(String name) {
        return LogFactory.getLog(name);
    }
}
