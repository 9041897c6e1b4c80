/*
 * Collects what a data set with calculated fields should output: plain output fields with their
 * data types, and fields computed by a compiled script. Fields keep their registration order, and a
 * later registration under the same name replaces the earlier one.
 */
package kd.fi.v2.fah.ds.query.calc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;

/**
 * 带计算字段的数据集组装: 登记数据集的输出字段及其类型, 以及按脚本计算的字段.
 * <p>
 * 字段按登记顺序保存, 同名字段后登记的覆盖先登记的.
 */
public class FahCalcDataSetWrapperBuilder {

    /**
     * 输出字段 -> 数据类型
     */
    protected final Map<String, DataType> outputFields = new LinkedHashMap<>(16);

    /**
     * 计算字段 -> (数据类型, 编译后的脚本)
     */
    protected final Map<String, PairTuple<DataType, FahMiniScriptCompiledASTTree>> calcFields = new LinkedHashMap<>(8);

    public FahCalcDataSetWrapperBuilder addOutputField(String fieldName, DataType dataType) {
        outputFields.put(fieldName, dataType);
        return this;
    }

    public FahCalcDataSetWrapperBuilder addCalcField(String fieldName, DataType dataType, FahMiniScriptCompiledASTTree compiledScript) {
        calcFields.put(fieldName, new PairTuple<>(dataType, compiledScript));
        return this;
    }

    public Map<String, DataType> getOutputFields() {
        return Collections.unmodifiableMap(outputFields);
    }

    public Map<String, PairTuple<DataType, FahMiniScriptCompiledASTTree>> getCalcFields() {
        return Collections.unmodifiableMap(calcFields);
    }
}
