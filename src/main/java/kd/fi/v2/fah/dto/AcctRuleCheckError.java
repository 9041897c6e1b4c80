/*
 * A problem found while checking an accounting rule before it is imported: the rule, optionally the
 * accounting purpose, event line type and field it concerns, the message and its level (error or
 * warning). getMsg puts the location in front of the message when there is one.
 */
package kd.fi.v2.fah.dto;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.v2.fah.log.LogLevelEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 核算规则迁入校验发现的问题: 所属核算规则, 出问题的核算目的、事件行类型和字段(可为空), 信息及级别.
 * 带核算目的的问题在信息前加上位置, 如 "核算目的“A”事件行类型“B”字段“金额”：映射分组“M”不存在。".
 */
public class AcctRuleCheckError {

    private final String acctRuleName;

    private final String acctPurposeName;

    private final String lineTypeName;

    private final String field;

    private final String errorMsg;

    private LogLevelEnum logLevel;

    /**
     * @param isError true 为错误(不能迁入), false 为警告
     */
    public AcctRuleCheckError(String acctRuleName, String errorMsg, boolean isError) {
        this(acctRuleName, null, null, null, errorMsg);
        this.logLevel = isError ? LogLevelEnum.Error : LogLevelEnum.Warning;
    }

    /**
     * 某核算目的(及事件行类型)下某字段的错误
     */
    public AcctRuleCheckError(String acctRuleName, String acctPurposeName, String lineTypeName, String field, String errorMsg) {
        this.acctRuleName = acctRuleName;
        this.acctPurposeName = acctPurposeName;
        this.lineTypeName = lineTypeName;
        this.field = field;
        this.errorMsg = errorMsg;
        this.logLevel = LogLevelEnum.Error;
    }

    public LogLevelEnum getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevelEnum logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * 带位置的信息
     */
    public String getMsg() {
        StringBuilder prefix = new StringBuilder();
        if (StringUtils.isNotEmpty(acctPurposeName)) {
            prefix.append(String.format(ResManager.loadKDString("核算目的“%1$s”", "AcctRuleCheckError_0", "fi-ai-business"), acctPurposeName));
        }
        if (StringUtils.isNotEmpty(lineTypeName)) {
            prefix.append(String.format(ResManager.loadKDString("事件行类型“%1$s”", "AcctRuleCheckError_1", "fi-ai-business"), lineTypeName));
        }
        if (StringUtils.isNotEmpty(field)) {
            prefix.append(String.format(ResManager.loadKDString("字段“%1$s”", "AcctRuleCheckError_2", "fi-ai-business"), field));
        }
        return prefix.length() == 0 ? errorMsg : prefix + "：" + errorMsg;
    }
}
