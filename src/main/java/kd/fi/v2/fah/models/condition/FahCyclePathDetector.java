package kd.fi.v2.fah.models.condition;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds one directed cycle reachable from a start node. It runs a depth-first search over the
 * branches' next-node links, marking nodes 0 (unseen), 1 (on the current path) or 2 (done) and
 * tracking the current path. Meeting a node marked 1 again closes the cycle. An instance keeps its
 * marks and result, so each search needs a new detector.
 */
public class FahCyclePathDetector {

    private final Map<FahConditionNode, Integer> color = new IdentityHashMap<>(8);

    private final List<FahConditionNode> currentPath = new ArrayList<>(8);

    private List<FahConditionNode> cyclePath = null;

    public List<FahConditionNode> findCycle(FahConditionNode root) {
        // Returns null both for a null root and when no cycle is reachable from it.
        if (root == null) {
            return null;
        }

        dfs(root);

        return cyclePath;
    }

    protected boolean dfs(FahConditionNode node) {
        // 如果找到了路径，提前退出
        if (cyclePath != null) {
            return true;
        }

        // 检查节点是否已经在路径中
        if (color.getOrDefault(node, 0) == 1) {
            // 找到循环
            int index = currentPath.indexOf(node);
            // The cycle is the path from the first occurrence of the repeated node onward, with
            // that node appended again; path A,B,C reaching B gives [B,C,B].
            cyclePath = new ArrayList<>(currentPath.subList(index, currentPath.size()));
            cyclePath.add(node); // 将起始节点添加到末尾以显示完整的循环路径
            return true;
        }

        // 如果节点已经完成遍历且不在路径中，提前退出
        if (color.getOrDefault(node, 0) == 2) {
            return false;
        }

        // 标记节点为 gray（正在被遍历）
        color.put(node, 1);
        currentPath.add(node);

        // 遍历所有子节点
        for (FahConditionBranch branch : node.getAllBranches()) {
            // Once a cycle is found, true is returned at once without backtracking, so currentPath
            // is left as it stands.
            if (null != branch.getNextNode() && dfs(branch.getNextNode())) {
                return true;
            }
        }

        // 标记节点为 black（已完成遍历）
        color.put(node, 2);
        currentPath.remove(currentPath.size() - 1); // 回溯

        return false;
    }

}
