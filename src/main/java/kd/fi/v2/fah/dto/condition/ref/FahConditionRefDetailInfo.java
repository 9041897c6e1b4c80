/*
 * Records, for one event rule, every place that refers to a condition. Event lines are keyed by an
 * Integer and kept in ascending order by the TreeMap. Accounting heads are keyed by a Long.
 * Accounting lines are grouped by a Long and then ordered by an Integer. Each entry is a
 * FahConditionRefRowDetailInfo that lists the referenced fields. The maps start empty and are
 * filled in place through the live maps the getters return.
 */
package kd.fi.v2.fah.dto.condition.ref;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 分流规则引用信息
 */
public class FahConditionRefDetailInfo
{

    /**
     * 事件规则id
     */
    private long evtRuleId;

    /**
     * 事件规则名称
     */
    private String evtRuleName;

    /**
     * 信息行引用信息
     */
    private TreeMap<Integer,FahConditionRefRowDetailInfo> evtLineRefInfoMap = new TreeMap<>();

    /**
     * 会计头引用信息
     */
    private Map<Long, FahConditionRefRowDetailInfo> acctHeadRefInfo = new HashMap<>(4);

    /**
     * 会计行引用信息
     */
    private Map<Long, TreeMap<Integer, FahConditionRefRowDetailInfo>> acctLineRefInfoMap = new HashMap<>(4);


    /**
     * 创建方法
     */
    public static FahConditionRefDetailInfo create(long evtRuleId,String evtRuleName) {
        // Only the id and name are set; the three maps keep their field initializers, so a new
        // instance always has empty maps ready to fill.
        FahConditionRefDetailInfo info = new FahConditionRefDetailInfo();
        info.setEvtRuleId(evtRuleId);
        info.setEvtRuleName(evtRuleName);
        return info;
    }


    public long getEvtRuleId() {
        return evtRuleId;
    }

    public void setEvtRuleId(long evtRuleId) {
        this.evtRuleId = evtRuleId;
    }

    public String getEvtRuleName() {
        return evtRuleName;
    }

    public void setEvtRuleName(String evtRuleName) {
        this.evtRuleName = evtRuleName;
    }

    /**
     * Returns the stored map itself, so entries added by the caller land in this object and
     * iterate in ascending key order.
     */
    public TreeMap<Integer, FahConditionRefRowDetailInfo> getEvtLineRefInfoMap() {
        return evtLineRefInfoMap;
    }

    /**
     * Replaces the map outright; whatever is passed, null included, is what the getter returns
     * afterwards.
     */
    public void setEvtLineRefInfoMap(TreeMap<Integer, FahConditionRefRowDetailInfo> evtLineRefInfoMap) {
        this.evtLineRefInfoMap = evtLineRefInfoMap;
    }

    public Map<Long, FahConditionRefRowDetailInfo> getAcctHeadRefInfo() {
        return acctHeadRefInfo;
    }

    public void setAcctHeadRefInfo(Map<Long, FahConditionRefRowDetailInfo> acctHeadRefInfo) {
        this.acctHeadRefInfo = acctHeadRefInfo;
    }

    /**
     * The outer map is a plain HashMap with no order; only the inner TreeMap of each entry keeps
     * its Integer keys sorted.
     */
    public Map<Long, TreeMap<Integer, FahConditionRefRowDetailInfo>> getAcctLineRefInfoMap() {
        return acctLineRefInfoMap;
    }

    public void setAcctLineRefInfoMap(Map<Long, TreeMap<Integer, FahConditionRefRowDetailInfo>> acctLineRefInfoMap) {
        this.acctLineRefInfoMap = acctLineRefInfoMap;
    }
}
