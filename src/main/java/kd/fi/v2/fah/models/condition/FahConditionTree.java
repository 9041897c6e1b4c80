/*
 * Holds a built condition tree and evaluates it against positional data rows. registerLookupField
 * gives each field a sequence number and, unless one was given, a read position.
 * getAllConditionFields lists field names by read position, so a caller can query columns in the
 * same order the nodes later read them. getConditionResult tries the root nodes in turn, sharing
 * one result, until a final result is found. FahConditionTreeBuilder.build normally fills the
 * lookup fields and root nodes.
 */
package kd.fi.v2.fah.models.condition;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.utils.ArrayUtils;

/**
 * 条件树
 * <br>包含迕接这些 Node 和 字段 关系的树
 */
public class FahConditionTree implements Serializable {
    /**
     * 条件树的定义Id
     */
    protected Long id;
    /**
     * 根 Node，一般只有一个
     */
    protected Map<String, FahConditionNode> rootNodes;
    /**
     * 这颗树中全部条件运算符的参与字段
     */
    protected Map<String, FahConditionField> lookupFields = new LinkedHashMap<>(4);
    /**
     * 字段的处理器索引
     * key    : 字段名称
     * value  ：字段处理器索引
     *
     **/
    private Map<String, Integer> handleIndexMap;

    public FahConditionTree() {
        // Root nodes keep insertion order, so evaluation tries the roots in the order they were
        // put into this map.
        rootNodes = new LinkedHashMap<>(4);
        handleIndexMap = new HashMap<>(4);
    }

    /**
     * 构建&注册一个条件字段
     */
    public FahConditionField registerLookupField(String fieldNum, DataValueTypeEnum fieldDataType) {
        return registerLookupField(new FahConditionField(lookupFields.size(), fieldNum, fieldDataType));
    }

    /**
     * 注册一个条件字段
     */
    public FahConditionField registerLookupField(@NotNull FahConditionField conditionField) {
        // Field numbers are unique: a duplicate registration returns null and keeps the existing
        // field. A new field's seq is the count of fields already registered, so the third field
        // gets seq 2. A negative readPos falls back to that seq, so with default read positions
        // the i-th registered field reads column i.
        if (lookupFields.containsKey(conditionField.getFieldNum())) {
            return null;
        } else {
            conditionField.setSeq(lookupFields.size());
            if (conditionField.getReadPos() < 0) {
                conditionField.setReadPos(conditionField.getSeq());
            }
            lookupFields.put(conditionField.getFieldNum(), conditionField);
            return conditionField;
        }
    }

    @Override
    public String toString() {
        return "FahConditionTree{" +
                "id=" + id +
                ", rootNodes=" + rootNodes +
                ", lookupFields=" + lookupFields +
                '}';
    }

    /**
     * 对全树的Branch执行回调函数
     */
    public void forEachBranch(Consumer<FahConditionBranch> branchConsumer) {
        if (rootNodes == null || rootNodes.isEmpty()) {
            return;
        }
        rootNodes.values().forEach(node -> node.forEachBranch(branchConsumer));
    }


    public void forEachBranchV2(Consumer<FahConditionBranch> branchConsumer) {
        if (rootNodes == null || rootNodes.isEmpty()) {
            return;
        }
        rootNodes.values().forEach(node -> node.forEachBranchV2(branchConsumer));
    }

    /**
     * Note：本方法按照参与运算符获取值的读取下标进行排序的，即返回结果的下标与getValue()从数据行中读取的下标一致
     *
     * @return 全部条件参与运算符的字段名称
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected String[] getAllConditionFields() {
        if (lookupFields == null || lookupFields.isEmpty()) {
            return ArrayUtils.Empty_String_Array;
        }
        // Each name goes to its field's readPos, not to map order, so every readPos must be a
        // distinct index below the field count. For example, a with readPos 1 and b with readPos 0
        // give ["b","a"].
        String[] names = new String[lookupFields.size()];
        lookupFields.values().forEach(field ->
                names[field.getReadPos()] = field.getFieldNum()
        );

        return names;
    }

    /**
     * Built from the positional array, so the LinkedHashSet yields field names in read-position
     * order, which is the row layout getConditionResult expects.
     */
    public Set<String> getALlQueryFields() {
        Set<String> queryFields = new LinkedHashSet<>(10);
        final String[] nameBuf = getAllConditionFields();
        if (nameBuf.length > 0) {
            queryFields.addAll(Arrays.asList(nameBuf));
        }
        return queryFields;
    }

    /**
     * 获取本条件树的执行结果
     * <p>
     * Note：源数据的下标要与 getAllConditionFields() 的返回结果对应
     */
    public ConditionExecutionResult getConditionResult(@NotNull Object[] srcDataRow) {
        ConditionExecutionResult result = new ConditionExecutionResult();
        if (rootNodes == null) {   // 理论上不会发生
            return result.setExecutionFailed();
        }
        // Rows shorter than the number of lookup fields are rejected before any node runs; for
        // example, three fields and a two-column row return an error with no evaluation.
        if (srcDataRow.length < lookupFields.size()) {
            return result.addError(String.format("Expect Data Row has %d Columns, acutal is %d", lookupFields.size(), srcDataRow.length));
        }
        // result is reassigned because each root returns the object it was handed. Roots after one
        // that reaches a final result are not evaluated. A root that ends without one only adds
        // its visited branches or errors before the next root is tried.
        for (FahConditionNode node : rootNodes.values()) {
            result = node.getConditionResult(srcDataRow, this.lookupFields, result);
            // 只要命中了一个后续分支，即跳出
            if (result.isHasFinalResult()) {
                break;
            }
        }
        return result;
    }

    public Map<String, FahConditionNode> getRootNodes() {
        return rootNodes;
    }

    public void setRootNodes(Map<String, FahConditionNode> rootNodes) {
        this.rootNodes = rootNodes;
    }

    public Map<String, FahConditionField> getLookupFields() {
        return lookupFields;
    }

    public void setLookupFields(Map<String, FahConditionField> lookupFields) {
        this.lookupFields = lookupFields;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, Integer> getHandleIndexMap() {
        return handleIndexMap;
    }

    public void setHandleIndexMap(Map<String, Integer> dvfHandlerAddressMap) {
        this.handleIndexMap = dvfHandlerAddressMap;
    }

    /**
     * 获取字段处理器的索引
     *
     * @param field 字段
     * @return 处理器索引
     */
    public Integer getHandleIndex(String field) {
        // Returns null for a field with no registered handler index.
        return handleIndexMap.get(field);
    }
}
