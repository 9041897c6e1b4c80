/*
 * Carries one registered analytic dimension: its source base data identity (id, alias, number,
 * name), its field group, value type, length and order, and the main-data or assist property it
 * refers to. It implements IConvertFieldSegmentInfo, overriding getDataType, getRefBaseProp and
 * getRefAssistProp. It also offers a field prefix taken from its group and uses the dimension
 * number as a convert name. Both of those derived getters are left out of fastjson and Jackson
 * output. The constructors fill different subsets of fields, and none of them sets
 * fieldSourceType, which only its setter assigns.
 */
package kd.fi.vla.fah.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.Locale;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.sqlbuilder.qfilters.IConvertFieldSegmentInfo;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.constant.enums.vla.VLAFieldSourceTypeEnum;

/**
 * 分析性维度模型类
 *
 */
public class FahCkRegDimModel implements IConvertFieldSegmentInfo {

    /**
     * 主键ID
     */
    private Long id;
    /**
     * 字段分组
     */
    private DimCategoryEnum dimCategory;

    /**
     * 创建时间
     */
    private Date creatime;

    /**
     *  维度的基础资料Id
     */
    private Long srcDimId;
    /**
     *  维度的基础资料别名
     */
    private String srcDimAlias;
    /**
     *  维度的基础资料标识
     */
    private String srcDimNumber;
    /**
     *  维度的基础资料名称
     */
    private String srcDimName;

    /**
     * 数据值类型
     */
    private DataValueTypeEnum dimDataType;
    /**
     * 字段长度
     */
    private int fieldLength;
    /**
     * 顺序
     */
    private int regSeq;
    /**
     *  是否启用
     */
    private Boolean isEnable;
    /**
     * 引用主数据属性
     */
    private String refBaseProp;
    /**
     * 辅助属性的Id
     */
    private Long refAssistProp;

    /**
     * 描述说明
     */
    private String fieldDesc;

    /**
     * 分组注册顺序号
     */
    private int grpRegSeq;

    /**
     * 源值类型
     */
    private String srcValueType;

    /**
     * 注册方案ID
     */
    private Long schemeId;

    /**
     * 字段来源类型
     */
    private VLAFieldSourceTypeEnum fieldSourceType;

    public FahCkRegDimModel() {
    }

    /**
     * 简化构造器
     * @param srcDimNumber 基础资料标识
     * @param dimCategory 字段分组
     * @param dimDataType 数据值类型
     * @param refBaseProp 引用主数据属性
     * @param refAssistProp 辅助属性Id
     */
    public FahCkRegDimModel(String srcDimNumber, DimCategoryEnum dimCategory, DataValueTypeEnum dimDataType, String refBaseProp, Long refAssistProp) {
        // Unlike the full constructor, this one stores refBaseProp with its case unchanged.
        this.dimCategory = dimCategory;
        this.srcDimNumber = srcDimNumber;
        this.dimDataType = dimDataType;
        this.refBaseProp = refBaseProp;
        this.refAssistProp = refAssistProp;
    }

    /**
     * Builds on the simplified constructor, then adds id, name, length, order and description.
     * Source id, alias, creation time, enable flag, group order, source value type and scheme id
     * stay null or 0.
     */
    public FahCkRegDimModel(Long id, DimCategoryEnum dimCategory, String srcDimNumber, String srcDimName, DataValueTypeEnum dimDataType, int fieldLength, int regSeq,
                            String refBaseProp, Long refAssistProp, String fieldDesc) {
        this(srcDimNumber, dimCategory, dimDataType, refBaseProp, refAssistProp);
        this.id = id;
        this.srcDimName = srcDimName;
        this.fieldLength = fieldLength;
        this.regSeq = regSeq;
        this.fieldDesc = fieldDesc;
    }

    /**
     * Adds the source id and alias but not creation time, enable flag, description, group order,
     * source value type or scheme id; refBaseProp keeps its case.
     */
    public FahCkRegDimModel(Long id, DimCategoryEnum dimCategory, Long srcDimId, String srcDimAlias, String srcDimNumber, String srcDimName, DataValueTypeEnum dimDataType, int fieldLength, int regSeq, String refBaseProp, Long refAssistProp) {
        this.id = id;
        this.dimCategory = dimCategory;
        this.srcDimId = srcDimId;
        this.srcDimAlias = srcDimAlias;
        this.srcDimNumber = srcDimNumber;
        this.srcDimName = srcDimName;
        this.dimDataType = dimDataType;
        this.fieldLength = fieldLength;
        this.regSeq = regSeq;
        this.refBaseProp = refBaseProp;
        this.refAssistProp = refAssistProp;
    }

    /**
     * Sets every stored field except fieldSourceType.
     */
    public FahCkRegDimModel(Long id, DimCategoryEnum dimCategory, Date creatime, Long srcDimId, String srcDimAlias, String srcDimNumber, String srcDimName, DataValueTypeEnum dimDataType, int fieldLength, int regSeq, Boolean isEnable, String refBaseProp, Long refAssistProp, String fieldDesc, int grpRegSeq, String srcValueType, Long schemeId) {
        this.id = id;
        this.dimCategory = dimCategory;
        this.creatime = creatime;
        this.srcDimId = srcDimId;
        this.srcDimAlias = srcDimAlias;
        this.srcDimNumber = srcDimNumber;
        this.srcDimName = srcDimName;
        this.dimDataType = dimDataType;
        this.fieldLength = fieldLength;
        this.regSeq = regSeq;
        this.isEnable = isEnable;
        // 引用主数据属性统一转换为小写
        if (refBaseProp != null) {
            refBaseProp = refBaseProp.toLowerCase(Locale.ROOT);
        }
        this.refBaseProp = refBaseProp;
        this.refAssistProp = refAssistProp;
        this.fieldDesc = fieldDesc;
        this.grpRegSeq = grpRegSeq;
        this.srcValueType = srcValueType;
        this.schemeId = schemeId;
    }

    /**
     * Prints every stored field, including fieldSourceType; null values appear as the text null.
     */
    @Override
    public String toString() {
        return "FahCkRegDimModel{" +
                "id=" + id +
                ", dimCategory=" + dimCategory +
                ", creatime=" + creatime +
                ", srcDimId=" + srcDimId +
                ", srcDimAlias=" + srcDimAlias +
                ", srcDimNumber=" + srcDimNumber +
                ", srcDimName=" + srcDimName +
                ", dimDataType=" + dimDataType +
                ", fieldLength=" + fieldLength +
                ", regSeq=" + regSeq +
                ", isEnable=" + isEnable +
                ", refBaseProp=" + refBaseProp +
                ", refAssitProp=" + refAssistProp +
                ", fieldDesc=" + fieldDesc +
                ", grpRegSeq=" + grpRegSeq +
                ", srcValueType=" + srcValueType +
                ", fieldSourceType=" + fieldSourceType +
                ", schemeId=" + schemeId +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DimCategoryEnum getDimCategory() {
        return dimCategory;
    }
    /**
     * Returns the alias of the query field group tied to dimCategory, or an empty string when no
     * category is set, so an unset group gives no prefix instead of throwing.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getFieldPrefix() {
        return dimCategory == null ? "" : dimCategory.getUJTab_QueryFieldGrp().getAlias();
    }
    /**
     * The dimension number doubles as the convert name, so changing srcDimNumber also changes the
     * name this object is converted under.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public String getConvertName() {
        return srcDimNumber;
    }

    /**
     * Reads the same field as getDimDataType, so setDimDataType changes both results.
     */
    @Override
    public DataValueTypeEnum getDataType() {
        return this.dimDataType;
    }

    public void setDimCategory(DimCategoryEnum dimCategory) {
        this.dimCategory = dimCategory;
    }

    public Date getCreatime() {
        return creatime;
    }

    public void setCreatime(Date creatime) {
        this.creatime = creatime;
    }

    public Long getSrcDimId() {
        return srcDimId;
    }

    public void setSrcDimId(Long srcDimId) {
        this.srcDimId = srcDimId;
    }

    public String getSrcDimAlias() {
        return srcDimAlias;
    }

    public void setSrcDimAlias(String srcDimAlias) {
        this.srcDimAlias = srcDimAlias;
    }

    public String getSrcDimNumber() {
        return srcDimNumber;
    }

    public void setSrcDimNumber(String srcDimNumber) {
        this.srcDimNumber = srcDimNumber;
    }

    public String getSrcDimName() {
        return srcDimName;
    }

    public void setSrcDimName(String srcDimName) {
        this.srcDimName = srcDimName;
    }

    public DataValueTypeEnum getDimDataType() {
        return dimDataType;
    }

    public void setDimDataType(DataValueTypeEnum dimDataType) {
        this.dimDataType = dimDataType;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(int fieldLength) {
        this.fieldLength = fieldLength;
    }

    public int getRegSeq() {
        return regSeq;
    }

    public void setRegSeq(int regSeq) {
        this.regSeq = regSeq;
    }

    /**
     * Returns the boxed flag, which stays null unless the full constructor or setEnable set it;
     * unboxing it needs a null check.
     */
    public Boolean getEnable() {
        return isEnable;
    }

    public void setEnable(Boolean enable) {
        isEnable = enable;
    }

    /**
     * The value is lowercase only when the object came from the full constructor; values from
     * setRefBaseProp or the other constructors keep their case.
     */
    @Override
    public String getRefBaseProp() {
        return refBaseProp;
    }

    public void setRefBaseProp(String refBaseProp) {
        this.refBaseProp = refBaseProp;
    }

    @Override
    public Long getRefAssistProp() {
        return refAssistProp;
    }

    public void setRefAssistProp(Long refAssistProp) {
        this.refAssistProp = refAssistProp;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    /**
     * Kept apart from regSeq; only the full constructor and setGrpRegSeq fill it, otherwise it
     * stays 0.
     */
    public int getGrpRegSeq() {
        return grpRegSeq;
    }

    public void setGrpRegSeq(int grpRegSeq) {
        this.grpRegSeq = grpRegSeq;
    }

    public String getSrcValueType() {
        return srcValueType;
    }

    public void setSrcValueType(String srcValueType) {
        this.srcValueType = srcValueType;
    }

    /**
     * Set only by the full constructor or setSchemeId; otherwise null.
     */
    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    /**
     * Null until setFieldSourceType is called, since no constructor assigns it.
     */
    public VLAFieldSourceTypeEnum getFieldSourceType() {
        return fieldSourceType;
    }

    public void setFieldSourceType(VLAFieldSourceTypeEnum fieldSourceType) {
        this.fieldSourceType = fieldSourceType;
    }
}
