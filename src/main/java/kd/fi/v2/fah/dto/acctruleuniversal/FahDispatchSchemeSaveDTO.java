/*
 * Serializable bean that groups the data for one save: a batch id string, a list of
 * MappingValueTypeOrg, a list of EventGenRuleGrp, and a nested map of Long values keyed by a Long
 * and then by a String. Both lists start empty, but the setters can replace them with null.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.fi.v2.fah.models.MappingValueTypeOrg;
import kd.fi.v2.fah.models.event.dispatch.EventGenRuleGrp;

public class FahDispatchSchemeSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 批次id
     */
    private String batchId;

    /**
     * 核算组织匹配数据
     */
    private List<MappingValueTypeOrg> orgs = new ArrayList<>(8);

    /**
     * 方案业务线取值
     */
    private List<EventGenRuleGrp> eventGenRuleGrps = new ArrayList<>(8);

    /**
     * 分录条件取值
     */
    private Map<Long, Map<String, Long>> entryConditionData = null;

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public List<MappingValueTypeOrg> getOrgs() {
        return orgs;
    }

    /**
     * The whole list is replaced, not merged, so entries already added to the default list are
     * lost.
     */
    public void setOrgs(List<MappingValueTypeOrg> orgs) {
        this.orgs = orgs;
    }

    public List<EventGenRuleGrp> getEventGenRuleGrps() {
        return eventGenRuleGrps;
    }

    public void setEventGenRuleGrps(List<EventGenRuleGrp> eventGenRuleGrps) {
        this.eventGenRuleGrps = eventGenRuleGrps;
    }

    /**
     * Unlike the two lists, this map starts as null and is not created on demand, so callers must
     * check for null before reading or adding entries.
     */
    public Map<Long, Map<String, Long>> getEntryConditionData() {
        return entryConditionData;
    }

    public void setEntryConditionData(Map<Long, Map<String, Long>> entryConditionData) {
        this.entryConditionData = entryConditionData;
    }
}
