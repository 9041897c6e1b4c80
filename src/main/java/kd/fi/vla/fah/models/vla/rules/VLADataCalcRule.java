/*
 * Describes a calculated output field of a structure. Besides the shared rule data (type,
 * direction, expression and version) it records the output field name and the dimension category,
 * value type, length and precision of the value. The compiled script for the expression is kept
 * only in memory and is excluded from both Java and JSON serialization. It is therefore null after
 * loading and has to be set again before use.
 */
package kd.fi.vla.fah.models.vla.rules;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.vla.fah.constant.enums.cdc.DimCategoryEnum;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;
import kd.fi.vla.fah.constant.enums.vla.VLATransDirectionEnum;

public class VLADataCalcRule extends BaseVLADataRule {
    protected DimCategoryEnum dimCategory;
    protected DataValueTypeEnum dataValueType;
    protected int fieldLength;
    protected int precision;
    protected String outputFieldName;
    /**
     * Transient, and its getter is hidden from JSON, so the script never round-trips with the
     * rule.
     */
    protected transient FahMiniScriptCompiledASTTree _compiledScript;

    public VLADataCalcRule() {}

    public VLADataCalcRule(Long id, VLADataRuleTypeEnum ruleType, VLATransDirectionEnum transactionDirection,
                           String srcExpression, int ruleVersion, String outputFieldName) {
        // Unlike VLADataSyncRule, the caller chooses the rule type here; the category, value type,
        // length and precision keep their defaults until their setters run.
        super(id, ruleType, transactionDirection, srcExpression, null, ruleVersion);
        this.outputFieldName = outputFieldName;
    }

    @Override
    public String toString() {
        // Includes the inherited rule fields but leaves out the compiled script.
        return new StringBuilder().append("VLADataCalcRule{").append("ruleType=").append(ruleType)
            .append(", dimCategory=").append(dimCategory).append(", dataValueType=").append(dataValueType)
            .append(", fieldLength=").append(fieldLength).append(", precision=").append(precision)
            .append(", transactionDirection=").append(transactionDirection).append(", srcExpression='")
            .append(srcExpression).append('\'').append(", outputFieldName=").append(outputFieldName)
            .append(", refSrcFieldId=").append(refSrcFieldId).append(", ruleRefFields=").append(ruleRefFields)
            .append(", id=").append(id).append(", number='").append(number).append('\'')
            .append(", name='").append(name).append('\'').append(", description='").append(description).append('\'')
            .append('}').toString();
    }

    public DimCategoryEnum getDimCategory() { return dimCategory;}

    public void setDimCategory(DimCategoryEnum dimCategory) { this.dimCategory = dimCategory;}

    public DataValueTypeEnum getDataValueType() { return dataValueType;}

    public void setDataValueType(DataValueTypeEnum dataValueType) { this.dataValueType = dataValueType;}

    public int getFieldLength() { return fieldLength;}

    public void setFieldLength(int fieldLength) { this.fieldLength = fieldLength;}

    public int getPrecision() { return precision;}

    public void setPrecision(int precision) { this.precision = precision;}

    public String getOutputFieldName() { return outputFieldName;}

    public void setOutputFieldName(String outputFieldName) { this.outputFieldName = outputFieldName;}

    @JsonIgnore
    @JSONField(serialize = false)
    public FahMiniScriptCompiledASTTree get_compiledScript() { return _compiledScript;}

    public void set_compiledScript(FahMiniScriptCompiledASTTree _compiledScript) {
        this._compiledScript = _compiledScript;
    }
}
