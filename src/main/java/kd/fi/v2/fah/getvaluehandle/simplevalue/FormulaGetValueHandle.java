/*
 * Takes a value by computing a formula over the bill fields of the current data row. The formula
 * can be parsed at creation so that a bad formula fails at once.
 */
package kd.fi.v2.fah.getvaluehandle.simplevalue;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

import kd.fi.v2.fah.getvaluehandle.BaseGetValueHandle;
import kd.fi.v2.fah.getvaluehandle.GetValueContext;
import kd.fi.v2.fah.models.event.eventrule.FieldAliasInfo;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;
import kd.fi.v2.fah.storage.impl.SupplementaryField;

/**
 * 公式取值: 按公式用当前数据行中的单据字段计算结果
 */
public class FormulaGetValueHandle extends BaseGetValueHandle {

    /**
     * 公式
     */
    private String formula;

    /**
     * 公式所属的单据类型
     */
    private String billType;

    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    private transient FormulaExpression expression;

    public FormulaGetValueHandle() {
    }

    /**
     * @param formula         公式
     * @param billType        公式所属的单据类型
     * @param compileOnCreate 是否创建时即解析公式(公式有误时立即报错)
     */
    public FormulaGetValueHandle(String formula, String billType, boolean compileOnCreate) {
        this.formula = formula;
        this.billType = billType;
        if (compileOnCreate) {
            getExpression().getFields();
        }
    }

    @Override
    public Set<String> dataCompiler() {
        return getExpression().getFields();
    }

    @Override
    public Object getValue(Object[] value, BaseMutableArrayMapStorage<String, FieldAliasInfo> fieldAliasInfos,
                           SupplementaryField supplementaryField, int writeIndex, Object[] writeDataValue,
                           GetValueContext getValueContext) {
        return getExpression().evaluate(field -> readFieldValue(field, value, fieldAliasInfos));
    }

    private FormulaExpression getExpression() {
        if (expression == null) {
            expression = new FormulaExpression(formula);
        }
        return expression;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
        this.expression = null;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
