/*
 * Holds one event rule and its accounting rule as a single serializable transfer object: header
 * values, an ordered list of FahEvtRuleLine rows and a LinkedHashMap of FahAcctRuleDetailInfo
 * keyed by Long. Rows are added through addEvtRuleLine. The indexed variant renumbers evtSeq so
 * that positions and sequence numbers stay aligned from the insertion point onward. copy builds a
 * new rule whose single freshly generated id serves as both the event and the accounting rule id.
 * It then calls cpEvtRuleLines and cpAcctRuleDetailInfos, which copy every child with that id and
 * the shared dynFieldData map. The three-argument copy follows the same path and then replaces the
 * numbers and names.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.serialize.FahSerializeHelper;

/**
 * 事件规则配置数据
 */
public class FahAcctRuleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long evtRuleId; //dto中，评估规则id和核算规则id相同
    private String evtRuleNumber;
    private String evtRuleName;
    private Long acctRuleId;
    private String acctRuleNumber;
    private String acctRuleName;
    private Long eventClass;
    private Long eventType;
    private String sourceEntry;
    private String bizOrg;
    private String bizDate;
    private boolean disableLineType;
    /**
     * Starts as true, so a newly constructed rule is enabled; copy also forces it back to true
     * whatever this rule holds.
     */
    private boolean evtEnable = true;
    /**
     * Starts as false, and copy always resets it to false on the new rule.
     */
    private boolean isSystem;
    private String evtHeadNote;

    /**
     * Only the indexed addEvtRuleLine assigns evtSeq (position plus one); the plain append leaves
     * evtSeq to the caller.
     */
    private List<FahEvtRuleLine> evtRuleLines;

    /**
     * A LinkedHashMap keeps detail entries in insertion order, and cpAcctRuleDetailInfos rebuilds
     * a LinkedHashMap, so a copy iterates in the same order.
     */
    private Map<Long, FahAcctRuleDetailInfo> acctRuleDetailInfos;


    /**
     * Both collections start empty and non-null, but the setters accept null, which is why the add
     * and copy methods below still check for null.
     */
    public FahAcctRuleInfo() {
        evtRuleLines = new ArrayList<>(4);
        acctRuleDetailInfos = new LinkedHashMap<>(4);
    }

    public Long getEvtRuleId() {
        return evtRuleId;
    }

    public void setEvtRuleId(Long evtRuleId) {
        this.evtRuleId = evtRuleId;
    }

    public Long getAcctRuleId() {
        return acctRuleId;
    }

    public void setAcctRuleId(Long acctRuleId) {
        this.acctRuleId = acctRuleId;
    }

    public Long getEventClass() {
        return eventClass;
    }

    public void setEventClass(Long eventClass) {
        this.eventClass = eventClass;
    }

    public Long getEventType() {
        return eventType;
    }

    public void setEventType(Long eventType) {
        this.eventType = eventType;
    }

    public String getSourceEntry() {
        return sourceEntry;
    }

    public void setSourceEntry(String sourceEntry) {
        this.sourceEntry = sourceEntry;
    }

    public String getBizOrg() {
        return bizOrg;
    }

    public void setBizOrg(String bizOrg) {
        this.bizOrg = bizOrg;
    }

    public String getBizDate() {
        return bizDate;
    }

    public void setBizDate(String bizDate) {
        this.bizDate = bizDate;
    }

    public boolean isDisableLineType() {
        return disableLineType;
    }

    public void setDisableLineType(boolean disableLineType) {
        this.disableLineType = disableLineType;
    }

    public Map<Long, FahAcctRuleDetailInfo> getAcctRuleDetailInfos() {
        return acctRuleDetailInfos;
    }

    public void setAcctRuleDetailInfos(Map<Long, FahAcctRuleDetailInfo> acctRuleDetailInfos) {
        this.acctRuleDetailInfos = acctRuleDetailInfos;
    }

    public boolean isEvtEnable() {
        return evtEnable;
    }

    public void setEvtEnable(boolean evtEnable) {
        this.evtEnable = evtEnable;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public String getEvtRuleNumber() {
        return evtRuleNumber;
    }

    public void setEvtRuleNumber(String evtRuleNumber) {
        this.evtRuleNumber = evtRuleNumber;
    }

    public String getEvtRuleName() {
        return evtRuleName;
    }

    public void setEvtRuleName(String evtRuleName) {
        this.evtRuleName = evtRuleName;
    }

    /**
     * Derived from evtRuleName on each call rather than stored. It is excluded from fastjson
     * output so only the raw string is written. Returns null when StringUtils.isNotBlank rejects
     * the name, for example when it is null.
     */
    @JSONField(serialize = false)
    public OrmLocaleValue getEvtRuleMulName() {
        if (StringUtils.isNotBlank(this.getEvtRuleName())) {
            return FahSerializeHelper.getInstance().parseOrmLocaleValue(this.getEvtRuleName());
        }
        return null;
    }

    public String getAcctRuleNumber() {
        return acctRuleNumber;
    }

    public void setAcctRuleNumber(String acctRuleNumber) {
        this.acctRuleNumber = acctRuleNumber;
    }

    public String getAcctRuleName() {
        return acctRuleName;
    }

    public void setAcctRuleName(String acctRuleName) {
        this.acctRuleName = acctRuleName;
    }

    /**
     * Same derivation as getEvtRuleMulName, applied to acctRuleName, and likewise kept out of
     * fastjson output.
     */
    @JSONField(serialize = false)
    public OrmLocaleValue getAcctRuleMulName() {
        if (StringUtils.isNotBlank(this.getAcctRuleName())) {
            return FahSerializeHelper.getInstance().parseOrmLocaleValue(this.getAcctRuleName());
        }
        return null;
    }

    public String getEvtHeadNote() {
        return evtHeadNote;
    }

    public void setEvtHeadNote(String evtHeadNote) {
        this.evtHeadNote = evtHeadNote;
    }

    public List<FahEvtRuleLine> getEvtRuleLines() {
        return evtRuleLines;
    }

    public void setEvtRuleLines(List<FahEvtRuleLine> evtRuleLines) {
        this.evtRuleLines = evtRuleLines;
    }

    /**
     * Ignores a null row and recreates the list if a setter left it null. Appends without touching
     * evtSeq, so the caller sets the sequence.
     */
    public void addEvtRuleLine(FahEvtRuleLine lineCfg) {
        if (lineCfg == null) {
            return;
        }
        if (evtRuleLines == null) {
            evtRuleLines = new ArrayList<>(10);
        }
        evtRuleLines.add(lineCfg);
    }

    /**
     * 在指定位置插入行，并重新编排其后各行的序号
     */
    public void addEvtRuleLine(int i, FahEvtRuleLine lineCfg) {
        // A negative index is ignored silently. An index above the current size is not checked
        // here, and ArrayList.add throws IndexOutOfBoundsException for it.
        if (lineCfg == null || i < 0) {
            return;
        }
        if (evtRuleLines == null) {
            evtRuleLines = new ArrayList<>(10);
        }
        // Appending at the end numbers only the new row (size 3, i 3 gives evtSeq 4); earlier rows
        // keep whatever evtSeq they had.
        if (i == evtRuleLines.size()) {
            evtRuleLines.add(lineCfg);
            lineCfg.setEvtSeq(i + 1);
        } else {
            evtRuleLines.add(i, lineCfg);
            // Renumbers from the insertion point to the end. With rows numbered 1, 2, 3 and i = 1,
            // the new row becomes 2 and the former rows 2 and 3 become 3 and 4. The row before i
            // is untouched.
            for (int j = i; j < evtRuleLines.size(); j++) {
                evtRuleLines.get(j).setEvtSeq(j + 1);
            }
        }
    }


    /**
     * Copies the rule under a new identity. The new id comes from DB.genLongId for
     * t_fah_evt_gen_rule. The enabled flag is forced on and the system flag forced off, and every
     * other header value is carried over by reference. The ids must be assigned before the child
     * copies run, because both cp methods receive the new id.
     */
    public FahAcctRuleInfo copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData) {
        FahAcctRuleInfo newInfo = new FahAcctRuleInfo();
        newInfo.evtRuleId = DB.genLongId("t_fah_evt_gen_rule");
        newInfo.evtRuleNumber = evtRuleNumber;
        newInfo.evtRuleName = evtRuleName;
        newInfo.acctRuleId = newInfo.evtRuleId; //核算规则id和评估规则id一致
        newInfo.acctRuleNumber = acctRuleNumber;
        newInfo.acctRuleName = acctRuleName;
        newInfo.eventClass = eventClass;
        newInfo.eventType = eventType;
        newInfo.sourceEntry = sourceEntry;
        newInfo.bizOrg = bizOrg;
        newInfo.bizDate = bizDate;
        newInfo.disableLineType = disableLineType;
        newInfo.evtEnable = true;
        newInfo.isSystem = false;
        newInfo.evtHeadNote = evtHeadNote;
        // The same dynFieldData map is handed to every child copy, so all children of one rule
        // copy work against one shared map.
        newInfo.evtRuleLines = cpEvtRuleLines(dynFieldData, newInfo.evtRuleId);
        newInfo.acctRuleDetailInfos = cpAcctRuleDetailInfos(dynFieldData, newInfo.acctRuleId);
        return newInfo;
    }

    /**
     * Returns an empty list rather than null when the source list is null. Otherwise it copies
     * each row through FahEvtRuleLine.copy in the original order.
     */
    public List<FahEvtRuleLine> cpEvtRuleLines(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long evtRuleId) {
        if (evtRuleLines == null) {
            return new ArrayList<FahEvtRuleLine>(4);
        }
        List<FahEvtRuleLine> newEvtRuleLines = new ArrayList<FahEvtRuleLine>(evtRuleLines.size());
        for (FahEvtRuleLine line : evtRuleLines) {
            newEvtRuleLines.add(line.copy(dynFieldData, evtRuleId));
        }
        return newEvtRuleLines;
    }

    /**
     * Keeps the original map keys; only the values are copied with the new rule id. A null source
     * map yields an empty LinkedHashMap rather than null.
     */
    public Map<Long, FahAcctRuleDetailInfo> cpAcctRuleDetailInfos(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long acctRuleId) {
        if (acctRuleDetailInfos == null) {
            return new LinkedHashMap<Long, FahAcctRuleDetailInfo>(4);
        }
        Map<Long, FahAcctRuleDetailInfo> newAcctRuleDetailInfos = new LinkedHashMap<Long, FahAcctRuleDetailInfo>(acctRuleDetailInfos.size());
        for (Map.Entry<Long, FahAcctRuleDetailInfo> entry : acctRuleDetailInfos.entrySet()) {
            newAcctRuleDetailInfos.put(entry.getKey(), entry.getValue().copy(dynFieldData, acctRuleId));
        }
        return newAcctRuleDetailInfos;
    }

    /**
     * Runs copy(dynFieldData) and then gives both the event rule and the accounting rule the same
     * new number and name. These replace the values carried over from this rule.
     */
    public FahAcctRuleInfo copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, String number, String name) {
        FahAcctRuleInfo newInfo = this.copy(dynFieldData);
        newInfo.setEvtRuleName(name);
        newInfo.setEvtRuleNumber(number);
        newInfo.setAcctRuleName(name);
        newInfo.setAcctRuleNumber(number);
        return newInfo;
    }
}
