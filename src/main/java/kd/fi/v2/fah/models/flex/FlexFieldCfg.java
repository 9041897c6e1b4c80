/*
 * One flex field of a mapping or value set structure: number, names, value type, the entity and
 * type it refers to, its column in the data table, its position among fields of the same usage
 * (mapping condition or target, from 0) and that usage. Keyed by its number.
 */
package kd.fi.v2.fah.models.flex;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 弹性字段配置(映射结构/值集结构的一个字段): 编码、名称、值类型、引用的实体与类型、数据表中的字段名、
 * 在同一用途(映射条件或映射目标)字段中的序号(从0开始)以及用途; 以编码为键
 */
public class FlexFieldCfg extends BasePropModelCfg implements IFlexFieldMeta, IDataItemKey<String> {

    private static final long serialVersionUID = 1L;

    /**
     * 多语言名称(JSON, 语言编码 -> 文本)
     */
    private String multiLangAttName;

    /**
     * Value type of the field; null until set.
     */
    private DataValueTypeEnum dataType;

    /**
     * 引用的实体编码(基础资料、下拉列表所在单据等)
     */
    private String refBaseProp;

    /**
     * 引用类型ID(科目表、核算维度、辅助资料类别、值集类型等)
     */
    private Long refTypeId;

    /**
     * 引用类型的名称
     */
    private String refTypeName;

    /**
     * 引用的单据字段(下拉列表字段)
     */
    private String refFieldNum;

    /**
     * 数据表中的字段名
     */
    private String dbFieldNum;

    /**
     * 在同一用途字段中的序号, 从0开始
     */
    private Integer seq;

    /**
     * 用途: MappingValueType 的编码(0 映射目标, 1 映射条件)
     */
    private int fieldUsageType;

    /**
     * 映射结果重新取值的目标单据
     */
    private String requeryBillType;

    /**
     * 在数据行中的读取位置
     */
    private int readPos = -1;

    /**
     * Leaves seq null, readPos -1 and fieldUsageType 0, which by the usage codes means mapping
     * target until set otherwise.
     */
    public FlexFieldCfg() {
    }

    /**
     * The key is the number inherited from the base class, so a field stored by key is found by
     * its number.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getItemKey() {
        return number;
    }

    public String getMultiLangAttName() {
        return multiLangAttName;
    }

    public void setMultiLangAttName(String multiLangAttName) {
        this.multiLangAttName = multiLangAttName;
    }

    /**
     * Overrides the interface getter, so code that sees only IFlexFieldMeta gets this same value
     * type.
     */
    @Override
    public DataValueTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataValueTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getRefBaseProp() {
        return refBaseProp;
    }

    public void setRefBaseProp(String refBaseProp) {
        this.refBaseProp = refBaseProp;
    }

    /**
     * 同 getRefBaseProp
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getRefEntity() {
        // Same value as getRefBaseProp, kept out of JSON so the reference entity is written once,
        // under refBaseProp.
        return refBaseProp;
    }

    /**
     * Boxed, so null when the field refers to no type.
     */
    @Override
    public Long getRefTypeId() {
        return refTypeId;
    }

    public void setRefTypeId(Long refTypeId) {
        this.refTypeId = refTypeId;
    }

    public String getRefTypeName() {
        return refTypeName;
    }

    public void setRefTypeName(String refTypeName) {
        this.refTypeName = refTypeName;
    }

    @Override
    public String getRefFieldNum() {
        return refFieldNum;
    }

    public void setRefFieldNum(String refFieldNum) {
        this.refFieldNum = refFieldNum;
    }

    @Override
    public String getDbFieldNum() {
        return dbFieldNum;
    }

    public void setDbFieldNum(String dbFieldNum) {
        this.dbFieldNum = dbFieldNum;
    }

    /**
     * Boxed, so null before a position is given. Positions count from 0 within one usage, so the
     * first condition field and the first target field can both be 0.
     */
    @Override
    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    /**
     * Usage as an int code: 0 mapping target, 1 mapping condition; no other values are checked
     * here.
     */
    @Override
    public int getFieldUsageType() {
        return fieldUsageType;
    }

    public void setFieldUsageType(int fieldUsageType) {
        this.fieldUsageType = fieldUsageType;
    }

    public String getRequeryBillType() {
        return requeryBillType;
    }

    public void setRequeryBillType(String requeryBillType) {
        this.requeryBillType = requeryBillType;
    }

    /**
     * -1 until a read position in the data row is set.
     */
    public int getReadPos() {
        return readPos;
    }

    public void setReadPos(int readPos) {
        this.readPos = readPos;
    }

    /**
     * Prints number, type, reference entity and type, column, seq and usage; the names, dropdown
     * field, requery bill and read position are left out.
     */
    @Override
    public String toString() {
        return "FlexFieldCfg{number=" + number + ", dataType=" + dataType + ", refBaseProp=" + refBaseProp
                + ", refTypeId=" + refTypeId + ", dbFieldNum=" + dbFieldNum + ", seq=" + seq + ", fieldUsageType="
                + fieldUsageType + '}';
    }
}
