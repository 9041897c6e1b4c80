/*
 * The dispatch outcome for one event generation rule group: the dispatch rule, bill type, source
 * entry and generation rules of the group, and the bill ids and bill entry ids matched to it, kept
 * in order without duplicates.
 */
package kd.fi.v2.fah.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个事件生成规则组的分流结果: 匹配到该组的单据ID、单据体ID, 以及组内的事件生成规则
 */
public class EventDispatchResult {

    private final Long dispatchId;

    private final Long genRuleGrpId;

    private final String billType;

    private final List<Long> genRuleIds;

    /**
     * 源单单据体(取值区域实体)
     */
    private final String sourceEntry;

    private final Set<Long> billIds = new LinkedHashSet<>(16);

    private final Set<Long> billEntryIds = new LinkedHashSet<>(16);

    /**
     * 单据ID -> 已加入的单据体ID, 用于去重
     */
    private final Map<Long, Collection<Long>> billEntryIdMap = new HashMap<>(16);

    public EventDispatchResult(Long dispatchId, Long genRuleGrpId, String billType, List<Long> genRuleIds,
                               String sourceEntry) {
        this.dispatchId = dispatchId;
        this.genRuleGrpId = genRuleGrpId;
        this.billType = billType;
        this.genRuleIds = genRuleIds;
        this.sourceEntry = sourceEntry;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public Long getGenRuleGrpId() {
        return genRuleGrpId;
    }

    public String getBillType() {
        return billType;
    }

    public List<Long> getGenRuleIds() {
        return genRuleIds;
    }

    public String getSourceEntry() {
        return sourceEntry;
    }

    public Set<Long> getBillIds() {
        return billIds;
    }

    public Set<Long> getBillEntryIds() {
        return billEntryIds;
    }

    public Map<Long, Collection<Long>> getBillEntryIdMap() {
        return billEntryIdMap;
    }
}
