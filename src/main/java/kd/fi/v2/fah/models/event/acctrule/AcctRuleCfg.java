/*
 * An accounting rule: the event rule it belongs to, one group per accounting purpose, and the
 * dynamic value settings its rows refer to, by branch id. copy gives a rule with new ids for the
 * rule, groups and rows, sharing the same value settings.
 */
package kd.fi.v2.fah.models.event.acctrule;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.modeling.base.BaseModelCollection;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 核算规则: 所属事件规则及各核算目的的分组(按核算目的id保存), 以及分录行引用的动态取值配置(按分支id保存)
 */
public class AcctRuleCfg extends BaseModelCollection<Long, AcctPurposeCollection> {

    private static final long serialVersionUID = 1L;

    /**
     * 名称(多语言), 多语言值的 JSON
     */
    private String multiLangName;

    /**
     * 所属事件规则id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long eventRuleId;

    /**
     * 是否启用, "1"/"0"
     */
    private String enable;

    /**
     * 是否系统预置, "1"/"0"
     */
    private String isSystem;

    /**
     * 数据状态: A 暂存, C 已发布
     */
    private String status;

    /**
     * 动态取值配置, 按分支id保存
     */
    private BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> dynamicExtractFieldCfgs = new BaseMutableArrayMapStorage<>();

    /**
     * 基础资料编码映射(迁出时填写): key=实体标识, value={key=id, value=编码}
     */
    private Map<String, Map<Long, String>> basePropNumberMap;

    public String getMultiLangName() {
        return multiLangName;
    }

    public void setMultiLangName(String multiLangName) {
        this.multiLangName = multiLangName;
    }

    public Long getEventRuleId() {
        return eventRuleId;
    }

    public void setEventRuleId(Long eventRuleId) {
        this.eventRuleId = eventRuleId;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(String isSystem) {
        this.isSystem = isSystem;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> getDynamicExtractFieldCfgs() {
        return dynamicExtractFieldCfgs;
    }

    /**
     * Can replace the storage with null; copy checks for null before reading it, while a new
     * instance starts with an empty storage from the field initializer.
     */
    public void setDynamicExtractFieldCfgs(BaseMutableArrayMapStorage<Long, DynamicExtractFieldValueSetData> dynamicExtractFieldCfgs) {
        this.dynamicExtractFieldCfgs = dynamicExtractFieldCfgs;
    }

    public Map<String, Map<Long, String>> getBasePropNumberMap() {
        return basePropNumberMap;
    }

    public void setBasePropNumberMap(Map<String, Map<Long, String>> basePropNumberMap) {
        this.basePropNumberMap = basePropNumberMap;
    }

    /**
     * 把分录行引用的事件规则行id按 旧id-新id 替换, 不在映射中的保持不变
     */
    public void replaceEvtLineRuleIds(Map<Long, Long> oldAndNewEvtLineRuleIdMap) {
        // Goes through every row of every purpose group, but rows whose seq is 0 are left alone;
        // copy uses the same seq of 0 to take ids from the public info table. Example: with map
        // {10→20}, a row with seq 2 and event line rule id 10 gets 20. A seq 0 row with 10 keeps
        // 10, and a seq 2 row with 30 keeps 30 because 30 is not a key.
        for (AcctPurposeCollection purpose : getValues()) {
            for (AcctInfo info : purpose.getValues()) {
                if (info.getSeq() != 0 && oldAndNewEvtLineRuleIdMap.containsKey(info.getEventLineRuleId())) {
                    info.setEventLineRuleId(oldAndNewEvtLineRuleIdMap.get(info.getEventLineRuleId()));
                }
            }
        }
    }

    /**
     * 复制核算规则: 规则、分组、公共信息行及分录行都取新id, 其余内容原样复制;
     * 动态取值配置沿用原对象(分支id不变), 由调用方按需重新分配.
     */
    public AcctRuleCfg copy() {
        AcctRuleCfg newRule = new AcctRuleCfg();
        // Each copy draws a fresh id for t_fah_evt_acctrule, so copying calls DB once for the rule
        // and once more for each group and each row.
        newRule.id = DB.genLongId("t_fah_evt_acctrule");
        newRule.number = this.number;
        newRule.name = this.name;
        newRule.description = this.description;
        newRule.multiLangName = this.multiLangName;
        newRule.eventRuleId = this.eventRuleId;
        newRule.enable = this.enable;
        newRule.isSystem = this.isSystem;
        newRule.status = this.status;
        // Only the reference is assigned, so the source rule and the copy hold one and the same
        // number map, and a change made through either shows in both.
        newRule.basePropNumberMap = this.basePropNumberMap;
        // Groups are gathered in a list sized to the source's group count and added with one
        // addAll after all of them are built.
        List<AcctPurposeCollection> newPurposes = new ArrayList<>(this.size());
        for (AcctPurposeCollection purpose : getValues()) {
            AcctPurposeCollection newPurpose = new AcctPurposeCollection();
            newPurpose.setId(DB.genLongId("t_fah_evt_acctgroup"));
            // seq and acctPurposeId carry over unchanged; the group id is the only new value.
            newPurpose.setSeq(purpose.getSeq());
            newPurpose.setAcctPurposeId(purpose.getAcctPurposeId());
            List<AcctInfo> newInfos = new ArrayList<>(purpose.size());
            for (AcctInfo info : purpose.getValues()) {
                AcctInfo newInfo = info.copy();
                // Whatever id info.copy() left is replaced here: a seq of 0 takes its id from
                // t_fah_evt_acctpublicinfo, any other seq from t_fah_evt_acctline.
                newInfo.setId(DB.genLongId(info.getSeq() == 0 ? "t_fah_evt_acctpublicinfo" : "t_fah_evt_acctline"));
                // Sets the row's rule id and group id to the new rule and new group, whatever
                // copy() left in them.
                newInfo.setAcctRuleId(newRule.id);
                newInfo.setAcctGroupId(newPurpose.getId());
                newInfos.add(newInfo);
            }
            newPurpose.addAll(newInfos);
            newPurposes.add(newPurpose);
        }
        newRule.addAll(newPurposes);
        // The source storage is null after setDynamicExtractFieldCfgs(null); in that case the copy
        // keeps its own empty storage.
        if (null != this.dynamicExtractFieldCfgs) {
            List<DynamicExtractFieldValueSetData> cfgs = new ArrayList<>(this.dynamicExtractFieldCfgs.size());
            // Iterating the storage yields the configuration values themselves, and the objects
            // read from the source are passed to batchAdd as they are; no new configuration
            // objects are built here.
            for (DynamicExtractFieldValueSetData cfg : this.dynamicExtractFieldCfgs) {
                cfgs.add(cfg);
            }
            newRule.dynamicExtractFieldCfgs.batchAdd(cfgs);
        }
        return newRule;
    }

    @Override
    public String toString() {
        // Leaves out multiLangName, description and basePropNumberMap; collections is a field
        // inherited from BaseModelCollection.
        return "AcctRuleCfg{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", eventRuleId=" + eventRuleId +
                ", enable='" + enable + '\'' +
                ", isSystem='" + isSystem + '\'' +
                ", status='" + status + '\'' +
                ", collections=" + collections +
                ", dynamicExtractFieldCfgs=" + dynamicExtractFieldCfgs +
                '}';
    }
}
