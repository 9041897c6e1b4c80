/*
 * Serializable bean for one business dimension on an event rule line, with its order number,
 * flags, dimension ids, flex field, type settings, and two value ids. copy builds a new dimension
 * with a freshly generated id and the same scalar settings. It does not copy customValId directly.
 * Instead, FahDynamicExtractFieldUtil.setDynValue duplicates the value-set entry in the shared
 * dynFieldData map under a newly generated id, and that new id becomes the copy's customValId.
 */
package kd.fi.v2.fah.dto.acctruleuniversal;

import java.io.Serializable;
import java.util.Map;

import kd.bos.db.DB;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;

/**
 * 业务维度-关联前台对象
 * 包含 固定维度和辅助核算维度
 */
public class FahEvtLineBizDim  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each copy made by copy receives a new id, so the original and the copy never share this
     * value.
     */
    private Long id;

    /**
     * 顺序号
     */
    private Integer seq;

    /**
     * 维度是否启用
     */
    private Boolean enable;

    /**
     * 是否必录
     */
    private Boolean required;

    /**
     * 是否系统预留维度
     */
    private Boolean sysReserved;

    /**
     * 维度内码
     */
    private Long dimInnerId;

    /**
     * 业务维度对象ID
     */
    private Long bizDimId;

    /**
     * 业务维度名称
     */
    private String bizDimName;

    /**
     * 核算项loadkey
     */
    private String flexFiled;

    /**
     * 维度数据类型
     */
    private String dataType;

    /**
     * 维度取值方式
     */
    private String valueSource;

    /**
     * 辅助核算方式
     */
    private String assistantType;

    /**
     * 系统预置取值id
     */
    private Long sysPresetValId;

    /**
     * 自定义取值id
     * 对应动态扩展字段值集数据的id
     */
    private Long customValId;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Boolean getSysReserved() {
        return sysReserved;
    }

    public void setSysReserved(Boolean sysReserved) {
        this.sysReserved = sysReserved;
    }

    public Long getDimInnerId() {
        return dimInnerId;
    }

    public void setDimInnerId(Long dimInnerId) {
        this.dimInnerId = dimInnerId;
    }

    public Long getBizDimId() {
        return bizDimId;
    }

    public void setBizDimId(Long bizDimId) {
        this.bizDimId = bizDimId;
    }

    public String getBizDimName() {
        return bizDimName;
    }

    public void setBizDimName(String bizDimName) {
        this.bizDimName = bizDimName;
    }

    public String getFlexFiled() {
        return flexFiled;
    }

    public void setFlexFiled(String flexFiled) {
        this.flexFiled = flexFiled;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public String getAssistantType() {
        return assistantType;
    }

    public void setAssistantType(String assistantType) {
        this.assistantType = assistantType;
    }

    public Long getSysPresetValId() {
        return sysPresetValId;
    }

    public void setSysPresetValId(Long sysPresetValId) {
        this.sysPresetValId = sysPresetValId;
    }

    /**
     * This is the key of an entry in the rule's dynamic field map, and a copy receives the key of
     * its own duplicated entry.
     */
    public Long getCustomValId() {
        return customValId;
    }

    public void setCustomValId(Long customValId) {
        this.customValId = customValId;
    }

    /**
     * 复制业务维度信息
     * @param dynFieldData
     * @param evtRuleId
     * @return
     */
    public FahEvtLineBizDim copy(Map<Long, DynamicExtractFieldValueSetData> dynFieldData, Long evtRuleId) {
        // Every field is copied except id, which is regenerated, and customValId, which is set
        // through setDynValue below.
        FahEvtLineBizDim newBizDim = new FahEvtLineBizDim();
        // The new id comes from DB.genLongId for the dimension-group configuration name, not from
        // the source object.
        newBizDim.setId(DB.genLongId("t_fah_evtline_dimgrp_cfg"));
        newBizDim.setSeq(seq);
        newBizDim.setEnable(enable);
        newBizDim.setRequired(required);
        newBizDim.setSysReserved(sysReserved);
        newBizDim.setDimInnerId(dimInnerId);
        newBizDim.setBizDimId(bizDimId);
        newBizDim.setBizDimName(bizDimName);
        newBizDim.setFlexFiled(flexFiled);
        newBizDim.setDataType(dataType);
        newBizDim.setValueSource(valueSource);
        newBizDim.setAssistantType(assistantType);
        newBizDim.setSysPresetValId(sysPresetValId);
        //复制动态字段
        long[] preIds = DB.genLongIds("t_fah_dynextfld_valset", 1);
        // The new value-set id is generated before it is known whether any data exists. If
        // dynFieldData is null, the copy's customValId stays null. If there is no entry under
        // customValId, the copy gets the default zero id and the generated id goes unused.
        FahDynamicExtractFieldUtil.setDynValue(dynFieldData, evtRuleId, customValId,
                preIds[0], newBizDim::setCustomValId);

        return newBizDim;
    }
}
