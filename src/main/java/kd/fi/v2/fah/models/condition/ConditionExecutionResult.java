/*
 * Outcome of running a condition tree on one row of data: each node passed with the branch it took,
 * the final branch (a fixed value or a dynamic value setting), and any errors. Fluent setters.
 */
package kd.fi.v2.fah.models.condition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 条件树对一行数据的执行结果: 记录经过的各节点及其命中的分支, 以及最终命中的分支
 */
public class ConditionExecutionResult {

    /**
     * 最终结果的类型
     */
    public enum ConditionExecutionResultType {
        /**
         * 最终结果为动态取值配置, 由分支上登记的取值器计算
         */
        DVF_Value,
        /**
         * 最终结果为固定值
         */
        Fix_Value
    }

    /**
     * 经过的节点 -> 命中的分支(未命中任何分支且无缺省分支时为null)
     */
    private final Map<FahConditionNode, FahConditionBranch> conditionPath = new LinkedHashMap<>(4);

    /**
     * 最终命中的分支
     */
    private FahConditionBranch finalBranch;

    private List<String> errors;

    private boolean executionFailed;

    public ConditionExecutionResult addConditionBranch(FahConditionNode node, FahConditionBranch branch) {
        conditionPath.put(node, branch);
        return this;
    }

    public ConditionExecutionResult addError(String error) {
        if (errors == null) {
            errors = new ArrayList<>(2);
        }
        errors.add(error);
        return this;
    }

    public ConditionExecutionResult setExecutionFailed() {
        this.executionFailed = true;
        return this;
    }

    public ConditionExecutionResult setFinalResult(FahConditionBranch branch) {
        this.finalBranch = branch;
        return this;
    }

    public boolean isHasFinalResult() {
        return finalBranch != null;
    }

    public ConditionExecutionResultType getResultType() {
        return finalBranch == null ? null : finalBranch.getResultType();
    }

    /**
     * 固定值结果
     */
    public Object getFixFinalResult() {
        return finalBranch == null ? null : finalBranch.getFixedFinalResult();
    }

    /**
     * 最终分支上为目标字段登记的取值器下标, 未登记时返回-1(取值器为null)
     */
    public Integer getDvfProcessIndex(String targetField) {
        if (finalBranch == null || finalBranch.getFinalResultProcessIndexMap() == null) {
            return -1;
        }
        return finalBranch.getFinalResultProcessIndexMap().getOrDefault(targetField, -1);
    }

    @Override
    public String toString() {
        return "ConditionExecutionResult{" +
                "conditionPath=" + conditionPath +
                ", finalBranch=" + finalBranch +
                ", errors=" + errors +
                ", executionFailed=" + executionFailed +
                '}';
    }
}
