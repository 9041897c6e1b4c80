/*
 * Summary types of an entry merge rule: none, summary, or a second summary of vouchers. Lookup
 * falls back to no summary, and the action order puts summarized groups before direct ones.
 */
package kd.fi.v2.fah.constant.enums.event;

/**
 * 分录合并规则的汇总类型(t_fah_xla_merge_rule.fsummarytype); 无合并规则时按 '0' 处理
 */
public enum VchSummaryTypeEnum {
    /**
     * 不汇总
     */
    NOT_SUMMARY("0"),
    /**
     * 汇总(分录一次合并)
     */
    SUMMARY("1"),
    /**
     * 二次汇总(凭证再合并)
     */
    SECOND_SUMMARY("2"),
    ;

    final String code;

    VchSummaryTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 合并处理的顺序分组: 0-需要汇总合并(先合并凭证头, 再合并分录), 1-不汇总(逐条直接转换)
     */
    public int getActionOrderIndex() {
        return this == NOT_SUMMARY ? 1 : 0;
    }

    /**
     * 按编码查找; 空值或未知编码得到 NOT_SUMMARY
     */
    public static VchSummaryTypeEnum getEnum(String code) {
        if (code != null) {
            String trimmed = code.trim();
            for (VchSummaryTypeEnum item : values()) {
                if (item.code.equals(trimmed)) {
                    return item;
                }
            }
        }
        return NOT_SUMMARY;
    }
}
