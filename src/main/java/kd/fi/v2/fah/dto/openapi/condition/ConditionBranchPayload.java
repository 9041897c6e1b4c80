/*
 * Describes one branch of a decision tree that an OpenAPI request sends as a flat list. Branches
 * are tied together by node and nextNode codes rather than by nesting, so the tree is rebuilt by
 * matching those codes. The annotations state which of field, operator, value and valueSetting are
 * required, depending on entryType, the operator and whether the branch is a leaf. The helper
 * methods at the end classify a branch without the caller checking for null.
 */
package kd.fi.v2.fah.dto.openapi.condition;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.fi.v2.fah.dto.openapi.condition.enums.EntryType;
import kd.fi.v2.fah.dto.openapi.condition.enums.OperatorType;

@ApiModel
public class ConditionBranchPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a request that leaves seq out gives null here rather than 0.
     */
    @ApiParam(value = "行号（用于错误定位，1 起）", required = true, example = "1")
    private Integer seq;

    @ApiParam(value = "节点编码（同节点的多条分支共同决策）", required = true, example = "n1")
    private String node;

    @ApiParam(value = "下一节点编码（命中后跳转目标；DISPATCH 用途下可指向 eventGenRuleGroups[].groupKey）", example = "n1_t")
    private String nextNode;

    @ApiParam(value = "条件字段编码（NORMAL 分支必填，DEFAULT 分支可省）", example = "company")
    private String field;

    @ApiParam(value = "操作符（NORMAL 分支必填）", example = "EQUAL")
    private OperatorType operator;

    @ApiParam("比较值（NORMAL 分支非 IS_NULL/IS_NOT_NULL 时必填）")
    private ConditionValuePayload value;

    @ApiParam(value = "分支类型，NORMAL | DEFAULT", required = true, example = "NORMAL")
    private EntryType entryType;

    @ApiParam("取值设置（非 DISPATCH 用途的叶子分支必填，支持 existingId 引用或 fieldValueSets 内嵌）")
    private ValueSettingRefPayload valueSetting;

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setNextNode(String nextNode) {
        this.nextNode = nextNode;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public OperatorType getOperator() {
        return operator;
    }

    public void setOperator(OperatorType operator) {
        this.operator = operator;
    }

    public ConditionValuePayload getValue() {
        return value;
    }

    public void setValue(ConditionValuePayload value) {
        this.value = value;
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(EntryType entryType) {
        this.entryType = entryType;
    }

    public ValueSettingRefPayload getValueSetting() {
        return valueSetting;
    }

    public void setValueSetting(ValueSettingRefPayload valueSetting) {
        this.valueSetting = valueSetting;
    }

    /**
     * Enum constants are singletons, so == matches them. A null entryType gives false here and in
     * isNormalEntry, so such a branch counts as neither kind.
     */
    public boolean isDefaultEntry() {
        return entryType == EntryType.DEFAULT;
    }

    public boolean isNormalEntry() {
        return entryType == EntryType.NORMAL;
    }

    /**
     * 是否为叶子分支（nextNode 为空）
     */
    public boolean isLeaf() {
        // The null check runs before isEmpty, so a missing nextNode causes no exception. A value
        // made only of spaces is not empty, so it marks the branch as non-leaf.
        return nextNode == null || nextNode.isEmpty();
    }
}
