/*
 * Holds the comparison value of one branch in one of several shapes: a string constant, a
 * base-data type with a list of codes, an assistant-data group with item codes, or a source bill
 * field code. type and dataType select which fields are read, and no code here stops unrelated
 * fields from being set too. The two getters ending in Safe spare iterating callers a null check
 * on the lists.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueDataType;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueType;

@ApiModel
public class ConditionValuePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "比较值类型，CONSTANT | FIELD", required = true, example = "CONSTANT")
    private ValueType type;

    @ApiParam(value = "数据类型，type=CONSTANT 时必填，STRING | NUMBER | DATE | BOOLEAN | BASEDATA | ASSISTANT",
            example = "BASEDATA")
    private ValueDataType dataType;

    /**
     * A single string serves several data types, so numbers, dates and booleans arrive as text,
     * and dataType tells how to read them.
     */
    @ApiParam(value = "字符串/数字/日期/布尔常量值", example = "1001")
    private String stringValue;

    @ApiParam(value = "基础资料类型编码", example = "bos_org")
    private String baseEntityNumber;

    /**
     * Kept as a list even for one code, so single-value operators and IN / NOT_IN share one shape.
     */
    @ApiParam(value = "基础资料编码列表（单值传 1 元素，IN / NOT_IN 多值传多元素）", example = "[\"1001\"]")
    private List<String> baseDataNumbers;

    @ApiParam(value = "辅助资料分组编码", example = "GRP_001")
    private String assistGroupNumber;

    @ApiParam(value = "辅助资料项编码列表", example = "[\"AID_01\"]")
    private List<String> assistDataNumbers;

    @ApiParam(value = "来源单据字段编码（type=FIELD 时使用）", example = "supplier")
    private String fieldNumber;

    public ValueType getType() {
        return type;
    }

    public void setType(ValueType type) {
        this.type = type;
    }

    public ValueDataType getDataType() {
        return dataType;
    }

    public void setDataType(ValueDataType dataType) {
        this.dataType = dataType;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getBaseEntityNumber() {
        return baseEntityNumber;
    }

    public void setBaseEntityNumber(String baseEntityNumber) {
        this.baseEntityNumber = baseEntityNumber;
    }

    public List<String> getBaseDataNumbers() {
        return baseDataNumbers;
    }

    public void setBaseDataNumbers(List<String> baseDataNumbers) {
        this.baseDataNumbers = baseDataNumbers;
    }

    public String getAssistGroupNumber() {
        return assistGroupNumber;
    }

    public void setAssistGroupNumber(String assistGroupNumber) {
        this.assistGroupNumber = assistGroupNumber;
    }

    public List<String> getAssistDataNumbers() {
        return assistDataNumbers;
    }

    public void setAssistDataNumbers(List<String> assistDataNumbers) {
        this.assistDataNumbers = assistDataNumbers;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    /**
     * When the list is present, the stored list itself is returned, so changes made through it
     * reach this payload. When it is null, each call builds a new empty ArrayList that is never
     * stored, so adding to it changes nothing here.
     */
    public List<String> getBaseDataNumbersSafe() {
        return baseDataNumbers != null ? baseDataNumbers : new ArrayList<>();
    }

    /**
     * Same rule as getBaseDataNumbersSafe, applied to assistDataNumbers.
     */
    public List<String> getAssistDataNumbersSafe() {
        return assistDataNumbers != null ? assistDataNumbers : new ArrayList<>();
    }
}
