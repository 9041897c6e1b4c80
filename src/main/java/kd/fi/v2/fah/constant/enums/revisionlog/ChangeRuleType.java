/*
 * Rule types kept in the rule change history; the code is the rule's entity key.
 */
package kd.fi.v2.fah.constant.enums.revisionlog;

/**
 * 规则变更历史(备份)所属的规则类型; code 为规则的实体标识
 */
public enum ChangeRuleType {
    /**
     * 事件规则
     */
    FAH_EVT_GEN_RULE("fah_evt_gen_rule"),
    ;

    private final String code;

    ChangeRuleType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
