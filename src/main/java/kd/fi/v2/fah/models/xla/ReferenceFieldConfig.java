/*
 * Settings of one reference field: id, field number and name, custom value, field type, where the
 * value comes from, the source bill type and whether the field is enabled. Serializable.
 */
package kd.fi.v2.fah.models.xla;

import java.io.Serializable;

/**
 * 引用字段取值配置: 引用字段定义的ID、字段编码与名称、自定义值、字段类型、取值来源、来源单据及是否启用
 */
public class ReferenceFieldConfig implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read back a stored instance as long as this
     * number stays 1L, even after compatible edits to the class.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String fieldNumber;

    private String fieldName;

    private String customValue;

    private String fieldType;

    private String valueSource;

    private String srcBillType;

    /**
     * A primitive boolean, so a config made with the no-argument constructor starts disabled.
     */
    private boolean enable;

    /**
     * Leaves every reference field null and enable false, so callers fill it through the setters.
     */
    public ReferenceFieldConfig() {
    }

    /**
     * Stores each argument unchanged, with no null check; several adjacent parameters are Strings,
     * so swapping fieldNumber and fieldName, for example, still compiles.
     */
    public ReferenceFieldConfig(Long id, String fieldNumber, String fieldName, String customValue, String fieldType,
                                String valueSource, String srcBillType, boolean enable) {
        this.id = id;
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
        this.customValue = customValue;
        this.fieldType = fieldType;
        this.valueSource = valueSource;
        this.srcBillType = srcBillType;
        this.enable = enable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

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

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    /**
     * Returns false for a config built with the no-argument constructor until setEnable(true) is
     * called.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
