/*
 * Takes a dynamic text value such as a summary: evaluates a text formula that joins literal text
 * and bill fields, and returns the result as text (decimals in plain notation, null stays null).
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.Set;

import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 动态文本取值(如摘要): 按公式拼接文本与单据字段, 结果为文本
 */
public class DynamicTextGetValueHandle extends BaseGetValueHandle {

    /**
     * 文本公式, 如 "'收款 ' + billno"
     */
    private String expression;

    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient FormulaExpression compiled;

    public DynamicTextGetValueHandle() {
    }

    public DynamicTextGetValueHandle(String expression) {
        this.expression = expression;
    }

    @Override
    public Set<String> dataCompiler() {
        return getCompiled().getFields();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        Object result = getCompiled().evaluate(field -> readFieldValue(field, value, fieldAliasInfos));
        if (result == null) {
            return null;
        }
        return result instanceof BigDecimal ? ((BigDecimal) result).toPlainString() : String.valueOf(result);
    }

    private FormulaExpression getCompiled() {
        if (compiled == null) {
            compiled = new FormulaExpression(expression);
        }
        return compiled;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
        this.compiled = null;
    }
}
