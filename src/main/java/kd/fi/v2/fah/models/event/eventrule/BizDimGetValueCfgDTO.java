/*
 * How an event rule line takes the value of one business dimension: the dimension's position in its
 * combination (from 0), its inner id, and the preset and custom value settings. copy gives a new
 * entry id and copies the value settings under new branch ids for the given rule.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import kd.bos.db.DB;
import kd.fi.v2.fah.serializer.LongJsonDeserializer;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 事件规则行上一个业务维度的取值配置: 维度在维度组合中的序号(从0开始)、维度内码, 以及系统预置和自定义取值配置
 */
public class BizDimGetValueCfgDTO implements IDataItemKey<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 维度取值配置分录id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long id;

    /**
     * 维度在维度组合中的序号, 从0开始
     */
    private int index;

    /**
     * 维度内码
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long dimInnerId;

    /**
     * 系统预置取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long sysPresetCfgGrpId;

    /**
     * 自定义取值配置的分支id
     */
    @JSONField(deserializeUsing = LongJsonDeserializer.class)
    private Long customCfgGrpId;

    /**
     * Loaded settings of the preset branch; when present, copy replaces sysPresetCfgGrpId with the
     * branch id of the copied settings, otherwise the old id is carried over unchanged.
     */
    private DynamicExtractFieldValueSetData sysPresetCfgGrp;

    private DynamicExtractFieldValueSetData customCfgGrp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getDimInnerId() {
        return dimInnerId;
    }

    public void setDimInnerId(Long dimInnerId) {
        this.dimInnerId = dimInnerId;
    }

    public Long getSysPresetCfgGrpId() {
        return sysPresetCfgGrpId;
    }

    public void setSysPresetCfgGrpId(Long sysPresetCfgGrpId) {
        this.sysPresetCfgGrpId = sysPresetCfgGrpId;
    }

    public Long getCustomCfgGrpId() {
        return customCfgGrpId;
    }

    public void setCustomCfgGrpId(Long customCfgGrpId) {
        this.customCfgGrpId = customCfgGrpId;
    }

    public DynamicExtractFieldValueSetData getSysPresetCfgGrp() {
        return sysPresetCfgGrp;
    }

    public void setSysPresetCfgGrp(DynamicExtractFieldValueSetData sysPresetCfgGrp) {
        this.sysPresetCfgGrp = sysPresetCfgGrp;
    }

    public DynamicExtractFieldValueSetData getCustomCfgGrp() {
        return customCfgGrp;
    }

    public void setCustomCfgGrp(DynamicExtractFieldValueSetData customCfgGrp) {
        this.customCfgGrp = customCfgGrp;
    }

    @Override
    public Long getItemKey() {
        // The entry id is the item key, so a DTO not yet given an id reports a null key, and a
        // copy never shares a key with its source because copy draws a new id.
        return id;
    }

    /**
     * 复制一条维度取值配置: 新的分录id, 取值配置按新的分支id复制并归属 ruleId
     */
    public BizDimGetValueCfgDTO copy(Long ruleId) {
        // Fields are set directly on the new instance; the ruleId argument goes only to the copied
        // value settings, since this DTO has no rule field of its own.
        BizDimGetValueCfgDTO dto = new BizDimGetValueCfgDTO();
        // A fresh id from the t_fah_evtline_dimgrp_cfg sequence, so saving the copy adds a row
        // instead of overwriting the source entry.
        dto.id = DB.genLongId("t_fah_evtline_dimgrp_cfg");
        dto.index = this.index;
        dto.dimInnerId = this.dimInnerId;
        // Old branch ids are taken first; each one survives only if the matching settings object
        // is null, so a DTO holding an id without loaded settings still points at the source
        // branch after copying.
        dto.sysPresetCfgGrpId = this.sysPresetCfgGrpId;
        dto.customCfgGrpId = this.customCfgGrpId;
        if (null != this.sysPresetCfgGrp) {
            // Each copied branch draws its own id from the t_fah_dynextfld_valset sequence and is
            // passed the given ruleId.
            dto.sysPresetCfgGrp = this.sysPresetCfgGrp.copy(DB.genLongId("t_fah_dynextfld_valset"), ruleId);
            // The group id is read back from the copied settings rather than set here, so it
            // matches whatever branch id the copy ended up with.
            dto.sysPresetCfgGrpId = dto.sysPresetCfgGrp.getBranchId();
        }
        if (null != this.customCfgGrp) {
            dto.customCfgGrp = this.customCfgGrp.copy(DB.genLongId("t_fah_dynextfld_valset"), ruleId);
            dto.customCfgGrpId = dto.customCfgGrp.getBranchId();
        }
        return dto;
    }

    @Override
    public String toString() {
        return "BizDimGetValueCfgDTO{" +
                "id=" + id +
                ", index=" + index +
                ", dimInnerId=" + dimInnerId +
                ", sysPresetCfgGrpId=" + sysPresetCfgGrpId +
                ", customCfgGrpId=" + customCfgGrpId +
                ", sysPresetCfgGrp=" + sysPresetCfgGrp +
                ", customCfgGrp=" + customCfgGrp +
                '}';
    }
}
