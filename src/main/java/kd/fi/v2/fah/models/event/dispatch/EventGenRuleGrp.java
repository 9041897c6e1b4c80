/*
 * An event rule group (dispatch scheme entry fah_evt_disp_en): the event generation rules, with
 * their numbers, to run when a dispatch rule matches. Converts from and to the entry's data object
 * (optionally with a new id when copying) and can give the rule names joined by commas.
 */
package kd.fi.v2.fah.models.event.dispatch;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 事件规则组(分流方案分录 fah_evt_disp_en): 分流规则命中后要生成事件的一组事件生成规则
 */
public class EventGenRuleGrp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    /**
     * 所属分流方案Id
     */
    private Long dispatchId;

    /**
     * 组织Id
     */
    private Long orgId;

    /**
     * 金额分区
     */
    private String valueZone;

    /**
     * 事件生成规则Id
     */
    private List<Long> targetEvtGenRules;

    /**
     * 事件生成规则编码, 与 targetEvtGenRules 一一对应
     */
    private List<String> targetEvtGenRuleNumbers;

    public EventGenRuleGrp() {
    }

    /**
     * Leaves valueZone and targetEvtGenRuleNumbers null; the rule id list is kept as the same
     * reference passed in.
     */
    public EventGenRuleGrp(Long id, String number, Long dispatchId, Long orgId, List<Long> targetEvtGenRules) {
        this.id = id;
        this.number = number;
        this.dispatchId = dispatchId;
        this.orgId = orgId;
        this.targetEvtGenRules = targetEvtGenRules;
    }

    /**
     * 由分流方案分录数据构建
     */
    public static EventGenRuleGrp fromDynamicObject(DynamicObject obj) {
        // Same as passing copy=false: the group keeps the id read from obj.
        return fromDynamicObject(obj, false);
    }

    /**
     * 由分流方案分录数据构建
     *
     * @param copy 是否复制: 复制时取新的Id
     */
    public static EventGenRuleGrp fromDynamicObject(DynamicObject obj, boolean copy) {
        EventGenRuleGrp grp = new EventGenRuleGrp();
        // With copy true a fresh id is drawn for fah_evt_disp_en, so the result can be saved as a
        // new entry; with copy false the stored id is reused. orgId is not read from obj and stays
        // null.
        grp.id = copy ? Long.valueOf(DB.genLongId("fah_evt_disp_en")) : Long.valueOf(obj.getLong("id"));
        grp.number = obj.getString("number");
        grp.dispatchId = obj.getLong("dispatchid");
        // valuezone is read only if obj's type defines that property; otherwise valueZone stays
        // null.
        if (obj.containsProperty("valuezone")) {
            grp.valueZone = obj.getString("valuezone");
        }
        DynamicObjectCollection entries = obj.getDynamicObjectCollection("entryentity");
        List<Long> ruleIds = new ArrayList<>(entries.size());
        List<String> ruleNumbers = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            long ruleId = entry.getLong("evtgenrule");
            // Entries whose rule reads as id 0 are skipped. Ids and numbers are added together,
            // keeping the two lists the same length and order.
            if (ruleId == 0L) {
                continue;
            }
            Object evtGenRule = entry.get("evtgenrule");
            ruleIds.add(ruleId);
            // The code comes from the referenced object when it is held as a DynamicObject;
            // otherwise null is added so indexes still line up. Example: entries for rule 5
            // (number R05), an empty row, and rule 7 held as a bare value give ids [5, 7] and
            // numbers [R05, null].
            ruleNumbers.add(evtGenRule instanceof DynamicObject ? ((DynamicObject) evtGenRule).getString("number") : null);
        }
        grp.targetEvtGenRules = ruleIds;
        grp.targetEvtGenRuleNumbers = ruleNumbers;
        return grp;
    }

    /**
     * 转为分流方案分录数据, 用于保存
     */
    public DynamicObject toDynamicObject() {
        // Writes id, number, dispatchid and valuezone, plus one entry per target rule id in list
        // order. orgId and the rule numbers are not written, and a null rule list gives no
        // entries.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fah_evt_disp_en");
        obj.set("id", id);
        obj.set("number", number);
        obj.set("dispatchid", dispatchId);
        obj.set("valuezone", valueZone);
        DynamicObjectCollection entries = obj.getDynamicObjectCollection("entryentity");
        if (targetEvtGenRules != null) {
            for (Long ruleId : targetEvtGenRules) {
                DynamicObject entry = entries.addNew();
                entry.set("evtgenrule", ruleId);
            }
        }
        return obj;
    }

    /**
     * 显示名称: 各事件生成规则的名称, 以逗号连接
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getShowName() {
        // Hidden from fastjson and Jackson output, so serializing a group does not run the query
        // below. A null or empty list returns an empty string without querying.
        if (targetEvtGenRules == null || targetEvtGenRules.isEmpty()) {
            return "";
        }
        // One query fetches all names, but rows can come back in any order, so names go into a map
        // and are read back in targetEvtGenRules order. Example: targets [3, 1, 9] with names
        // found for 1 (A) and 3 (B) give "B,A"; 9 is dropped, and a duplicated id prints its name
        // twice.
        DynamicObjectCollection rules = QueryServiceHelper.query("fah_evt_gen_rule", "id,name",
                new QFilter("id", "in", targetEvtGenRules).toArray());
        Map<Long, String> ruleNames = new HashMap<>(rules.size());
        for (DynamicObject rule : rules) {
            ruleNames.put(rule.getLong("id"), rule.getString("name"));
        }
        StringBuilder sb = new StringBuilder();
        for (Long ruleId : targetEvtGenRules) {
            String name = ruleNames.get(ruleId);
            if (name != null) {
                // A comma goes in only before the second and later names found, so skipped ids
                // leave no empty slots.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(Long dispatchId) {
        this.dispatchId = dispatchId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getValueZone() {
        return valueZone;
    }

    public void setValueZone(String valueZone) {
        this.valueZone = valueZone;
    }

    public List<Long> getTargetEvtGenRules() {
        return targetEvtGenRules;
    }

    public void setTargetEvtGenRules(List<Long> targetEvtGenRules) {
        this.targetEvtGenRules = targetEvtGenRules;
    }

    public List<String> getTargetEvtGenRuleNumbers() {
        return targetEvtGenRuleNumbers;
    }

    public void setTargetEvtGenRuleNumbers(List<String> targetEvtGenRuleNumbers) {
        this.targetEvtGenRuleNumbers = targetEvtGenRuleNumbers;
    }

    @Override
    public String toString() {
        // targetEvtGenRuleNumbers is not printed.
        return "EventGenRuleGrp{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", dispatchId=" + dispatchId +
                ", orgId=" + orgId +
                ", valueZone='" + valueZone + '\'' +
                ", targetEvtGenRules=" + targetEvtGenRules +
                '}';
    }
}
