/*
 * One business dimension within a dimension combination: the dimension's id, number, name, value
 * type and whether it is a measure, its position in the combination (also its key there) and alias,
 * its slot and inner id, the entity it refers to, and its flags in the system group.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 业务维度组合中的一个业务维度: 业务维度(ai_asstacttype)的id、编码、名称、值类型、是否计量维度, 在组合中的
 * 序号(从0开始, 也是在组合中存取的键)与别名, 维度槽位, 维度内码, 引用的实体, 以及系统分组下是否必录、启用
 */
public class BizDimGrpItemDTO implements IDataItemKey<Integer>, Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String number;

    private String name;

    /**
     * Value type of the dimension; null when built with the no-arg constructor until set.
     */
    private DataValueTypeEnum dimDataType;

    private boolean measure;

    /**
     * 维度槽位
     */
    private int index;

    /**
     * 在维度组合中的序号, 从0开始
     */
    private int seq;

    /**
     * 别名, 如序号2为 f2
     */
    private String alias;

    /**
     * 维度内码(组合中该维度行的id)
     */
    private Long dimInnerId;

    /**
     * 引用的实体: 基础资料维度为基础资料实体编码, 辅助资料维度为辅助资料分类
     */
    private String refEntityNum;

    /**
     * Together with enable, overwritten by BizDimGrpTypeCfgDTO.setCustomCfgDTOS from the system
     * group's flag bits at this item's seq, so a value set here does not survive that call.
     */
    private boolean required;

    private boolean enable;

    private boolean sysReserved;

    /**
     * Leaves every field at its default: ids and names null, index and seq 0, all flags false.
     */
    public BizDimGrpItemDTO() {
    }

    /**
     * Only the identity fields are set; seq stays 0, so getItemKey returns 0 until setSeq runs,
     * and two items built this way report the same key.
     */
    public BizDimGrpItemDTO(Long id, String number, String name, DataValueTypeEnum dimDataType, boolean measure) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.dimDataType = dimDataType;
        this.measure = measure;
    }

    /**
     * Keyed by position rather than by id, so the dimension at position 2 has key 2 in whichever
     * combination holds it; excluded from both Jackson and fastjson output because it only
     * restates seq.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    public Integer getItemKey() {
        return seq;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataValueTypeEnum getDimDataType() {
        return dimDataType;
    }

    public void setDimDataType(DataValueTypeEnum dimDataType) {
        this.dimDataType = dimDataType;
    }

    public boolean isMeasure() {
        return measure;
    }

    public void setMeasure(boolean measure) {
        this.measure = measure;
    }

    /**
     * Slot of the dimension, held apart from seq; nothing in this class ties the two together.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * seq is also the bit number BizDimGrpTypeCfgDTO reads in the group flag sets, so changing it
     * moves which enabled and required bits apply to this item.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Long getDimInnerId() {
        return dimInnerId;
    }

    public void setDimInnerId(Long dimInnerId) {
        this.dimInnerId = dimInnerId;
    }

    public String getRefEntityNum() {
        return refEntityNum;
    }

    public void setRefEntityNum(String refEntityNum) {
        this.refEntityNum = refEntityNum;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSysReserved() {
        return sysReserved;
    }

    public void setSysReserved(boolean sysReserved) {
        this.sysReserved = sysReserved;
    }

    @Override
    public String toString() {
        // Leaves out name, measure, index, alias and the three flags.
        return "BizDimGrpItemDTO{id=" + id + ", number='" + number + "', dimDataType=" + dimDataType + ", seq=" + seq
                + ", dimInnerId=" + dimInnerId + ", refEntityNum='" + refEntityNum + "'}";
    }
}
