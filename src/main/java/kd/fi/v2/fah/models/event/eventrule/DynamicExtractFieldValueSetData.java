/*
 * The dynamic value setting of one field (a branch, referred to by its branch id), made of one or
 * more value setting rows, with flags for assistant dimension, extension field and multi-branch
 * settings. It can be copied under a new branch and rule, and its reference field ids remapped.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 一个字段的动态取值配置(分支): 由一行或多行取值配置组成
 */
public class DynamicExtractFieldValueSetData implements IDataItemKey<Long>, Serializable {

    /**
     * 取值配置(分支)Id, 被规则字段引用
     */
    private Long branchId;

    /**
     * 是否为核算维度的取值配置
     */
    private boolean asstAct;

    /**
     * 是否为扩展字段的取值配置
     */
    private boolean extendField;

    /**
     * 是否为多分支取值配置
     */
    private boolean multiBranch;

    /**
     * Rows of this branch in list order. The list stays null until set, and both copy and
     * replaceReferenceFieldCfgId then leave rows alone.
     */
    private List<DynamicExtractFieldValueSet> fieldValueSetList;

    /**
     * Leaves branchId and the list null and all three flags false; copy starts from this and fills
     * every field itself.
     */
    public DynamicExtractFieldValueSetData() {
    }

    /**
     * 复制一份取值配置, 挂到新的分支和规则下; 每行取值配置取新的Id
     *
     * @param newBranchId 新分支Id
     * @param ruleId      新规则Id
     */
    public DynamicExtractFieldValueSetData copy(Long newBranchId, Long ruleId) {
        // Builds a new setting and leaves this one unchanged. The three flags are copied as they
        // are and the branch id is the new one. A null row list stays null in the copy instead of
        // becoming empty.
        DynamicExtractFieldValueSetData copy = new DynamicExtractFieldValueSetData();
        copy.branchId = newBranchId;
        copy.asstAct = asstAct;
        copy.extendField = extendField;
        copy.multiBranch = multiBranch;
        if (fieldValueSetList != null) {
            copy.fieldValueSetList = new ArrayList<>(fieldValueSetList.size());
            // Takes all new row ids in one batch, one per row, and skips the database call for an
            // empty list; with three rows, ids holds three values and row i gets ids[i] in list
            // order.
            long[] ids = fieldValueSetList.isEmpty() ? new long[0] : DB.genLongIds("t_fah_dynextfld_valset", fieldValueSetList.size());
            int index = 0;
            for (DynamicExtractFieldValueSet valueSet : fieldValueSetList) {
                DynamicExtractFieldValueSet valueSetCopy = valueSet.copy();
                valueSetCopy.setId(ids[index++]);
                // Overwrites the id, branch and rule the row copy came with, so each copied row
                // belongs to the new branch and rule whatever the source row held.
                valueSetCopy.setBranchId(newBranchId);
                valueSetCopy.setRuleId(ruleId);
                copy.fieldValueSetList.add(valueSetCopy);
            }
        }
        return copy;
    }

    /**
     * 参考字段取值的配置Id按新旧Id对照替换(复制规则时参考字段也被复制)
     */
    public void replaceReferenceFieldCfgId(Map<Long, Long> oldAndNewCfgIdMap) {
        // Returns without change when there is no map, the map is empty or there are no rows.
        if (oldAndNewCfgIdMap == null || oldAndNewCfgIdMap.isEmpty() || fieldValueSetList == null) {
            return;
        }
        for (DynamicExtractFieldValueSet valueSet : fieldValueSetList) {
            if (ExtractTypeEnum.REFERENCE_FIELD == valueSet.getGetValueType()) {
                // Only rows taken by reference field are touched. Their text is read as a long id
                // and replaced when the map holds that id: with map {100 -> 200}, text "100"
                // becomes "200" while "300" stays as it is.
                Long newId = oldAndNewCfgIdMap.get(ObjectConverterFactory.getLong(valueSet.getTextValue(), null));
                if (newId != null) {
                    valueSet.setTextValue(String.valueOf(newId));
                }
            }
            // Mapping source rows are checked the same way, whatever way the row itself takes its
            // value.
            if (valueSet.getFieldValueSetEntry() != null) {
                for (DynamicExtractFieldValueSetEntry entry : valueSet.getFieldValueSetEntry()) {
                    if (ExtractTypeEnum.REFERENCE_FIELD == entry.getGetValueType()) {
                        Long newId = oldAndNewCfgIdMap.get(ObjectConverterFactory.getLong(entry.getTextValue(), null));
                        if (newId != null) {
                            entry.setTextValue(String.valueOf(newId));
                        }
                    }
                }
            }
        }
    }

    /**
     * The branch id is the key under which collections of these settings store it.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public Long getItemKey() {
        return branchId;
    }

    public Long getBranchId() {
        return branchId;
    }

    /**
     * Changes only this setting's key; the branch id held by each row is not updated, unlike in
     * copy.
     */
    public void setBranchId(Long branchId) {
        this.branchId = branchId;
    }

    public boolean isAsstAct() {
        return asstAct;
    }

    public void setAsstAct(boolean asstAct) {
        this.asstAct = asstAct;
    }

    public boolean isExtendField() {
        return extendField;
    }

    public void setExtendField(boolean extendField) {
        this.extendField = extendField;
    }

    public boolean isMultiBranch() {
        return multiBranch;
    }

    public void setMultiBranch(boolean multiBranch) {
        this.multiBranch = multiBranch;
    }

    public List<DynamicExtractFieldValueSet> getFieldValueSetList() {
        return fieldValueSetList;
    }

    public void setFieldValueSetList(List<DynamicExtractFieldValueSet> fieldValueSetList) {
        this.fieldValueSetList = fieldValueSetList;
    }

    @Override
    public String toString() {
        return "DynamicExtractFieldValueSetData{" +
                "branchId=" + branchId +
                ", asstAct=" + asstAct +
                ", extendField=" + extendField +
                ", multiBranch=" + multiBranch +
                ", fieldValueSetList=" + fieldValueSetList +
                '}';
    }
}
