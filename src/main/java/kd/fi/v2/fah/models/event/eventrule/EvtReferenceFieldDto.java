/*
 * A reference field (fah_dvf_ref_expr): a named field defined on a bill or bill entry whose value
 * is computed by a dynamic value setting, with its number, names, value type, source and whether it
 * is enabled.
 */
package kd.fi.v2.fah.models.event.eventrule;

import java.io.Serializable;

/**
 * 参考字段(fah_dvf_ref_expr): 定义在某单据(分录)上、由一个动态取值配置计算的命名字段
 */
public class EvtReferenceFieldDto implements Serializable {

    /**
     * Primitive, so an unsaved field reads as 0 rather than null.
     */
    private long id;

    /**
     * 编码
     */
    private String fieldNumber;

    /**
     * 名称
     */
    private String fieldName;

    /**
     * 多语言名称(JSON)
     */
    private String mulName;

    /**
     * 来源单据
     */
    private String srcBillType;

    /**
     * 来源单据体
     */
    private String srcBillEntry;

    /**
     * 自定义取值的显示文本
     */
    private String customValue;

    /**
     * 字段值类型
     */
    private String fieldType;

    /**
     * 取值来源
     */
    private String valueSource;

    /**
     * Defaults to false, so a new field is disabled until setEnable(true) is called.
     */
    private boolean enable;

    /**
     * 自定义取值的动态取值配置Id
     */
    private long dynExtFldValSetId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Multi-language JSON is kept as a raw string and not parsed here; toString leaves it out.
     */
    public String getMulName() {
        return mulName;
    }

    public void setMulName(String mulName) {
        this.mulName = mulName;
    }

    /**
     * Source bill and source bill entry together say where the field is defined; either may be
     * null.
     */
    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillEntry() {
        return srcBillEntry;
    }

    public void setSrcBillEntry(String srcBillEntry) {
        this.srcBillEntry = srcBillEntry;
    }

    /**
     * Display text only; the setting that computes the value is the one whose id is held in
     * dynExtFldValSetId.
     */
    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    /**
     * Value type and value source are free strings with no check against a known list.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Primitive long, so 0 when no value setting is linked, never null.
     */
    public long getDynExtFldValSetId() {
        return dynExtFldValSetId;
    }

    public void setDynExtFldValSetId(long dynExtFldValSetId) {
        this.dynExtFldValSetId = dynExtFldValSetId;
    }

    /**
     * Prints every field except the multi-language name.
     */
    @Override
    public String toString() {
        return "EvtReferenceFieldDto{" +
                "id=" + id +
                ", fieldNumber='" + fieldNumber + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", srcBillType='" + srcBillType + '\'' +
                ", srcBillEntry='" + srcBillEntry + '\'' +
                ", customValue='" + customValue + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", valueSource='" + valueSource + '\'' +
                ", enable=" + enable +
                ", dynExtFldValSetId=" + dynExtFldValSetId +
                '}';
    }
}
