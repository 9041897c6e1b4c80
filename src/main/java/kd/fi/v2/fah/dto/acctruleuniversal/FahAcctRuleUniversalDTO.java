/*
 * Holds one source bill's rule configuration: the source bill settings, an insertion-ordered map
 * from event-rule id string to FahAcctRuleInfo, a map of DynamicExtractFieldValueSetData keyed by
 * branch id, and a PairTuple of two id sets. Lookups chain from evtRuleInfos to a rule, then
 * either to its detail infos by account-purpose id or to its rule lines by row index and then to a
 * business dimension by flex field. The dynamic-field writers differ on a null map. putDynFieldVal
 * creates a new map, while addDynFieldData and batchAddDynData return without changing anything.
 * The latter two always remove old ids before putting new entries.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

/**
 * 通用事件规则\会计规则Dto
 */
public class FahAcctRuleUniversalDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private Long regBillId;
    private String srcBillType;
    private String srcApp;
    private String srcBillStatusField;
    private String srcBillStatusVal;
    private String bookedDateField;
    private String writeBackField;
    private boolean createEvtFlag;
    private String srcBillOrgField;
    private String writeBackPlugin;
    private boolean isSystem;

    /**
     * 自定义插件开关
     */
    private boolean enableCustomDataPlugin;

    /**
     * 事件取值插件
     */
    private String customDataPlugin;

    /**
     * 事件规则id->会计规则
     */
    private Map<String, FahAcctRuleInfo> evtRuleInfos = new LinkedHashMap<>(16);

    /**
     * 动态扩展字段值集数据，key为值集的分录id
     */
    private Map<Long, DynamicExtractFieldValueSetData> dynFieldData = new HashMap<>(64);

    /**
     * 已存的历史数据id，成对存放两组id集合
     */
    private PairTuple<Set<Long>, Set<Long>> historyData = new PairTuple(new HashSet<>(16), new HashSet<>(16));

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcApp() {
        return srcApp;
    }

    public void setSrcApp(String srcApp) {
        this.srcApp = srcApp;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillStatusField() {
        return srcBillStatusField;
    }

    public void setSrcBillStatusField(String srcBillStatusField) {
        this.srcBillStatusField = srcBillStatusField;
    }

    public String getSrcBillStatusVal() {
        return srcBillStatusVal;
    }

    public void setSrcBillStatusVal(String srcBillStatusVal) {
        this.srcBillStatusVal = srcBillStatusVal;
    }

    public String getBookedDateField() {
        return bookedDateField;
    }

    public void setBookedDateField(String bookedDateField) {
        this.bookedDateField = bookedDateField;
    }

    public String getWriteBackField() {
        return writeBackField;
    }

    public void setWriteBackField(String writeBackField) {
        this.writeBackField = writeBackField;
    }

    public boolean isCreateEvtFlag() {
        return createEvtFlag;
    }

    public void setCreateEvtFlag(boolean createEvtFlag) {
        this.createEvtFlag = createEvtFlag;
    }

    public String getSrcBillOrgField() {
        return srcBillOrgField;
    }

    public void setSrcBillOrgField(String srcBillOrgField) {
        this.srcBillOrgField = srcBillOrgField;
    }

    public String getWriteBackPlugin() {
        return writeBackPlugin;
    }

    public void setWriteBackPlugin(String writeBackPlugin) {
        this.writeBackPlugin = writeBackPlugin;
    }

    public Map<String, FahAcctRuleInfo> getEvtRuleInfos() {
        return evtRuleInfos;
    }

    public void setEvtRuleInfos(Map<String, FahAcctRuleInfo> evtRuleInfos) {
        this.evtRuleInfos = evtRuleInfos;
    }

    /**
     * 新增事件规则
     * @param ruleInfo
     */
    public void putEvtRuleInfos(FahAcctRuleInfo ruleInfo) {
        // The map can be null after setEvtRuleInfos(null), so it is recreated here as a
        // LinkedHashMap to keep rules in the order they are added.
        if(null == evtRuleInfos) {
            evtRuleInfos = new LinkedHashMap<>(16);
        }
        // The key is the string form of the event-rule id, so every lookup must pass the same
        // string form, as getBizDim does with its Long argument. A repeated id replaces the stored
        // rule but keeps its original position in the iteration order.
        this.evtRuleInfos.put(String.valueOf(ruleInfo.getEvtRuleId()), ruleInfo);
    }

    public Map<Long, DynamicExtractFieldValueSetData> getDynFieldData() {
        return dynFieldData;
    }

    public void setDynFieldData(Map<Long, DynamicExtractFieldValueSetData> dynFieldData) {
        this.dynFieldData = dynFieldData;
    }

    public DynamicExtractFieldValueSetData getDynFieldVal(Long filedId) {
        // Returns null both when the id has no entry and when the map itself is null, so callers
        // cannot tell the two cases apart.
        return null != dynFieldData ? dynFieldData.get(filedId) : null;
    }

    public void putDynFieldVal(Long filedId, DynamicExtractFieldValueSetData dynFieldData) {
        if(null == this.dynFieldData) {
            // The map is created here on demand, unlike addDynFieldData and batchAddDynData, which
            // leave a null map alone.
            this.dynFieldData = new HashMap<>(64);
        }
        this.dynFieldData.put(filedId, dynFieldData);
    }

    public void removeDynFieldVal(Long filedId) {
        // A null or zero id stands for "no value set" and is ignored. The zero test unboxes
        // filedId, which is safe only because the null test comes first.
        if(null == this.dynFieldData || null == filedId || filedId == 0) {return;}
        this.dynFieldData.remove(filedId);
    }

    /**
     * 用于对动态字段数据进行添加处理
     * 如果oldValId存在则删除原有id的数据
     * 如果材料中没有则不添加
     * @param material
     * @param oldValId
     */
    public void addDynFieldData(DynamicExtractFieldValueSetData material, Object oldValId) {
        //如果值集为空，则直接返回，不能擅自初始化值集
        if(null == this.dynFieldData) {return;}

        // oldValId may be of any type and is converted to a Long. A null or 0 result means there
        // is no previous entry to drop.
        Long oldId = ObjectConverterFactory.getLong(oldValId);
        if(null != oldId && 0 != oldId) {
            // Removing before putting matters. If the old id equals the material's branch id, the
            // new material still ends up in the map instead of being deleted straight after
            // insertion.
            this.dynFieldData.remove(oldId);
        }
        //如果材料中没有数据，则直接返回
        if(null == material) {return;}
        // The new entry is keyed by the material's own branch id, not by oldValId. For example,
        // oldValId 5 with a material on branch 9 removes entry 5 and adds entry 9.
        this.dynFieldData.put(material.getBranchId(), material);
    }

    public void batchAddDynData(Collection<DynamicExtractFieldValueSetData> materials, Collection<Long> oldIds) {

        //如果值集为空，则直接返回，不能擅自初始化值集
        if(null == this.dynFieldData) {return;}

        if(null != oldIds && !oldIds.isEmpty()) {
            // All old ids are removed before any material is added, so a material whose branch id
            // also appears in oldIds survives the batch.
            oldIds.forEach(this.dynFieldData::remove);
        }
        if(null != materials && !materials.isEmpty()) {
            for (DynamicExtractFieldValueSetData material : materials) {
                // Materials are keyed by branch id, so a later material with the same branch id
                // overwrites an earlier one in the same batch.
                this.dynFieldData.put(material.getBranchId(), material);
            }
        }
    }

    public Long getRegBillId() {
        return regBillId;
    }

    public void setRegBillId(Long regBillId) {
        this.regBillId = regBillId;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isEnableCustomDataPlugin() {
        return enableCustomDataPlugin;
    }

    public void setEnableCustomDataPlugin(boolean enableCustomDataPlugin) {
        this.enableCustomDataPlugin = enableCustomDataPlugin;
    }

    public String getCustomDataPlugin() {
        return customDataPlugin;
    }

    public void setCustomDataPlugin(String customDataPlugin) {
        this.customDataPlugin = customDataPlugin;
    }

    public FahAcctRuleInfo getAcctRuleInfo(String evtRuleId) {
        if(null != evtRuleInfos) {
            return evtRuleInfos.get(evtRuleId);
        }
        return null;
    }

    public FahAcctRuleDetailInfo getAcctRuleDetailInfo(String evtRuleId, Long accountPurposeId) {
        FahAcctRuleInfo acctRuleInfo = this.getAcctRuleInfo(evtRuleId);
        // Returns null when the rule is missing or when it has no detail map, so a null result
        // does not say which level was absent.
        if(null != acctRuleInfo && null != acctRuleInfo.getAcctRuleDetailInfos()) {
            return acctRuleInfo.getAcctRuleDetailInfos().get(accountPurposeId);
        }
        return null;
    }

    public PairTuple<Set<Long>, Set<Long>> getHistoryData() {
        return historyData;
    }

    public void setHistoryData(PairTuple<Set<Long>, Set<Long>> historyData) {
        this.historyData = historyData;
    }

    public FahEvtLineBizDim getBizDim(Long evtRuleId, int rowIndex, String flexField) {
        Map<String, FahAcctRuleInfo> evtRuleInfos = this.getEvtRuleInfos();
        // The Long id is turned into the same string key that putEvtRuleInfos stores.
        FahAcctRuleInfo fahAcctRuleInfo = evtRuleInfos.get(String.valueOf(evtRuleId));
        if (fahAcctRuleInfo == null) {
            return null;
        }
        List<FahEvtRuleLine> evtRuleLines = fahAcctRuleInfo.getEvtRuleLines();
        // rowIndex is a zero-based position in the rule's line list. With three lines, indexes 0
        // to 2 return a line and index 3 returns null.
        if (CollectionUtils.isEmpty(evtRuleLines) || rowIndex >= evtRuleLines.size()) {
            return null;
        }
        FahEvtRuleLine evtRuleLine = evtRuleLines.get(rowIndex);
        Map<String, FahEvtLineBizDim> bizDimGrp = evtRuleLine.getBizDimGrp();
        if (!CollectionUtils.isEmpty(bizDimGrp)) {
            // Returns the dimension stored under flexField in the line's business-dimension group,
            // or null when the group is empty or has no such key.
            return bizDimGrp.get(flexField);
        }
        return null;
    }
}
