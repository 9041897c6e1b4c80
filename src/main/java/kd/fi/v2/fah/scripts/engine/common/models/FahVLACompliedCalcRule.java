/*
 * Holds one compiled expression and the location its result is written to. eval only runs the AST
 * tree against a ScriptContext. eval_and_writeback also hands outputFieldIndex and the result to
 * the writeback consumer bound by the row's owner. getVariables lists the tree's Variable nodes.
 * Without a tree, both evaluation methods return null and leave the context untouched.
 */
package kd.fi.v2.fah.scripts.engine.common.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.fi.v2.fah.scripts.engine.mini.ast.enums.FahScriptASTNodeTypeEnum;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes.VariableASTNode;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;

/**
 * VLA 业务场景下的编译后脚本模式，每个 {@link FahVLACompliedCalcRule} 对象都与一行数据绑定
 */
public class FahVLACompliedCalcRule
    implements
        Serializable
{
    /**
     * 计算规则类型
     */
    @JSONField(ordinal = 1)
    protected VLADataRuleTypeEnum ruleType;
    /**
     * 计算结果输出字段位点，从 0 开始记数
     */
    protected int outputFieldIndex = -1;
    /**
     * 计算结果写回逻辑
     */
    protected BiConsumer<Integer, Object> writebackConsumer;

    /**
     * 编译好的表达式抽象语法树对象
     */
    @JSONField(ordinal = 9)
    protected FahMiniScriptCompiledASTTree astTree;


    @Override
    public String toString()
    {
        // The writeback consumer is left out of the text.
        return "FahVLACompliedCalcRule{" +
            "ruleType=" + ruleType +
            ", outputFieldIndex=" + outputFieldIndex +
            ", astTree=" + astTree +
            '}';
    }


    /**
     * 执行一次表达式公式的计算
     *
     * @param context 上下文对象
     * @return 表达式计算的返回值
     * @throws ScriptException
     */
    public Object eval(ScriptContext context)
        throws ScriptException
    {
        // Returns null rather than failing when no tree has been set.
        return this.astTree == null ? null : this.astTree.eval(context);
    }

    /**
     * 表达式执行计算和写回
     *
     * @param context 上下文对象
     * @return 本次计算的结果数据
     * @throws ScriptException
     */
    public Object eval_and_writeback(ScriptContext context)
        throws ScriptException
    {
        final Object ret;

        if (this.astTree != null) {
            // The result is computed before any writeback, so an evaluation exception leaves the
            // row unchanged.
            ret = this.astTree.eval(context);   // 执行表达式
            // 写入结果
            if (this.writebackConsumer != null) {
                // The consumer is called even when the result is null, so the target field can be
                // set to null. If setOutputFieldIndex was never called, the index passed is -1.
                this.writebackConsumer.accept(this.outputFieldIndex, ret);
            }

        } else {
            // With no tree, nothing is written back.
            ret = null;
        }

        return ret;
    }


    /**
     * Excluded from Jackson and fastjson output because the list is derived from the tree.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public List<VariableASTNode> getVariables()
    {
        // Collects only nodes of type Variable; an empty list is returned when no tree is set.
        return this.astTree != null
            ? this.astTree.collect_nodes(FahScriptASTNodeTypeEnum.Variable)
            : Collections.<VariableASTNode>emptyList();
    }

    // ================================================================================
    // getter / setter
    // ================================================================================

    public VLADataRuleTypeEnum getRuleType()
    {
        return ruleType;
    }

    /**
     * Returns this so calls can be chained; setOutputFieldIndex and setWritebackConsumer return
     * nothing.
     */
    public FahVLACompliedCalcRule setRuleType(VLADataRuleTypeEnum ruleType)
    {
        this.ruleType = ruleType;
        return this;
    }

    public FahMiniScriptCompiledASTTree getAstTree()
    {
        return astTree;
    }

    public FahVLACompliedCalcRule setAstTree(FahMiniScriptCompiledASTTree astTree)
    {
        this.astTree = astTree;
        return this;
    }

    public int getOutputFieldIndex()
    {
        return outputFieldIndex;
    }

    public void setOutputFieldIndex(int outputFieldIndex)
    {
        this.outputFieldIndex = outputFieldIndex;
    }

    public BiConsumer<Integer, Object> getWritebackConsumer()
    {
        return writebackConsumer;
    }

    public void setWritebackConsumer(BiConsumer<Integer, Object> writebackConsumer)
    {
        this.writebackConsumer = writebackConsumer;
    }
}
