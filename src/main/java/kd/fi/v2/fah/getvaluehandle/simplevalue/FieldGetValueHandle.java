/*
 * Takes a value either from a bill field or as a constant; a constant with no typed value falls
 * back to its text.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import java.util.Collections;
import java.util.Set;

import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 单据字段取值或固定值取值
 */
public class FieldGetValueHandle extends BaseGetValueHandle {

    /**
     * 单据字段编码(单据字段取值) 或 固定值文本
     */
    private String textValue;

    /**
     * 取值方式: SOURCE_FIELD 或 CONSTANT_VALUE
     */
    private ExtractTypeEnum getValueType;

    /**
     * 固定值
     */
    private Object constantValue;

    public FieldGetValueHandle() {
    }

    /**
     * Stores the settings as given. A null getValueType makes getValue return the constant.
     */
    public FieldGetValueHandle(String textValue, ExtractTypeEnum getValueType, Object constantValue) {
        this.textValue = textValue;
        this.getValueType = getValueType;
        this.constantValue = constantValue;
    }

    @Override
    public Set<String> dataCompiler() {
        // An empty or null field code is never reported. Constant handles require no bill fields
        // to be loaded.
        if (ExtractTypeEnum.SOURCE_FIELD == getValueType && textValue != null && !textValue.isEmpty()) {
            return Collections.singleton(textValue);
        }
        return Collections.emptySet();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        // Delegates to readFieldValue with the field code, the row array and the alias map.
        if (ExtractTypeEnum.SOURCE_FIELD == getValueType) {
            return readFieldValue(textValue, value, fieldAliasInfos);
        }
        // Example: constantValue TRUE with textValue "true" gives TRUE; constantValue null gives
        // the string "true"; both null gives null.
        return constantValue != null ? constantValue : textValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public ExtractTypeEnum getGetValueType() {
        return getValueType;
    }

    public void setGetValueType(ExtractTypeEnum getValueType) {
        this.getValueType = getValueType;
    }

    public Object getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(Object constantValue) {
        this.constantValue = constantValue;
    }
}
