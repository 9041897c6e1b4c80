/*
 * Describes how one target field gets its value. valueType selects which of the remaining fields
 * carries the source: a nested ConstantValuePayload, a source bill field code, a reference field
 * code, a formula string, an assist group and item code pair, or a mapping group code. Nothing
 * here enforces that only the selected field is filled or that the others are empty. Fields that
 * do not match valueType are left for the consumer to ignore or check.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueSetType;

/**
 * 字段取值设置载荷（开放 API 专用）
 *
 * {@link #targetField}        目标字段编码（如 "ACCT_NUMBER"）。
 * {@link #valueType}          取值方式，CONSTANT/FIELD/REF_FIELD/FORMULA/ASSISTANT/MAPPING。
 * {@link #constantValue}      valueType=CONSTANT 时的常量值载荷。
 * {@link #fieldNumber}        valueType=FIELD 时的来源单据字段编码（如 "cashitem"）。
 * {@link #refFieldNumber}     valueType=REF_FIELD 时的参考字段编码（对应 fah_dvf_ref_expr.number）。
 * {@link #expression}         valueType=FORMULA 时的表达式字符串（如 "amount * 1.13"）。
 * {@link #assistGroupNumber}  valueType=ASSISTANT 时的辅助资料分组编码。
 * {@link #assistDataNumber}   valueType=ASSISTANT 时的辅助资料项编码。
 * {@link #mappingGroupNumber} valueType=MAPPING 时的映射分组编码。
 */
@ApiModel
public class FieldValueSetPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "目标字段编码", required = true, example = "ACCT_NUMBER")
    private String targetField;

    /**
     * Stored as a ValueSetType enum, so only declared modes can be held here; it stays null until
     * setValueType is called.
     */
    @ApiParam(value = "取值方式，CONSTANT | FIELD | REF_FIELD | FORMULA | ASSISTANT | MAPPING",
            required = true, example = "CONSTANT")
    private ValueSetType valueType;

    /**
     * Nested payload with its own dataType, so a CONSTANT value is typed a second time inside this
     * object; it may stay null when valueType is something else.
     */
    @ApiParam("常量值（valueType=CONSTANT 时必填）")
    private ConstantValuePayload constantValue;

    @ApiParam(value = "来源单据字段编码（valueType=FIELD 时必填）", example = "cashitem")
    private String fieldNumber;

    @ApiParam(value = "参考字段编码（valueType=REF_FIELD 时必填，对应 fah_dvf_ref_expr.number）", example = "REF_001")
    private String refFieldNumber;

    /**
     * Kept as raw text; nothing in this class parses or validates it.
     */
    @ApiParam(value = "表达式（valueType=FORMULA 时必填）", example = "amount * 1.13")
    private String expression;

    /**
     * Holds a single item code through assistDataNumber, whereas ConstantValuePayload keeps assist
     * items as a list under assistDataNumbers, so the two shapes are not interchangeable.
     */
    @ApiParam(value = "辅助资料分组编码（valueType=ASSISTANT 时必填）", example = "GRP_001")
    private String assistGroupNumber;

    @ApiParam(value = "辅助资料项编码（valueType=ASSISTANT 时必填）", example = "AID_001")
    private String assistDataNumber;

    @ApiParam(value = "映射分组编码（valueType=MAPPING 时必填）", example = "MAP_001")
    private String mappingGroupNumber;

    public FieldValueSetPayload() {
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public ValueSetType getValueType() {
        return valueType;
    }

    public void setValueType(ValueSetType valueType) {
        this.valueType = valueType;
    }

    public ConstantValuePayload getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(ConstantValuePayload constantValue) {
        this.constantValue = constantValue;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getRefFieldNumber() {
        return refFieldNumber;
    }

    public void setRefFieldNumber(String refFieldNumber) {
        this.refFieldNumber = refFieldNumber;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getAssistGroupNumber() {
        return assistGroupNumber;
    }

    public void setAssistGroupNumber(String assistGroupNumber) {
        this.assistGroupNumber = assistGroupNumber;
    }

    public String getAssistDataNumber() {
        return assistDataNumber;
    }

    public void setAssistDataNumber(String assistDataNumber) {
        this.assistDataNumber = assistDataNumber;
    }

    public String getMappingGroupNumber() {
        return mappingGroupNumber;
    }

    public void setMappingGroupNumber(String mappingGroupNumber) {
        this.mappingGroupNumber = mappingGroupNumber;
    }
}
