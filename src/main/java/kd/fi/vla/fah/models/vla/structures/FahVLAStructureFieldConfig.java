/*
 * Describes one field of a structure: its order, the source field it refers to, its dimension
 * category, whether it is a dimension or a measure, its data type, length and precision, its links
 * to base or assist properties, how its value is stored and its index in the source data.
 * needConvertValue is derived state that only refreshNeedConvertValue computes from dataType and
 * fieldValueStoreMode. Callers must set both inputs first and call the refresh again after
 * changing either, because no setter or constructor triggers it. FahVLAStructureSyncConfig keeps
 * instances of this class in an ordered map.
 */
package kd.fi.vla.fah.models.vla.structures;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.modeling.base.BasePropModelCfg;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.constant.enums.vla.VLABasePropValueStoreModeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldDimTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldSourceTypeEnum;

/**
 * 取数分析结构字段配置
 */
public class FahVLAStructureFieldConfig extends BasePropModelCfg {
    /**
     * 字段顺序
     */
    protected int seq;
    
    /**
     * 引用的来源字段 ID
     */
    protected Long refSrcFieldId;
    
    /**
     * 维度类型
     */
    protected DimCategoryEnum dimCategory;
    
    /**
     * 字段的来源类型
     */
    protected VLAFieldSourceTypeEnum fieldSrcType;
    
    /**
     * 字段是维度还是度量
     */
    protected VLAFieldDimTypeEnum fieldDimType;
    
    /**
     * 数据类型
     */
    protected DataValueTypeEnum dataType;
    
    /**
     * 字段长度
     */
    protected int fieldLength;
    
    /**
     * 精度
     */
    protected int precision;
    
    /**
     * 如果字段来源于基础属性，则指向基础属性字段Number
     */
    protected String refBaseProp;
    
    /**
     * 分类维度关联的辅助属性，记录这个分类维度是从哪个辅助属性生成的
     */
    protected Long refAssitProp;
    
    /**
     * 辅助属性/基础属性的值存储模式
     */
    protected VLABasePropValueStoreModeEnum fieldValueStoreMode;
    
    /**
     * 是否需要进行值转换：基础属性/辅助属性字段的值存储模式不是原值存储时需要转换
     * {@link #refreshNeedConvertValue()}
     */
    protected boolean needConvertValue = Boolean.FALSE;
    
    /**
     * 值在源数据中的取值下标
     */
    protected int valueStoreIndex;
    
    /**
     * This leaves every field at its Java default: enums and Long references are null, the ints
     * are 0 and needConvertValue is false.
     */
    public FahVLAStructureFieldConfig() {}
    
    public FahVLAStructureFieldConfig(Long id, String number, String name, int seq, DimCategoryEnum dimCategory,
            VLAFieldDimTypeEnum fieldDimType, DataValueTypeEnum dataType, int fieldLength) {
        // Only id, number and name go to the base class. refSrcFieldId, fieldSrcType, precision,
        // refBaseProp, refAssitProp, fieldValueStoreMode and valueStoreIndex stay unset, and
        // needConvertValue stays false even for a BaseProp field until refreshNeedConvertValue is
        // called.
        super(id, number, name);
        this.seq = seq;
        this.dimCategory = dimCategory;
        this.fieldDimType = fieldDimType;
        this.dataType = dataType;
        this.fieldLength = fieldLength;
    }
    
    @JSONField(serialize = false)
    @JsonIgnore
    public void refreshNeedConvertValue() {
        // The guard is needed because a switch on a null enum throws NullPointerException. A field
        // with no data type never needs conversion.
        if (dataType == null) {
            this.needConvertValue = Boolean.FALSE;
            return;
        }
        switch (dataType) {
            case BaseProp:
            case AssistProp:
                boolean valueNotRawMode;
                // Enum identity is compared here, so a null store mode counts as "not raw". For
                // example, AssistProp with fieldValueStoreMode null gives true, and BaseProp with
                // RAW_VALUE gives false.
                valueNotRawMode = VLABasePropValueStoreModeEnum.RAW_VALUE != this.fieldValueStoreMode;
                this.needConvertValue = valueNotRawMode;
                break;
            // Every other data type gives false whatever its store mode is.
            default:
                this.needConvertValue = Boolean.FALSE;
        }
    }

    @Override
    public String toString() {
        return "FahVLAStructureFieldConfig{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", seq=" + seq +
                ", valueStoreIndex=" + valueStoreIndex +
                ", description='" + description + '\'' +
                ", fieldValueStoreMode=" + fieldValueStoreMode +
                ", refAssitProp=" + refAssitProp +
                ", refBaseProp='" + refBaseProp + '\'' +
                ", precision=" + precision +
                ", fieldLength=" + fieldLength +
                ", dataType=" + dataType +
                ", fieldDimType=" + fieldDimType +
                ", fieldSrcType=" + fieldSrcType +
                ", dimCategory=" + dimCategory +
                ", refSrcFieldId=" + refSrcFieldId +
                '}';
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Long getRefSrcFieldId() {
        return refSrcFieldId;
    }

    public void setRefSrcFieldId(Long refSrcFieldId) {
        this.refSrcFieldId = refSrcFieldId;
    }

    public DimCategoryEnum getDimCategory() {
        return dimCategory;
    }

    public void setDimCategory(DimCategoryEnum dimCategory) {
        this.dimCategory = dimCategory;
    }

    public VLAFieldSourceTypeEnum getFieldSrcType() {
        return fieldSrcType;
    }

    public void setFieldSrcType(VLAFieldSourceTypeEnum fieldSrcType) {
        this.fieldSrcType = fieldSrcType;
    }

    public VLAFieldDimTypeEnum isFieldDimType() {
        // This returns the same enum value as getFieldDimType; despite the "is" prefix it is not a
        // boolean.
        return fieldDimType;
    }

    public void setFieldDimType(VLAFieldDimTypeEnum fieldDimType) {
        this.fieldDimType = fieldDimType;
    }
    
    /**
     * 数据类型
     */
    public DataValueTypeEnum getDataType() {
        return dataType;
    }
    
    /**
     * 数据类型
     */
    public void setDataType(DataValueTypeEnum dataType) {
        // Changing the data type does not update needConvertValue, so call refreshNeedConvertValue
        // afterwards.
        this.dataType = dataType;
    }
    
    /**
     * 字段长度
     */
    public int getFieldLength() {
        return fieldLength;
    }
    
    /**
     * 字段长度
     */
    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }
    
    /**
     * 精度
     */
    public int getPrecision() {
        return precision;
    }
    
    /**
     * 精度
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }
    
    /**
     * 如果字段来源于基础属性，则指向基础属性字段Number
     */
    public String getRefBaseProp() {
        return refBaseProp;
    }
    
    /**
     * 如果字段来源于基础属性，则指向基础属性字段Number
     */
    public void setRefBaseProp(String refBaseProp) {
        this.refBaseProp = refBaseProp;
    }
    
    /**
     * 分类维度关联的辅助属性，记录这个分类维度是从哪个辅助属性生成的
     */
    public Long getRefAssitProp() {
        return refAssitProp;
    }
    
    /**
     * 分类维度关联的辅助属性，记录这个分类维度是从哪个辅助属性生成的
     */
    public void setRefAssitProp(Long refAssitProp) {
        this.refAssitProp = refAssitProp;
    }
    
    /**
     * 辅助属性/基础属性的值存储模式
     */
    public VLABasePropValueStoreModeEnum getFieldValueStoreMode() {
        return fieldValueStoreMode;
    }
    
    /**
     * 辅助属性/基础属性的值存储模式
     */
    public void setFieldValueStoreMode(VLABasePropValueStoreModeEnum fieldValueStoreMode) {
        // Like setDataType, this leaves needConvertValue stale until refreshNeedConvertValue is
        // called again.
        this.fieldValueStoreMode = fieldValueStoreMode;
    }
    
    /**
     * 字段是维度还是度量
     */
    public VLAFieldDimTypeEnum getFieldDimType() {
        return fieldDimType;
    }
    /**
     * 是否需要进行值转换
     * {@link #refreshNeedConvertValue()}
     */
    public boolean isNeedConvertValue() {
        return needConvertValue;
    }
    /**
     * 是否需要进行值转换
     * {@link #refreshNeedConvertValue()}
     */
    public void setNeedConvertValue(boolean needConvertValue) {
        // This overwrites the derived value directly, and the next refreshNeedConvertValue call
        // replaces it.
        this.needConvertValue = needConvertValue;
    }
    
    /**
     * 值在源数据中的取值下标
     */
    public int getValueStoreIndex() {
        // An unset index is 0, so it cannot be told apart from a field that really reads position
        // 0; nothing here checks the value against the source row.
        return valueStoreIndex;
    }
    /**
     * 值在源数据中的取值下标
     */
    public void setValueStoreIndex(int valueStoreIndex) {
        this.valueStoreIndex = valueStoreIndex;
    }
}
