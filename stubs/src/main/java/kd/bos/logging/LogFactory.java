/*
 * Stand-in for the host platform's logger factory: hands on to slf4j.
 */
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }

    public static Log getLog(String name) {
        return new Log(LoggerFactory.getLogger(name));
    }
}
