/*
 * Gathers, for one scheme and one model, the data sync scripts, two sets of calc scripts (plain
 * and summary) and an ordered map from built-in dimensions to extension-table columns. The
 * read-only accessors delegate to dataSyncScripts and fall back to -1, false, null or empty
 * collections when it is absent. They are hidden from both JSON libraries so they do not become
 * extra properties. The structure config reference is transient and not serialized, so it must be
 * set through setVlaStructureConfig after loading.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bd.model.common.PairTuple;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureFieldConfig;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

/**
 * @className: FahUniJournalSyncToVLAScripts
 * @description: VLA模型的数据流入及字段计算脚本集合
 */
public class FahUniJournalSyncToVLAScripts
        implements Serializable {

    /**
     * Java serialization drops the transient _vlaStructureConfig_ref, so a deserialized instance
     * comes back without its structure config.
     */
    protected static final long serialVersionUID = 1L;
    /**
     * 源方案ID
     */
    protected Long schemeId;
    /**
     * VLA模型ID
     */
    protected Long vlaModelId;
    /**
     * 引用结构化信息id
     */
    protected Long structureId;
    /**
     * 引用结构化信息版本号
     */
    protected int refStructureVerNum;
    /**
     * 寄存器目标表名
     */
    protected String regTableNum;

    /**
     * 结构化信息
     */
    protected transient FahVLAStructureSyncConfig _vlaStructureConfig_ref;

    /**
     * 数据流入脚本集合
     */
    protected FahVLADataSyncExecuteScripts dataSyncScripts;
    /**
     * 字段计算脚本集合
     */
    protected FahVLADataCalcScripts calcFieldScripts;
    /**
     * 统计字段计算脚本集合
     */
    protected FahVLADataCalcScripts sumFieldScripts;

    /**
     * 内置维度-扩展表字段映射关系表
     */
    protected LinkedHashMap<String, String> regDimToExtTabColMap;

    public FahUniJournalSyncToVLAScripts() {
    }

    /**
     * vlaModelId and structureId are primitive long, so passing a null Long here throws
     * NullPointerException on unboxing. schemeId stays a Long and may be null.
     */
    public FahUniJournalSyncToVLAScripts(Long schemeId, long vlaModelId, long structureId, int refStructureVerNum, String regTableNum) {
        this.schemeId = schemeId;
        this.vlaModelId = vlaModelId;
        this.structureId = structureId;
        this.refStructureVerNum = refStructureVerNum;
        this.regTableNum = regTableNum;
    }

    @Override
    public String toString() {
        // Also prints the whole structure config reference, which is not part of the serialized
        // form.
        return "FahUniJournalSyncToVLAScripts{" +
                "schemeId=" + schemeId +
                ", vlaModelId=" + vlaModelId +
                ", structureId=" + structureId +
                ", refStructureVerNum=" + refStructureVerNum +
                ", regTableNum='" + regTableNum + '\'' +
                ", dataSyncScripts=" + dataSyncScripts +
                ", calcFieldScripts=" + calcFieldScripts +
                ", sumFieldScripts=" + sumFieldScripts +
                ", regDimToExtTabColMap=" + regDimToExtTabColMap +
                ", vlaStructureConfig=" + _vlaStructureConfig_ref +
                '}';
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public int getDataDirectionFieldIndex() {
        // Returns -1 when there are no sync scripts, so callers must treat a negative index as "no
        // direction field".
        return dataSyncScripts != null ? dataSyncScripts.getDataDirectionFieldIndex() : -1;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isSupportDirectSelectInsert() {
        // Returns false when no sync scripts are attached.
        return this.dataSyncScripts != null && this.dataSyncScripts.isSupportDirectSelectInsert();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public PairTuple<Boolean, FahVLAStructureFieldConfig>[] getNeedConvertValueFields() {
        // Returns null rather than an empty array when sync scripts are missing, so callers must
        // check for null before iterating.
        return this.dataSyncScripts != null ? this.dataSyncScripts.getNeedConvertValueFields() : null;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public FahVLAStructureFieldConfig[] getStructureFields() {
        // Returns null, not an empty array, when sync scripts are missing.
        return this.dataSyncScripts != null ? this.dataSyncScripts.getStructureFields() : null;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public List<VLADataSyncRule> getDataSyncRules() {
        // Falls back to an immutable empty list, so callers must not add to the result.
        return this.dataSyncScripts != null ? this.dataSyncScripts.getRuleScripts() : Collections.emptyList();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, Integer> getSelectFieldPos() {
        // Falls back to an immutable empty map when no sync scripts exist.
        return this.dataSyncScripts != null ? this.dataSyncScripts.getSelectFieldPos() : Collections.emptyMap();
    }

    /**
     * 新增字段计算脚本，按是否统计规则分别存放
     *
     * @param calcFieldScripts 字段计算脚本
     */
    public void addCalcFieldScripts(FahVLADataCalcScripts calcFieldScripts) {
        // Ignores null. Otherwise the object's own summary flag picks the slot, and the new object
        // replaces whatever was there. Unlike the two setters, this method does not change the
        // flag.
        if (calcFieldScripts != null) {
            if (calcFieldScripts.isSummaryCalcRule()) {
                this.sumFieldScripts = calcFieldScripts;
            } else {
                this.calcFieldScripts = calcFieldScripts;
            }
        }
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public FahVLAStructureSyncConfig getVlaStructureConfig() {
        return _vlaStructureConfig_ref;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isEnabledRegDimToExtTabColMap() {
        // True only for a map that is both present and non-empty.
        return this.regDimToExtTabColMap != null && !this.regDimToExtTabColMap.isEmpty();
    }

    public void setVlaStructureConfig(FahVLAStructureSyncConfig vlaStructureConfig) {
        // This reference is not serialized by either JSON library or by Java serialization.
        this._vlaStructureConfig_ref = vlaStructureConfig;
    }

    public boolean hasCalcFieldScripts() {
        // Checks only the plain calc slot; summary scripts are not counted here.
        return this.calcFieldScripts != null;
    }

    public FahVLADataSyncExecuteScripts getDataSyncScripts() {
        return dataSyncScripts;
    }

    public void setDataSyncScripts(FahVLADataSyncExecuteScripts dataSyncScripts) {
        this.dataSyncScripts = dataSyncScripts;
    }

    public FahVLADataCalcScripts getCalcFieldScripts() {
        return calcFieldScripts;
    }

    public void setCalcFieldScripts(FahVLADataCalcScripts calcFieldScripts) {
        this.calcFieldScripts = calcFieldScripts;
        // Forces the summary flag off on the object it is given, so the flag matches the slot that
        // addCalcFieldScripts would pick for it.
        if (calcFieldScripts != null) {
            calcFieldScripts.setSummaryCalcRule(Boolean.FALSE);
        }
    }

    public FahVLADataCalcScripts getSumFieldScripts() {
        return sumFieldScripts;
    }

    public void setSumFieldScripts(FahVLADataCalcScripts sumFieldScripts) {
        this.sumFieldScripts = sumFieldScripts;
        // Forces the summary flag on, which keeps it consistent with addCalcFieldScripts routing.
        if (sumFieldScripts != null) {
            sumFieldScripts.setSummaryCalcRule(Boolean.TRUE);
        }
    }

    public Long getStructureId() {
        return structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public int getRefStructureVerNum() {
        return refStructureVerNum;
    }

    public void setRefStructureVerNum(int refStructureVerNum) {
        this.refStructureVerNum = refStructureVerNum;
    }

    public String getRegTableNum() {
        return regTableNum;
    }

    public void setRegTableNum(String regTableNum) {
        this.regTableNum = regTableNum;
    }

    public Long getVlaModelId() {
        return vlaModelId;
    }

    public void setVlaModelId(Long vlaModelId) {
        this.vlaModelId = vlaModelId;
    }

    public LinkedHashMap<String, String> getRegDimToExtTabColMap() {
        return regDimToExtTabColMap;
    }

    public void setRegDimToExtTabColMap(LinkedHashMap<String, String> regDimToExtTabColMap) {
        this.regDimToExtTabColMap = regDimToExtTabColMap;
    }

}
