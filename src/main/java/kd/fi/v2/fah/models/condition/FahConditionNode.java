/*
 * Models one decision point of a condition tree. For each data row a node reads a single
 * comparison value, then tests its branches in insertion order. The first matching branch is used,
 * or the default branch when none matches. That branch either continues into its linked next node
 * or is recorded as the final result. Branches enter through addConditionBranch, which links each
 * branch back to this node; next-node objects are linked later by the tree builder, so evaluation
 * needs a built tree. One ConditionExecutionResult is passed down the whole chain and records
 * every node and branch visited.
 */
package kd.fi.v2.fah.models.condition;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.getvaluehandle.datainterface.IGetValueHandle;
import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 条件Node
 * <br>一个条件 Node 由一个参与比较的字段 与 多个分支 组成。某个分支条件（包括隐式的缺省分支）的命中将导致别一个条件 Node 的执行，或最终的计算结果。
 *
 */
public class FahConditionNode implements Serializable, IDataItemKey<String> {

    /**
     * 条件Node 编号，不可重复
     */
    protected String nodeNumber;

    /**
     * 参与比较的数据字段信息，即用于与下面各Branch进行比较的源数据字段
     */
    protected String oprField;

    /**
     * 各子分支
     */
    protected Map<Long, FahConditionBranch> branches = new LinkedHashMap<>(4);

    /**
     * 缺省分支，即兜底分支
     */
    protected FahConditionBranch defaultBranch;

    public FahConditionNode() {
    }

    public FahConditionNode(String nodeNumber, String oprField) {
        this();
        this.nodeNumber = nodeNumber;
        this.oprField = oprField;
    }

    /**
     * 增加子子分支，通向下一个 Condition Node
     */
    public FahConditionBranch addNodeBranch(Long branchId, ConditionOperatorCodeEnum oprType, Object oprValue, String nextNodeNo) {
        // Only the next node's number is passed here; the branch gets the actual node object when
        // the tree builder links the nodes.
        return addConditionBranch(new FahConditionBranch(oprType, oprValue, null, nextNodeNo, branchId));
    }

    /**
     * 增加子子分支，比较目标来源于数据行，通向下一个 Condition Node。
     *
     * @param rowColumnIndex 比较目标的字段下标
     */
    public FahConditionBranch addNodeBranch2(Long branchId, ConditionOperatorCodeEnum oprType, int rowColumnIndex, String nextNodeNo) {
        // Same as addNodeBranch, except that the int column index of the data row takes the place
        // of a constant comparison value.
        return addConditionBranch(new FahConditionBranch(oprType, rowColumnIndex, null, nextNodeNo, branchId));
    }

    /**
     * 增加子子分支，通向一个 DVF，DVF 将展开出最终结果
     */
    public FahConditionBranch addResultBranch(Long branchId, ConditionOperatorCodeEnum oprType, Object oprValue, Long finalResultDvfCfgId) {
        // A null next-node number with a result id makes this a leaf branch: during evaluation a
        // branch with no next node is stored as the final result.
        return addConditionBranch(new FahConditionBranch(oprType, oprValue, finalResultDvfCfgId, null, branchId));
    }

    /**
     * 增加子子分支，比较目标来源于数据行，通向一个 DVF，DVF 将展开出最终结果
     *
     * @param rowColumnIndex 比较目标的字段下标
     */
    public FahConditionBranch addResultBranch2(Long branchId, ConditionOperatorCodeEnum oprType, int rowColumnIndex, Long finalResultDvfCfgId) {
        return addConditionBranch(new FahConditionBranch(oprType, rowColumnIndex, finalResultDvfCfgId, null, branchId));
    }

    /**
     * Branch ids are unique per node: a branch whose key is already used is rejected with null,
     * and the existing branch stays unchanged. The default branch is kept outside this map, so its
     * id is not checked here.
     */
    public FahConditionBranch addConditionBranch(FahConditionBranch newBranch) {
        if (branches.get(newBranch.getItemKey()) != null) {
            return null;
        }
        branches.put(newBranch.getItemKey(), newBranch);
        // The back-link is set only after the branch is inserted, so a rejected duplicate never
        // points at this node.
        newBranch.set_parentNode(this);
        return newBranch;
    }

    /**
     * 对子孙 Branch 执行回调函数
     */
    public void forEachBranch(Consumer<FahConditionBranch> branchConsumer) {
        // Walks the keyed branches first and the default branch last, in the order getAllBranches
        // builds, and hands the consumer to each branch's own forEachBranch.
        List<FahConditionBranch> allBranches = getAllBranches();
        if (allBranches == null || allBranches.isEmpty()) {
            return;
        }
        allBranches.forEach(v -> v.forEachBranch(branchConsumer));
    }

    /**
     * Same walk as forEachBranch, but each branch is asked through its forEachBranchV2.
     */
    public void forEachBranchV2(Consumer<FahConditionBranch> branchConsumer) {
        List<FahConditionBranch> allBranches = getAllBranches();
        if (allBranches == null || allBranches.isEmpty()) {
            return;
        }
        allBranches.forEach(v -> v.forEachBranchV2(branchConsumer));
    }

    @Override
    public String toString() {
        return "FahConditionNode{" +
                "nodeNumber=" + nodeNumber +
                ", oprField='" + oprField + '\'' +
                ", branches=" + branches +
                '}';
    }

    /**
     * Nodes are keyed by their number; the fastjson and Jackson annotations keep this derived key
     * out of serialized output.
     */
    @Override
    @JSONField(serialize = false)
    @JsonIgnore
    public String getItemKey() {
        return nodeNumber;
    }


    /**
     * 计算本Node 的分支命中结果
     */
    public ConditionExecutionResult getConditionResult(Object[] srcDataRow, Map<String, FahConditionField> lookupFields, ConditionExecutionResult outputResult) {
        Object value;
        // If the comparison field is missing from lookupFields, this node stops with an error
        // added to the result, and no branch is recorded for it.
        FahConditionField srcField = lookupFields.get(oprField);
        if (srcField == null) {
            return outputResult.addError(String.format("Condition Field %s not found!", oprField));
        }
        IGetValueHandle handle = srcField.getHandle();
        // With a handle, the value is computed from the field's stored value and alias info and is
        // not read from the row. Without one it is taken from srcDataRow at the field's read
        // position; for example, readPos 2 reads srcDataRow[2].
        if (handle != null) {
            value = handle.getValue(srcField.getValue(), srcField.getFieldAliasInfos());
        } else {
            value = srcDataRow[srcField.getReadPos()];
        }
        return _getConditionResult(value, srcDataRow, lookupFields, outputResult);
    }

    protected ConditionExecutionResult _getConditionResult(Object srcFieldValue, Object[] srcDataRow, Map<String, FahConditionField> lookupFields, ConditionExecutionResult outputResult) {
        // A node with no keyed branches returns at once, so even its default branch is not tried.
        if (branches == null || branches.isEmpty()) {
            return outputResult;
        }
        // 遍历各分支条件，找到命中的分支
        FahConditionBranch foundBranch = null;
        // Branches are tested in LinkedHashMap insertion order, so when several match, the one
        // added first wins; for example, branches 1001 then 1002 both matching selects 1001.
        for (FahConditionBranch branch : branches.values()) {
            if (branch.isMatchCondition(srcFieldValue, srcDataRow)) {
                foundBranch = branch;
                outputResult.addConditionBranch(this, branch);
                break;
            }
        }
        // When no keyed branch matched, the default branch is taken and recorded as this node's
        // choice.
        if (foundBranch == null) {
            foundBranch = defaultBranch;
            outputResult.addConditionBranch(this, defaultBranch);
        }
        // 如果最终命中了一个分支，执行这个分支的下一个下路，即另一个Node 或最终结果
        if (foundBranch != null) {
            // Recursion continues with the same row and the same result object, so its depth
            // equals the length of the node chain; build rejects cycles, which keeps it finite for
            // built trees.
            if (foundBranch.getNextNode() != null) {
                return foundBranch.getNextNode().getConditionResult(srcDataRow, lookupFields, outputResult);
            } else {
                // A branch without a next node ends the walk, and that branch itself becomes the
                // final result.
                outputResult.setFinalResult(foundBranch);
            }
        }
        return outputResult;
    }

    public String getOprField() {
        return oprField;
    }

    public void setOprField(String oprField) {
        this.oprField = oprField;
    }

    public Map<Long, FahConditionBranch> getBranches() {
        return branches;
    }

    public void setBranches(Map<Long, FahConditionBranch> branches) {
        this.branches = branches;
    }

    public String getNodeNumber() {
        return nodeNumber;
    }

    public void setNodeNumber(String nodeNumber) {
        this.nodeNumber = nodeNumber;
    }

    public FahConditionBranch getDefaultBranch() {
        return defaultBranch;
    }

    public void setDefaultBranch(FahConditionBranch defaultBranch) {
        // Links the branch back to this node, just as addConditionBranch does for keyed branches.
        this.defaultBranch = defaultBranch;
        defaultBranch.set_parentNode(this);
    }

    /**
     * Returns a fresh list, so callers may change it without touching the node; the default
     * branch, when present, is always last.
     */
    public List<FahConditionBranch> getAllBranches() {
        List<FahConditionBranch> branchList = new LinkedList<>();
        if (branches != null) {
            branchList.addAll(branches.values());
        }
        if (defaultBranch != null) {
            branchList.add(defaultBranch);
        }
        return branchList;
    }
}
