/*
 * Groups the compiled rules for a row first by a data-direction group code and then by output
 * field index. A row therefore evaluates only the rules of its own direction. Rules enter through
 * addCalcRule; the overload that takes a rule type builds the rule itself and files it under the
 * type's code. update_WritebackConsumer binds one row writer to every rule.
 * eval_and_writeback(groupId, context) then runs the rules of one group in insertion order and
 * counts the non-null results. Without that binding, results are computed but not written.
 * getVariables gathers variable nodes across all groups. No method here reads
 * dataDirectionFieldIndex or ruleType.
 */
package kd.fi.v2.fah.scripts.engine.common.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;
import kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes.VariableASTNode;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.enums.vla.VLADataRuleTypeEnum;

/**
 * VLA 业务场景下的编译后脚本模式，每个 {@link FahVLACompliedCalcRuleCollection} 对象都与一行数据绑定
 * <p>
 * 如果存在按行计算的情况，需要用户绑定行数据读写对象
 */
public class FahVLACompliedCalcRuleCollection
    implements
        Serializable
{
    /**
     * 借贷标识字段的位点，从 0 开始
     */
    protected int dataDirectionFieldIndex = 0;
    /**
     * 计算规则类型
     */
    @JSONField(ordinal = 1)
    protected VLADataRuleTypeEnum ruleType;


    /**
     * 计算规则集合，key：借贷标识 code，value：单行的计算规则集合，key：计算结果列的位点，value：编译好的计算规则
     */
    @JSONField(ordinal = 9)
    protected Map<String, Map<Integer, FahVLACompliedCalcRule>> calcRules = new LinkedHashMap<>(2);


    @Override
    public String toString()
    {
        return "FahVLACompliedCalcRule{" +
            "ruleType=" + ruleType +
            ", dataDirectionFieldIndex=" + dataDirectionFieldIndex +
            ", calcRules=" + calcRules +
            '}';
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public int size()
    {
        // Counts direction groups, not rules: two groups with three rules each give 2.
        return this.calcRules == null ? 0 : this.calcRules.size();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean isEmpty()
    {
        // True for a null map or a map with no groups.
        return this.calcRules == null || this.calcRules.isEmpty();
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public boolean hasCalcRules(String dataDirectionGroupId)
    {
        // A missing group counts as an empty map, so this is true only when the group holds at
        // least one rule.
        return this.calcRules != null
            && !this.calcRules.getOrDefault(dataDirectionGroupId, Collections.emptyMap()).isEmpty();
    }


    public boolean addCalcRule(@NotNull String dataDirectionGroupId, int outputFieldIndex,
        @NotNull FahVLACompliedCalcRule calcRule)
    {
        // A blank group id or null rule stores nothing and returns false.
        if (StringUtils.isBlank(dataDirectionGroupId) || calcRule == null) {
            return Boolean.FALSE;

        } else {
            // The group map is created on first use. LinkedHashMap keeps rules in insertion order,
            // which is the order eval_and_writeback runs them. Adding at an existing index
            // replaces the earlier rule.
            this.calcRules.computeIfAbsent(dataDirectionGroupId, k -> new LinkedHashMap<>())
                .put(outputFieldIndex, calcRule);
            return Boolean.TRUE;
        }
    }

    public boolean addCalcRule(@NotNull VLADataRuleTypeEnum ruleType, int outputFieldIndex,
        @NotNull FahMiniScriptCompiledASTTree astTree)
    {
        if (ruleType == null || astTree == null) {
            return Boolean.FALSE;

        } else {
            // The new rule has no writeback consumer; update_WritebackConsumer must run before its
            // results are written anywhere.
            final FahVLACompliedCalcRule calcRule = new FahVLACompliedCalcRule();
            calcRule.setRuleType(ruleType);
            calcRule.setOutputFieldIndex(outputFieldIndex);
            calcRule.setAstTree(astTree);

            // The group key is the rule type's code, so rules added this way are grouped by their
            // type.
            return this.addCalcRule(ruleType.getCode(), outputFieldIndex, calcRule);
        }
    }


    /**
     * 将单行数据的写回方法 {@code rowDataBindingWrapper} 赋值给所有的计算规则
     *
     * @param rowDataBindingWrapper BiConsumer<OutputFieldIndex, setterValue>
     * @return 被赋值的计算规则个数
     */
    public int update_WritebackConsumer(BiConsumer<Integer, Object> rowDataBindingWrapper)
    {
        // Counts how many rules received the consumer.
        int updateCnt = 0;

        // A null wrapper or an empty collection returns 0 and leaves existing consumers unchanged.
        if (rowDataBindingWrapper != null && this.calcRules != null && !this.calcRules.isEmpty()) {
            for (Map<Integer, FahVLACompliedCalcRule> calcRuleGrp : this.calcRules.values()) {
                for (FahVLACompliedCalcRule calcRule : calcRuleGrp.values()) {
                    // Null entries are skipped and not counted.
                    if (calcRule == null) {
                        continue;
                    }
                    // 将写回单行数据的方法 {@code rowDataBindingWrapper} 赋值给计算规则
                    calcRule.setWritebackConsumer(rowDataBindingWrapper);
                    // All rules share the same consumer instance and tell their results apart only
                    // by the output index they pass.
                    updateCnt++;
                }
            }
        }

        return updateCnt;
    }


    /**
     * 执行整行的数据的表达式计算和写回
     *
     * @param groupId 借贷分组标识
     * @param context 上下文对象
     * @return 计算结果非空的计算规则个数
     * @throws ScriptException
     */
    public int eval_and_writeback(String groupId, ScriptContext context)
        throws ScriptException
    {
        int calcCnt = 0;

        if (this.calcRules != null && !this.calcRules.isEmpty()) {
            // An unknown group id runs no rule and returns 0.
            final Map<Integer, FahVLACompliedCalcRule> calcRuleGrp = this.calcRules.get(groupId);
            if (calcRuleGrp != null && !calcRuleGrp.isEmpty()) {
                for (FahVLACompliedCalcRule calcRule : calcRuleGrp.values()) {
                    // Every rule in the group is evaluated, but a null result is not counted. With
                    // three rules where one yields null, the method returns 2.
                    if (calcRule.eval_and_writeback(context) != null) {
                        calcCnt++;
                    }
                }
            }
        }

        return calcCnt;
    }


    @JsonIgnore
    @JSONField(serialize = false)
    public List<VariableASTNode> getVariables()
    {
        if (this.calcRules == null || this.calcRules.isEmpty()) {
            return Collections.emptyList();

        } else {
            // Variables are appended group by group in insertion order. A variable used by several
            // rules appears once for each of those rules, because nothing removes duplicates.
            final List<VariableASTNode> variables = new LinkedList<>();

            for (Map<Integer, FahVLACompliedCalcRule> calcRuleGrp : this.calcRules.values()) {
                for (FahVLACompliedCalcRule calcRule : calcRuleGrp.values()) {
                    variables.addAll(calcRule.getVariables());
                }
            }

            return variables;
        }
    }


    // ================================================================================
    // getter / setter
    // ================================================================================


    public int getDataDirectionFieldIndex()
    {
        return dataDirectionFieldIndex;
    }

    public void setDataDirectionFieldIndex(int dataDirectionFieldIndex)
    {
        this.dataDirectionFieldIndex = dataDirectionFieldIndex;
    }

    public VLADataRuleTypeEnum getRuleType()
    {
        return ruleType;
    }

    public void setRuleType(VLADataRuleTypeEnum ruleType)
    {
        this.ruleType = ruleType;
    }

    public Map<String, Map<Integer, FahVLACompliedCalcRule>> getCalcRules()
    {
        return calcRules;
    }

    public void setCalcRules(Map<String, Map<Integer, FahVLACompliedCalcRule>> calcRules)
    {
        // Replaces the whole map, including any writeback consumers already bound to the old
        // rules.
        this.calcRules = calcRules;
    }
}
