/*
 * One output target row of a conditional value setting (t_fah_mulcondition_out): the setting and
 * entry it belongs to, its sequence, the target entity and field, and the assistant dimension type
 * (the event line type for event line conditions).
 */
package kd.fi.v2.fah.dto;

import java.io.Serializable;

/**
 * 条件取值配置的一行目标字段(t_fah_mulcondition_out)
 */
public class FahMulConditionOutDTO implements Serializable {

    /**
     * 条件取值配置Id
     */
    private Long id;

    private long entryId;

    private int seq;

    /**
     * 输出目标实体
     */
    private String outputTargetEntity;

    /**
     * 输出目标字段
     */
    private String outputTargetField;

    /**
     * 核算维度类型Id(事件行条件为事件行类型Id)
     */
    private long asstactTypeId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getOutputTargetEntity() {
        return outputTargetEntity;
    }

    public void setOutputTargetEntity(String outputTargetEntity) {
        this.outputTargetEntity = outputTargetEntity;
    }

    public String getOutputTargetField() {
        return outputTargetField;
    }

    public void setOutputTargetField(String outputTargetField) {
        this.outputTargetField = outputTargetField;
    }

    public long getAsstactTypeId() {
        return asstactTypeId;
    }

    public void setAsstactTypeId(long asstactTypeId) {
        this.asstactTypeId = asstactTypeId;
    }

    @Override
    public String toString() {
        return "FahMulConditionOutDTO{" +
                "id=" + id +
                ", entryId=" + entryId +
                ", seq=" + seq +
                ", outputTargetEntity='" + outputTargetEntity + '\'' +
                ", outputTargetField='" + outputTargetField + '\'' +
                ", asstactTypeId=" + asstactTypeId +
                '}';
    }
}
