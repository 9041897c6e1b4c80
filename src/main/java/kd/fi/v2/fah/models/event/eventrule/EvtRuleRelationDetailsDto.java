/*
 * One relation setting of an event rule line: the related event rule, bill type, relation type and
 * relation details. copy takes a new sub-entry id so it does not clash with the original.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import kd.bos.db.DB;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;

/**
 * 事件规则行的一条关联关系设置: 关联的事件规则、单据类型、关联类型及关联明细
 */
public class EvtRuleRelationDetailsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 关联关系子分录id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long subEntryId;

    /**
     * 关联的事件规则id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long eventRule;

    /**
     * 关联的单据类型
     */
    private String billType;

    /**
     * 关联类型
     */
    private String relationType;

    /**
     * 关联明细
     */
    private String relationVal;

    /**
     * Boxed, so null for a relation not yet saved; copy never carries it over.
     */
    public Long getSubEntryId() {
        return subEntryId;
    }

    public void setSubEntryId(Long subEntryId) {
        this.subEntryId = subEntryId;
    }

    public Long getEventRule() {
        return eventRule;
    }

    public void setEventRule(Long eventRule) {
        this.eventRule = eventRule;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getRelationVal() {
        return relationVal;
    }

    public void setRelationVal(String relationVal) {
        this.relationVal = relationVal;
    }

    /**
     * 复制一条关联关系; 复制件取新的子分录id, 以免与原规则的子分录冲突
     */
    public EvtRuleRelationDetailsDto copy() {
        // Copies the four relation values into a fresh object. The related rule id is kept, so a
        // copied line still points to the same related rule.
        EvtRuleRelationDetailsDto dto = new EvtRuleRelationDetailsDto();
        // Each call draws one id through DB.genLongId for table t_fah_evtline_relation, so copying
        // five relations makes five calls and gives five distinct ids.
        dto.subEntryId = DB.genLongId("t_fah_evtline_relation");
        dto.eventRule = this.eventRule;
        dto.billType = this.billType;
        dto.relationType = this.relationType;
        // Strings and the Long are immutable, so the copy shares no state that either side can
        // change.
        dto.relationVal = this.relationVal;
        return dto;
    }

    @Override
    public String toString() {
        // Lists all five fields, with the three strings in quotes.
        return "EvtRuleRelationDetailsDto{" +
                "subEntryId=" + subEntryId +
                ", eventRule=" + eventRule +
                ", billType='" + billType + '\'' +
                ", relationType='" + relationType + '\'' +
                ", relationVal='" + relationVal + '\'' +
                '}';
    }
}
