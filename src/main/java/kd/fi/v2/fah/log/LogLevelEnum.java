/*
 * Log levels from lowest to highest (trace, debug, info, warning, error), each with the code that
 * is stored in log tables.
 */
package kd.fi.v2.fah.log;

/**
 * 日志级别, 由低到高; code 为日志表中保存的级别编码
 */
public enum LogLevelEnum {
    Trace("0"),
    Debug("1"),
    Info("2"),
    Warning("3"),
    Error("4"),
    ;

    private final String code;

    LogLevelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
