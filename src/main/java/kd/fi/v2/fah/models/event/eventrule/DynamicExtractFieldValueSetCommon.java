/*
 * What value setting rows and mapping source rows have in common: how the value is taken, a text
 * value (bill field, reference field id and so on), a formula and a constant as JSON.
 * getActualConstantValue parses the constant and converts it to its type, or falls back to the
 * text.
 */
package kd.fi.v2.fah.models.event.eventrule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 取值配置行与映射源配置行共有的取值信息: 取值方式、文本值(单据字段/参考字段Id/条件取值Id等)、公式、固定值
 */
public class DynamicExtractFieldValueSetCommon implements Serializable {

    protected long id;

    /**
     * 取值方式
     */
    protected ExtractTypeEnum getValueType;

    /**
     * 取值结果的值类型
     */
    protected DataValueTypeEnum outputDataType;

    /**
     * 文本值: 单据字段编码、参考字段/条件取值配置Id等
     */
    protected String textValue;

    /**
     * 公式
     */
    protected String expressionValue;

    /**
     * 固定值(ConstantValue 的JSON)
     */
    protected String constantValue;

    /**
     * 源单据类型
     */
    protected String billType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ExtractTypeEnum getGetValueType() {
        return getValueType;
    }

    public void setGetValueType(ExtractTypeEnum getValueType) {
        this.getValueType = getValueType;
    }

    public DataValueTypeEnum getOutputDataType() {
        return outputDataType;
    }

    public void setOutputDataType(DataValueTypeEnum outputDataType) {
        this.outputDataType = outputDataType;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String getExpressionValue() {
        return expressionValue;
    }

    public void setExpressionValue(String expressionValue) {
        this.expressionValue = expressionValue;
    }

    public String getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(String constantValue) {
        this.constantValue = constantValue;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    /**
     * 固定值的实际值: 解析固定值JSON并按其值类型转换, 没有固定值JSON时为文本值
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public Object getActualConstantValue() {
        if (StringUtils.isEmpty(constantValue)) {
            return textValue;
        }
        ConstantValue value = JSON.parseObject(constantValue, ConstantValue.class);
        if (value == null) {
            return textValue;
        }
        Object actual = value.getValue();
        DataValueTypeEnum dataType = value.getDataType() != null ? value.getDataType() : outputDataType;
        if (actual != null && dataType != null) {
            Object converted = dataType.convert(actual, null);
            return converted == null ? actual : converted;
        }
        return actual;
    }
}
