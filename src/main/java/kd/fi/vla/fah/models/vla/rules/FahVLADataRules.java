/*
 * Holds the data rules of one structure version, grouped by rule type. Rules go into an array
 * indexed by the ordinal of VLADataRuleTypeEnum, and each slot maps rule id to rule. addRule fills
 * the slots lazily and getRule reads one slot back, so a type that never received a rule has no
 * map at all. The structure id, referenced structure version, scheme id and register table name
 * are kept alongside the rules.
 */
package kd.fi.vla.fah.models.vla.rules;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;

public class FahVLADataRules extends BasePropModelCfg {
    protected Long                      structureId;
    protected String                    regCKTable;
    protected int                       refStructureVerNum;
    protected long                      schemeId;
    /**
     * One slot per rule type, found by ordinal; a slot stays null until addRule stores the first
     * rule of that type.
     */
    protected Map<Long, BaseVLADataRule>[] dataRules;

    /**
     * With no arguments, the id and structure are null, the version is 0 and the scheme is the
     * default universal journal scheme.
     */
    public FahVLADataRules() {
        this(null, null, 0, FAHCommonConstant.getDefault_Universal_Journal_SchemeId());
    }

    public FahVLADataRules(Long id, Long structureId, int refStructureVerNum, long schemeId) {
        super(id, null, null);
        this.schemeId=schemeId;
        this.structureId = structureId;
        this.refStructureVerNum = refStructureVerNum;
        // Sized to the enum's value count, so every ordinal has a slot.
        this.dataRules = new Map[VLADataRuleTypeEnum.values().length];
    }

    @Override
    public String toString() {
        return new StringBuilder().append("FahVLADataRules{").append("structureId=").append(structureId)
            .append(", schemeId='").append(schemeId).append('\'')
            .append(", refStructureVerNum='").append(refStructureVerNum).append('\'')
            .append(", regCKTable='").append(regCKTable).append('\'')
            .append(", dataRules=").append(Arrays.toString(dataRules))
            .append(", id=").append(id)
            .append(", number='").append(number).append('\'')
            .append(", name='").append(name).append('\'')
            .append(", description='").append(description).append('\'').append('}').toString();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseVLADataRule> T addRule(T srcRule) {
        // A rule with no type or id has no slot or key to go under, so it is handed back without
        // being stored.
        if (srcRule == null || srcRule.getRuleType() == null || srcRule.getId() == null) { return srcRule; }
        final int grpIdx = srcRule.getRuleType().ordinal();
        Map<Long, BaseVLADataRule> mapBuf;
        if ((mapBuf = this.dataRules[grpIdx]) == null) {
            // The map is created on first use with a small initial capacity; a later rule with the
            // same id replaces the earlier one.
            this.dataRules[grpIdx] = mapBuf = new HashMap<>(4);
        }
        mapBuf.put(srcRule.getId(), srcRule);
        return srcRule;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseVLADataRule> Map<Long, T> getRule(VLADataRuleTypeEnum ruleType) {
        // A null type gives an empty map, while a type with no stored rules gives null from its
        // unfilled slot.
        if (ruleType == null || dataRules == null || dataRules.length == 0) { return Collections.emptyMap(); }
        return (Map<Long, T>) dataRules[ruleType.ordinal()];
    }

    public Long getStructureId() { return structureId;}

    public void setStructureId(Long structureId) { this.structureId = structureId;}

    public Map<Long, BaseVLADataRule>[] getDataRules() { return dataRules;}

    public void setDataRules(Map<Long, BaseVLADataRule>[] dataRules) { this.dataRules = dataRules;}

    public String getRegCKTable() { return regCKTable;}

    public void setRegCKTable(String regCKTable) { this.regCKTable = regCKTable;}

    public int getRefStructureVerNum() { return refStructureVerNum;}

    public void setRefStructureVerNum(int refStructureVerNum) { this.refStructureVerNum = refStructureVerNum;}

    public long getSchemeId() { return schemeId;}

    public void setSchemeId(long schemeId) { this.schemeId = schemeId;}
}
