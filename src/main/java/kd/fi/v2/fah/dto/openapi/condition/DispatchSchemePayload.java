/*
 * Request body for a dispatch scheme: a list of group entries, each tying a group key to event
 * rule codes, plus the organisation codes the scheme applies to.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * DispatchScheme 分发方案 OpenAPI DTO。
 */
@ApiModel
public class DispatchSchemePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 事件规则组合列表（groupKey → targetEventRuleNumbers） */
    @ApiParam(value = "事件规则组合列表", required = true)
    private List<EventGenRuleGroupPayload> eventGenRuleGroups = new ArrayList<>();

    /** 适用组织编码列表 */
    @ApiParam(value = "适用组织编码列表", example = "[\"1001\", \"1002\"]")
    private List<String> applicableOrgNumbers;

    public DispatchSchemePayload() {
    }

    public List<EventGenRuleGroupPayload> getEventGenRuleGroups() {
        return eventGenRuleGroups;
    }

    public void setEventGenRuleGroups(List<EventGenRuleGroupPayload> eventGenRuleGroups) {
        this.eventGenRuleGroups = eventGenRuleGroups;
    }

    public List<String> getApplicableOrgNumbers() {
        return applicableOrgNumbers;
    }

    public void setApplicableOrgNumbers(List<String> applicableOrgNumbers) {
        this.applicableOrgNumbers = applicableOrgNumbers;
    }

    /**
     * 返回非 null 的 applicableOrgNumbers，null 时返回空列表。
     */
    public List<String> getApplicableOrgNumbersSafe() {
        // A null field yields a new empty list that is not kept, so additions to it never reach
        // this payload.
        return applicableOrgNumbers != null ? applicableOrgNumbers : new ArrayList<>();
    }
}
