/*
 * One entry of a dispatch scheme's rule grouping, linking a branch leaf key to a list of event
 * rule codes and an optional value zone string. It is a plain holder with no defaults and no
 * checks. Every field starts null, including the rule code list, so readers must handle a null
 * targetEventRuleNumbers even though the API marks it required.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * DispatchScheme 事件规则组合 OpenAPI DTO。
 *
 * 映射格式：groupKey（组合编码）→ targetEventRuleNumbers（事件规则编码列表）。
 * {@code groupKey} 与 branches[].nextNode 关联（叶子节点编码）。
 */
@ApiModel
public class EventGenRuleGroupPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 组合编码（与 branches[].nextNode 关联，叶子节点编码） */
    @ApiParam(value = "组合编码（与 branches[].nextNode 关联，叶子节点编码）", required = true,
            example = "n1_t")
    private String groupKey;

    /** 取值区域 */
    @ApiParam(value = "取值区域", example = "main")
    private String valueZone;

    /** 事件规则编码列表（对应 fah_evt_gen_rule.number） */
    @ApiParam(value = "事件规则编码列表（对应 fah_evt_gen_rule.number）", required = true,
            example = "[\"EVT_RULE_001\"]")
    private List<String> targetEventRuleNumbers;

    public EventGenRuleGroupPayload() {
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getValueZone() {
        return valueZone;
    }

    public void setValueZone(String valueZone) {
        this.valueZone = valueZone;
    }

    public List<String> getTargetEventRuleNumbers() {
        return targetEventRuleNumbers;
    }

    public void setTargetEventRuleNumbers(List<String> targetEventRuleNumbers) {
        this.targetEventRuleNumbers = targetEventRuleNumbers;
    }
}
