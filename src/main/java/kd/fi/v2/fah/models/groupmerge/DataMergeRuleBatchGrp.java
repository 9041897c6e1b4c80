/*
 * Accounting entries waiting to be merged, grouped by merge rule: the merge rule ids grouped by the
 * processing order of their summary type, and for each rule its summary type and the entry header
 * ids it covers (empty when not split by header).
 */
package kd.fi.v2.fah.models.groupmerge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.event.VchSummaryTypeEnum;

/**
 * 待合并的会计分录按合并规则的分组: 合并规则ID按汇总类型的处理顺序分组(见 VchSummaryTypeEnum.getActionOrderIndex),
 * 以及各合并规则的汇总类型和对应的会计分录头ID.
 */
public class DataMergeRuleBatchGrp {

    /**
     * 按处理顺序分组的合并规则ID
     */
    private final List<List<Long>> summaryTypeGrps = new ArrayList<>(2);

    /**
     * 合并规则ID -> (汇总类型, 会计分录头ID)
     */
    private Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> mergeRuleGrps = Collections.emptyMap();

    public void add(int actionOrderIndex, long mergeRuleId) {
        while (summaryTypeGrps.size() <= actionOrderIndex) {
            summaryTypeGrps.add(new ArrayList<>(4));
        }
        List<Long> mergeRuleIds = summaryTypeGrps.get(actionOrderIndex);
        if (!mergeRuleIds.contains(mergeRuleId)) {
            mergeRuleIds.add(mergeRuleId);
        }
    }

    public boolean isEmpty() {
        for (List<Long> mergeRuleIds : summaryTypeGrps) {
            if (!mergeRuleIds.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int getSummaryTypeGrpCnt() {
        return summaryTypeGrps.size();
    }

    public List<Long> getSummaryTypeGrp(int actionOrderIndex) {
        return actionOrderIndex < summaryTypeGrps.size() ? summaryTypeGrps.get(actionOrderIndex) : null;
    }

    /**
     * 合并规则对应的会计分录头ID; 未按会计分录头拆分时为空集合
     */
    public Collection<Long> getXlaPks(Long mergeRuleId) {
        PairTuple<VchSummaryTypeEnum, List<Long>> grp = mergeRuleGrps.get(mergeRuleId);
        return grp == null ? Collections.emptyList() : grp.getValue();
    }

    public Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> getMergeRuleGrps() {
        return mergeRuleGrps;
    }

    public void setMergeRuleGrps(Map<Long, PairTuple<VchSummaryTypeEnum, List<Long>>> mergeRuleGrps) {
        this.mergeRuleGrps = mergeRuleGrps;
    }
}
