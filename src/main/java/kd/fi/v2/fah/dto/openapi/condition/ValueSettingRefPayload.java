/*
 * Lets a branch point at its value settings either by the id of an existing setting or by inline
 * FieldValueSetPayload rows. Three optional flags and a branch key go with the inline case.
 * isExistingIdMode and isInlineMode each test only their own field. Both are true when existingId
 * and a non-empty row list are both set. Both are false when existingId is null and the row list
 * is null or empty, so the caller must decide how to treat those cases.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 分支取值设置引用载荷（开放 API 专用）
 *
 * 两种引用模式互斥，二选一：
 * - 已存在设置：填 existingId。
 * - 内嵌行列表：填 fieldValueSets（建议同时提供 branchKey）。
 *
 * {@link #existingId}     已存在取值设置的 branchId（与 fieldValueSets 互斥）。
 * {@link #branchKey}      分支唯一标识（内嵌模式时建议提供，便于后端用 SequenceReader 申请新 branchId 时记录映射）。
 * {@link #asstAct}        内嵌模式：是否核算维度（为 null 时视为 false）。
 * {@link #extendField}    内嵌模式：是否扩展字段（为 null 时视为 false）。
 * {@link #multiBranch}    内嵌模式：是否多分支（为 null 时视为 false）。
 * {@link #fieldValueSets} 内嵌模式：取值设置内嵌行列表（与 existingId 互斥）。
 */
@ApiModel
public class ValueSettingRefPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "已存在取值设置的 branchId（与 fieldValueSets 互斥）", example = "1234567890123456")
    private Long existingId;

    @ApiParam(value = "分支唯一标识（内嵌模式时建议提供，便于后端用 SequenceReader 申请新 branchId 时记录映射）", example = "branch_n1")
    private String branchKey;

    @ApiParam("是否核算维度（内嵌模式可选）")
    private Boolean asstAct;

    @ApiParam("是否扩展字段（内嵌模式可选）")
    private Boolean extendField;

    @ApiParam("是否多分支（内嵌模式可选）")
    private Boolean multiBranch;

    @ApiParam("取值设置内嵌行列表（与 existingId 互斥）")
    private List<FieldValueSetPayload> fieldValueSets;

    public ValueSettingRefPayload() {
    }

    public Long getExistingId() {
        return existingId;
    }

    public void setExistingId(Long existingId) {
        this.existingId = existingId;
    }

    public String getBranchKey() {
        return branchKey;
    }

    public void setBranchKey(String branchKey) {
        this.branchKey = branchKey;
    }

    public Boolean getAsstAct() {
        return asstAct;
    }

    public void setAsstAct(Boolean asstAct) {
        this.asstAct = asstAct;
    }

    /**
     * Null-safe read: a null flag gives false, so this is false both when the flag is unset and
     * when it is set to false; use getAsstAct to tell those apart.
     */
    public boolean isAsstAct() {
        return asstAct != null && asstAct;
    }

    public Boolean getExtendField() {
        return extendField;
    }

    public void setExtendField(Boolean extendField) {
        this.extendField = extendField;
    }

    public boolean isExtendField() {
        return extendField != null && extendField;
    }

    public Boolean getMultiBranch() {
        return multiBranch;
    }

    public void setMultiBranch(Boolean multiBranch) {
        this.multiBranch = multiBranch;
    }

    public boolean isMultiBranch() {
        return multiBranch != null && multiBranch;
    }

    public List<FieldValueSetPayload> getFieldValueSets() {
        return fieldValueSets;
    }

    public void setFieldValueSets(List<FieldValueSetPayload> fieldValueSets) {
        this.fieldValueSets = fieldValueSets;
    }

    /**
     * 是否为"取值设置已存在"模式
     *
     * @return existingId 非 null 时返回 true
     */
    public boolean isExistingIdMode() {
        // Checks only that an id is present; an id of 0 or a negative id still counts as this
        // mode.
        return existingId != null;
    }

    /**
     * 是否为"内嵌行列表"模式
     *
     * @return fieldValueSets 非空时返回 true
     */
    public boolean isInlineMode() {
        // An empty list counts the same as null, so sending fieldValueSets as [] with no
        // existingId selects neither mode.
        return fieldValueSets != null && !fieldValueSets.isEmpty();
    }
}
