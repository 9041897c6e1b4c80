/*
 * One row of a dynamic value setting: how the value of one target field (or assistant dimension,
 * common assistant item, extension field or event line type) is taken, including mapping details
 * and the mapping source rows. copy also copies each mapping source row.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.constant.enums.MappingTypeEnum;

/**
 * 动态取值配置的一行: 一个目标字段(或辅助核算项、通用辅助项、事件行类型)的取值方式
 */
public class DynamicExtractFieldValueSet extends DynamicExtractFieldValueSetCommon {

    /**
     * 所属规则(核算规则/事件规则/条件取值配置)Id
     */
    private Long ruleId;

    /**
     * 所属分支(取值配置)Id
     */
    private Long branchId;

    /**
     * 目标字段编码
     */
    private String filterRule;

    /**
     * 目标字段顺序码(FahTargetFieldEnum.code), 通用辅助项为序号, -1 表示按账簿取
     */
    private Integer groupSeq;

    /**
     * 基础资料类型
     */
    private String baseProp;

    /**
     * 辅助资料类别Id
     */
    private Long assistProp;

    /**
     * 关联的属性值: 基础资料Id, 事件行条件为事件行类型Id
     */
    private Long refPropValue;

    /**
     * 核算维度Id
     */
    private Long asstActId;

    /**
     * 核算维度的弹性域字段
     */
    private String asstActName;

    /**
     * 通用辅助项Id
     */
    private Long comAssistGrpId;

    /**
     * 扩展字段编码
     */
    private String extendFieldNumber;

    /**
     * 映射方式
     */
    private MappingTypeEnum mappingType;

    /**
     * 映射分组Id
     */
    private Long mappingGroupId;

    /**
     * 映射失败时是否使用默认值
     */
    private boolean enableMapFailedDef;

    /**
     * 映射失败时的默认值
     */
    private String mapFailedDefVal;

    /**
     * 映射源配置
     */
    private List<DynamicExtractFieldValueSetEntry> fieldValueSetEntry;

    /**
     * 目标字段的动态取值字段配置
     */
    private DynamicExtractFieldCfg dynExtFieldCfg;

    /**
     * 复制一行, 映射源配置逐行复制
     */
    public DynamicExtractFieldValueSet copy() {
        // Fields, including those inherited from DynamicExtractFieldValueSetCommon, are assigned
        // one by one, so a field added to either class is dropped from copies unless it is also
        // assigned here.
        DynamicExtractFieldValueSet copy = new DynamicExtractFieldValueSet();
        // The row id is carried over, so the copy and the source share an id until the caller
        // assigns a new one.
        copy.id = id;
        copy.getValueType = getValueType;
        copy.outputDataType = outputDataType;
        copy.textValue = textValue;
        copy.expressionValue = expressionValue;
        // Assigned, not cloned: the copy and the source refer to the same constantValue object.
        copy.constantValue = constantValue;
        copy.billType = billType;
        // ruleId and branchId tie the row to its owner; since they are copied unchanged, the copy
        // still belongs to the source's rule and branch until reassigned.
        copy.ruleId = ruleId;
        copy.branchId = branchId;
        copy.filterRule = filterRule;
        copy.groupSeq = groupSeq;
        copy.baseProp = baseProp;
        copy.assistProp = assistProp;
        copy.refPropValue = refPropValue;
        copy.asstActId = asstActId;
        copy.asstActName = asstActName;
        copy.comAssistGrpId = comAssistGrpId;
        copy.extendFieldNumber = extendFieldNumber;
        copy.mappingType = mappingType;
        copy.mappingGroupId = mappingGroupId;
        copy.enableMapFailedDef = enableMapFailedDef;
        copy.mapFailedDefVal = mapFailedDefVal;
        // DynamicExtractFieldCfg is mutable and shared by reference, so a change made through the
        // copy's setting is seen by the source as well; only the mapping source list is copied
        // deeper.
        copy.dynExtFieldCfg = dynExtFieldCfg;
        // A null list stays null in the copy, while an empty list becomes a new empty list; with
        // three source rows the copy gets a new list of three rows, each made by that row's own
        // copy.
        if (fieldValueSetEntry != null) {
            // Sized to the source list so adding the copied rows needs no resizing.
            copy.fieldValueSetEntry = new ArrayList<>(fieldValueSetEntry.size());
            for (DynamicExtractFieldValueSetEntry entry : fieldValueSetEntry) {
                copy.fieldValueSetEntry.add(entry.copy());
            }
        }
        return copy;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getBranchId() {
        return branchId;
    }

    public void setBranchId(Long branchId) {
        this.branchId = branchId;
    }

    public String getFilterRule() {
        return filterRule;
    }

    public void setFilterRule(String filterRule) {
        this.filterRule = filterRule;
    }

    /**
     * Boxed, so an unset order code reads as null, distinct from -1.
     */
    public Integer getGroupSeq() {
        return groupSeq;
    }

    public void setGroupSeq(Integer groupSeq) {
        this.groupSeq = groupSeq;
    }

    public String getBaseProp() {
        return baseProp;
    }

    public void setBaseProp(String baseProp) {
        this.baseProp = baseProp;
    }

    public Long getAssistProp() {
        return assistProp;
    }

    public void setAssistProp(Long assistProp) {
        this.assistProp = assistProp;
    }

    public Long getRefPropValue() {
        return refPropValue;
    }

    public void setRefPropValue(Long refPropValue) {
        this.refPropValue = refPropValue;
    }

    public Long getAsstActId() {
        return asstActId;
    }

    public void setAsstActId(Long asstActId) {
        this.asstActId = asstActId;
    }

    public String getAsstActName() {
        return asstActName;
    }

    public void setAsstActName(String asstActName) {
        this.asstActName = asstActName;
    }

    public Long getComAssistGrpId() {
        return comAssistGrpId;
    }

    public void setComAssistGrpId(Long comAssistGrpId) {
        this.comAssistGrpId = comAssistGrpId;
    }

    public String getExtendFieldNumber() {
        return extendFieldNumber;
    }

    public void setExtendFieldNumber(String extendFieldNumber) {
        this.extendFieldNumber = extendFieldNumber;
    }

    public MappingTypeEnum getMappingType() {
        return mappingType;
    }

    public void setMappingType(MappingTypeEnum mappingType) {
        this.mappingType = mappingType;
    }

    public Long getMappingGroupId() {
        return mappingGroupId;
    }

    public void setMappingGroupId(Long mappingGroupId) {
        this.mappingGroupId = mappingGroupId;
    }

    /**
     * Primitive, so it is false for a row where it was never set, unlike mapFailedDefVal, which is
     * null.
     */
    public boolean isEnableMapFailedDef() {
        return enableMapFailedDef;
    }

    public void setEnableMapFailedDef(boolean enableMapFailedDef) {
        this.enableMapFailedDef = enableMapFailedDef;
    }

    public String getMapFailedDefVal() {
        return mapFailedDefVal;
    }

    public void setMapFailedDefVal(String mapFailedDefVal) {
        this.mapFailedDefVal = mapFailedDefVal;
    }

    /**
     * Returns the live list, null when never set; changes to it change this row.
     */
    public List<DynamicExtractFieldValueSetEntry> getFieldValueSetEntry() {
        return fieldValueSetEntry;
    }

    /**
     * Stores the given list without copying it or replacing null.
     */
    public void setFieldValueSetEntry(List<DynamicExtractFieldValueSetEntry> fieldValueSetEntry) {
        this.fieldValueSetEntry = fieldValueSetEntry;
    }

    public DynamicExtractFieldCfg getDynExtFieldCfg() {
        return dynExtFieldCfg;
    }

    /**
     * The stored setting is shared with any row made from this one by copy.
     */
    public void setDynExtFieldCfg(DynamicExtractFieldCfg dynExtFieldCfg) {
        this.dynExtFieldCfg = dynExtFieldCfg;
    }

    @Override
    public String toString() {
        // Shows only part of the row; baseProp, assistProp, comAssistGrpId, extendFieldNumber,
        // mappingType, the failure default settings, outputDataType, billType, the mapping source
        // rows and dynExtFieldCfg are left out.
        return "DynamicExtractFieldValueSet{" +
                "id=" + id +
                ", ruleId=" + ruleId +
                ", branchId=" + branchId +
                ", filterRule='" + filterRule + '\'' +
                ", groupSeq=" + groupSeq +
                ", getValueType=" + getValueType +
                ", textValue='" + textValue + '\'' +
                ", expressionValue='" + expressionValue + '\'' +
                ", constantValue='" + constantValue + '\'' +
                ", refPropValue=" + refPropValue +
                ", asstActId=" + asstActId +
                ", asstActName='" + asstActName + '\'' +
                ", mappingGroupId=" + mappingGroupId +
                '}';
    }
}
