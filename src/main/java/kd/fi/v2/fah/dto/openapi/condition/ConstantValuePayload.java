/*
 * Holds one constant for an open API condition in one of two shapes, chosen by dataType. The first
 * shape is a single stringValue. The second is a base-data or assist-data reference, given as an
 * entity or group code plus a list of item codes. The class only stores fields and never checks
 * that the fields matching dataType are filled, so consumers must read whichever set dataType
 * selects. The two Safe getters let callers loop over the code lists without a null check.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.fi.v2.fah.dto.openapi.condition.enums.ValueDataType;

/**
 * 常量值载荷（开放 API 专用）
 *
 * {@link #dataType}           数据类型。
 * {@link #stringValue}        字符串/数字/日期/布尔常量值。
 * {@link #baseEntityNumber}   基础资料类型编码（如 "bd_accountview"）。
 * {@link #baseDataNumbers}    基础资料编码列表。
 * {@link #assistGroupNumber}  辅助资料分组编码。
 * {@link #assistDataNumbers}  辅助资料项编码列表。
 */
@ApiModel
public class ConstantValuePayload implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "数据类型，STRING | NUMBER | DATE | BOOLEAN | BASEDATA | ASSISTANT",
            required = true, example = "BASEDATA")
    private ValueDataType dataType;

    @ApiParam(value = "字符串/数字/日期/布尔常量值", example = "1001.01")
    private String stringValue;

    @ApiParam(value = "基础资料类型编码", example = "bd_accountview")
    private String baseEntityNumber;

    @ApiParam(value = "基础资料编码列表", example = "[\"1001.01\"]")
    private List<String> baseDataNumbers;

    @ApiParam(value = "辅助资料分组编码", example = "GRP_001")
    private String assistGroupNumber;

    @ApiParam(value = "辅助资料项编码列表", example = "[\"AID_01\"]")
    private List<String> assistDataNumbers;

    public ConstantValuePayload() {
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

    /**
     * 防御性访问：确保 baseDataNumbers 非 null
     */
    public List<String> getBaseDataNumbersSafe() {
        // When the field is null this returns a new empty list that is not stored, so items added
        // to it are lost. When the field is set, the stored list itself is returned and changes
        // made through it reach this object.
        return baseDataNumbers != null ? baseDataNumbers : new ArrayList<>();
    }

    /**
     * 防御性访问：确保 assistDataNumbers 非 null
     */
    public List<String> getAssistDataNumbersSafe() {
        // Same rule as getBaseDataNumbersSafe: a null field yields a fresh, unstored empty list on
        // every call.
        return assistDataNumbers != null ? assistDataNumbers : new ArrayList<>();
    }
}
