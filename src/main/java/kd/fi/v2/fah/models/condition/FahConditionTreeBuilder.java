/*
 * Collects nodes, branches and lookup fields from flat configuration entries and turns them into a
 * linked FahConditionTree. The first addNodeBranch call that names a node creates it. Keyed
 * branches must be added before the node's default branch, because addNodeBranch refuses nodes
 * that already have one, and addDefaultNodeBranch only works on nodes that already exist. build
 * resolves next-node numbers to node objects and treats every node that no branch points to as a
 * root. It throws a KDBizException listing every cycle, both those below a root and closed loops
 * no root reaches.
 */
package kd.fi.v2.fah.models.condition;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.constant.enums.ConditionOperatorCodeEnum;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * 条件树构建器
 */
public class FahConditionTreeBuilder {

    /**
     * 根节点
     */
    protected Map<String, FahConditionNode> rootNodes = new LinkedHashMap<>(4);

    /**
     * 注册的所有 Node(包括 Root)
     */
    protected Map<String, FahConditionNode> registeredNodes = new LinkedHashMap<>(4);

    /**
     * 条件字段
     */
    protected Map<String, FahConditionField> lookupFields = new LinkedHashMap<>(4);

    /**
     * Returns the live map, so fields added through it and through the add methods are the same
     * objects later copied into the tree.
     */
    public Map<String, FahConditionField> getLookupFields() {
        return lookupFields;
    }

    /**
     * 注册一个条件字段
     */
    public FahConditionField registerLookupField(String fieldNum, DataValueTypeEnum fieldDataType) {
        return registerLookupField(new FahConditionField(lookupFields.size(), fieldNum, fieldDataType));
    }

    /**
     * 注册一个条件字段
     */
    public FahConditionField registerLookupField(@NotNull FahConditionField conditionField) {
        // Same rules as FahConditionTree.registerLookupField: a duplicate returns null, seq is the
        // current field count, and a negative readPos falls back to seq.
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

    /**
     * 增加节点分支，该分支通向最终结果，本方法可重复调用以注册多个分支
     *
     * @param nodeNumber             这个分支所属的源条件 Node
     * @param oprField               这个源条件 Node 的比较属性
     * @param oprType                这个新分支的运算符
     * @param oprValueFromDataRow    这个新分支的运算符目标是否来源于数据行
     * @param oprValue               这个新分支运算符的目标值
     * @param oprValueType           这个新分支运算符目标的类型
     * @param finalResultDvfCfgId    这个新分支的最终结果 DVF 配置
     */
    public boolean addNodeBranch(Long branchId, String nodeNumber, String oprField, ConditionOperatorCodeEnum oprType, boolean oprValueFromDataRow, Object oprValue, DataValueTypeEnum oprValueType, Long finalResultDvfCfgId) {
        // oprField only counts when this call creates the node; later calls for the same node
        // number keep the node's first comparison field.
        FahConditionNode node = registeredNodes.computeIfAbsent(nodeNumber, k -> new FahConditionNode(nodeNumber, oprField));
        // Once a default branch is set, the node takes no more keyed branches and false is
        // returned, which keeps the default as the last branch added.
        if (null != node.getDefaultBranch()) return false;
        // The comparison field is added on first use with this branch's value type, so one field
        // number maps to one field object however many branches use it.
        if (!lookupFields.containsKey(oprField)) {
            FahConditionField oprConditionField = new FahConditionField(lookupFields.size(), oprField, oprValueType);
            lookupFields.put(oprField, oprConditionField);
        }
        // For a row-sourced target, oprValue is read as a field number, not a constant. That field
        // is added if new, and the branch stores its seq as the column to compare against.
        if (oprValueFromDataRow) {
            FahConditionField field = lookupFields.get((String) oprValue);
            if (field == null) {
                field = new FahConditionField(lookupFields.size(), (String) oprValue, oprValueType);
                lookupFields.put(field.getFieldNum(), field);
            }
            node.addResultBranch2(branchId, oprType, field.getSeq(), finalResultDvfCfgId);
        } else {
            // A constant target is passed on unchanged together with the result id, which makes a
            // leaf branch.
            node.addResultBranch(branchId, oprType, oprValue, finalResultDvfCfgId);
        }
        return true;
    }


    /**
     * 增加节点分支，该分支通向一个 Condition Node，本方法可重复调用以注册多个分支
     *
     * @param nodeNumber             这个分支所属的源条件 Node
     * @param oprField               这个源条件 Node 的比较属性
     * @param oprType                这个新分支的运算符
     * @param oprValueFromDataRow    这个新分支的运算符目标是否来源于数据行
     * @param oprValue               这个新分支运算符的目标值
     * @param oprValueType           这个新分支运算符目标的类型
     * @param nextNodeNumber         这个新分支的下一个 Note
     */
    public boolean addNodeBranch(Long branchId, String nodeNumber, String oprField, ConditionOperatorCodeEnum oprType, boolean oprValueFromDataRow, Object oprValue, DataValueTypeEnum oprValueType, String nextNodeNumber) {
        // Same flow as the result-branch overload; only the destination differs, a next node
        // number instead of a result id.
        FahConditionNode node = registeredNodes.computeIfAbsent(nodeNumber, k -> new FahConditionNode(nodeNumber, oprField));
        if (null != node.getDefaultBranch()) return false;

        if (!lookupFields.containsKey(oprField)) {
            FahConditionField oprConditionField = new FahConditionField(lookupFields.size(), oprField, oprValueType);
            lookupFields.put(oprField, oprConditionField);
        }
        if (oprValueFromDataRow) {
            FahConditionField field = lookupFields.get((String) oprValue);
            if (field == null) {
                field = new FahConditionField(lookupFields.size(), (String) oprValue, oprValueType);
                lookupFields.put(field.getFieldNum(), field);
            }
            // The next node does not have to exist yet: only its number is stored, and build
            // resolves it.
            node.addNodeBranch2(branchId, oprType, field.getSeq(), nextNodeNumber);
        } else {
            node.addNodeBranch(branchId, oprType, oprValue, nextNodeNumber);
        }
        return true;
    }

    /**
     * 为指定 Node 注册一个缺省分支。一个 Node 本方法只能调用一次
     *
     * @param nodeNumber          这个分支所属的源条件 Node
     * @param finalResultDvfCfgId 这个新分支的最终结果 DVF 配置
     */
    public boolean addDefaultNodeBranch(Long branchId, String nodeNumber, Long finalResultDvfCfgId) {
        // Unlike addNodeBranch, this never creates the node, so false is returned until a keyed
        // branch has registered it; a second call replaces the earlier default branch.
        FahConditionNode node = registeredNodes.get(nodeNumber);
        if (node == null) {
            return false;
        }
        // The Skip operator and null value are never matched against the row, because node
        // evaluation falls back to the default branch only after every keyed branch fails.
        node.setDefaultBranch(new FahConditionBranch(ConditionOperatorCodeEnum.Skip, null, finalResultDvfCfgId, null, branchId));
        return true;
    }

    /**
     * 为指定 Node 注册一个缺省分支。一个 Node 本方法只能调用一次
     *
     * @param nodeNumber     这个分支所属的源条件 Node
     * @param nextNodeNumber 这个新分支的下一个 Note
     */
    public boolean addDefaultNodeBranch(Long branchId, String nodeNumber, String nextNodeNumber) {
        FahConditionNode node = registeredNodes.get(nodeNumber);
        if (node == null) {
            return false;
        }
        node.setDefaultBranch(new FahConditionBranch(ConditionOperatorCodeEnum.Skip, null, null, nextNodeNumber, branchId));
        return true;
    }

    /**
     * 构建条件树
     */
    public FahConditionTree build(Long treeId) {
        FahConditionTree tree = new FahConditionTree();
        tree.setId(treeId);
        // The tree receives the builder's own field and node objects, so later changes made
        // through the builder also show up in trees it has already built.
        tree.getLookupFields().putAll(lookupFields);

        // 创建各 Condition Node 之间的链接
        Map<FahConditionNode, Boolean> childNodes = new IdentityHashMap<>(8);
        // Each branch with a next node number gets that node object, and each node reached this
        // way is marked as having a parent. FALSE means not yet reached from a root, for the
        // reachability pass below.
        for (FahConditionNode node : registeredNodes.values()) {
            for (FahConditionBranch branch : node.getAllBranches()) {
                if (StringUtils.isNotEmpty(branch.getNextNodeNo())) {
                    FahConditionNode nextNode = registeredNodes.get(branch.getNextNodeNo());
                    branch.setNextNode(nextNode);
                    childNodes.put(nextNode, Boolean.FALSE);
                }
            }
        }

        // 校验各Node，寻找所谓的父节点，既不在别一个Node 的下一节点列表中
        StringBuilder cycleTips = new StringBuilder();
        rootNodes.clear();
        // A node with no parent becomes a root, and each root gets a fresh detector, so a cycle
        // below it is reported as one path. For example, root A with A->B, B->C and C->B adds
        // "B->C->B".
        for (FahConditionNode node : registeredNodes.values()) {
            if (!childNodes.containsKey(node)) {
                List<FahConditionNode> cycle = new FahCyclePathDetector().findCycle(node);
                cycleTips.append(buildCycleTips(cycle));
                rootNodes.put(node.getNodeNumber(), node);
            }
        }
        // Nodes that all have parents but are never reached from a root form closed loops, such as
        // D->E and E->D with nothing else pointing at them; the root searches cannot find them, so
        // they are checked here.
        List<FahConditionNode> unRefByRootNodes = findNodesUnRefByRootNodes(rootNodes, childNodes);
        Map<FahConditionNode, Boolean> nodeInCycleMap = new IdentityHashMap<>(8);

        for (FahConditionNode unRefByRootNode : unRefByRootNodes) {
            // 去除已检查过的节点
            if (nodeInCycleMap.containsKey(unRefByRootNode)) {
                // Nodes already reported in a cycle are skipped, so a loop is not listed once per
                // member: in the D/E example, D gives "D->E->D" and E is skipped.
                continue;
            }
            List<FahConditionNode> cycle = new FahCyclePathDetector().findCycle(unRefByRootNode);
            cycleTips.append(buildCycleTips(cycle));
            if (CollectionUtils.isNotEmpty(cycle)) {
                for (FahConditionNode nodeInCycle : cycle) {
                    nodeInCycleMap.put(nodeInCycle, Boolean.FALSE);
                }
            }
        }

        // All cycles are collected before failing, so one exception lists every loop found and no
        // tree is returned.
        if (cycleTips.length() > 0) {
            throw new KDBizException(cycleTips.toString());
        }

        Map<String, FahConditionNode> rootBuf = tree.getRootNodes();
        // Roots are copied in discovery order, which follows the order in which nodes were first
        // registered.
        for (FahConditionNode node : rootNodes.values()) {
            rootBuf.put(node.getNodeNumber(), node);
        }
        return tree;
    }

    /**
     * 返回未与最终根节点有直接或间接的连接的孤立子图中的节点
     * @param childNodes 存在父节点的节点
     */
    protected static List<FahConditionNode> findNodesUnRefByRootNodes(Map<String, FahConditionNode> rootNodes,
            Map<FahConditionNode, Boolean> childNodes) {
        // Marks every node reachable from a root TRUE, the roots included, which are added to
        // childNodes here. Entries left FALSE are exactly the nodes that have a parent but no path
        // from any root.
        for(FahConditionNode rootNode:rootNodes.values()) {
            markChildNodes(rootNode, childNodes);
        }
        List<FahConditionNode> unRefByRootNodes = new ArrayList<>();
        for(Map.Entry<FahConditionNode, Boolean> entry:childNodes.entrySet()) {
            if(!entry.getValue()) {
                unRefByRootNodes.add(entry.getKey());
            }
        }
        return unRefByRootNodes;
    }

    /**
     * 记录所有与根节点相连的节点
     */
    protected static void markChildNodes(FahConditionNode node, Map<FahConditionNode, Boolean> childNodes) {
        // A node already marked TRUE is not walked again, which avoids repeated work on shared
        // subtrees and stops the recursion at cycles.
        if(childNodes.getOrDefault(node, Boolean.FALSE)) {
            return;
        }
        childNodes.put(node, Boolean.TRUE);
        for (FahConditionBranch branch: node.getAllBranches()) {
            if(null != branch.getNextNode()) {
                markChildNodes(branch.getNextNode(), childNodes);
            }
        }
    }

    protected static String buildCycleTips(List<FahConditionNode> cycle) {
        // Returning an empty string for no cycle lets build append the result of every search
        // without checking it.
        if (CollectionUtils.isEmpty(cycle)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (FahConditionNode node : cycle) {
            stringBuilder.append(node.getNodeNumber()).append("->");
        }
        // Removes the trailing "->" left by the loop; for example, [B,C,B] gives "B->C->B->" and
        // then "B->C->B".
        stringBuilder.delete(stringBuilder.length()-2,stringBuilder.length());
        return String.format(ResManager.loadKDString("存在循环引用的节点：[%1$s]。", "FahConditionTreeBuilder_1", "fi-ai-business", new Object[0]),
                stringBuilder);
    }

    public FahConditionBranch findBranch(String nodeNumber, Long branchId) {
        FahConditionNode node = registeredNodes.get(nodeNumber);
        if (node == null) {
            return null;
        }
        // The default branch is not in the keyed map, so its id is checked first; any other id is
        // looked up in the map, and an unknown id yields null.
        if (null != node.getDefaultBranch() && node.getDefaultBranch().getItemKey().equals(branchId)) {
            return node.getDefaultBranch();
        }
        return node.getBranches().get(branchId);
    }

}
