/*
 * A problem found while checking an event rule before it is imported: the rule (may be absent), the
 * message and its level, error or warning.
 */
package kd.fi.v2.fah.dto;

import kd.fi.v2.fah.log.LogLevelEnum;

/**
 * 事件规则迁入校验发现的问题: 所属事件规则(可为空)、信息及级别
 */
public class EvtRuleCheckError {

    private final String evtRuleName;

    private final String msg;

    private final LogLevelEnum logLevel;

    /**
     * @param isError true 为错误(不能迁入), false 为警告
     */
    public EvtRuleCheckError(String evtRuleName, String msg, boolean isError) {
        this.evtRuleName = evtRuleName;
        this.msg = msg;
        this.logLevel = isError ? LogLevelEnum.Error : LogLevelEnum.Warning;
    }

    public EvtRuleCheckError(LogLevelEnum logLevel, String msg) {
        this.evtRuleName = null;
        this.msg = msg;
        this.logLevel = logLevel;
    }

    public String getMsg() {
        return msg;
    }

    public LogLevelEnum getLogLevel() {
        return logLevel;
    }
}
