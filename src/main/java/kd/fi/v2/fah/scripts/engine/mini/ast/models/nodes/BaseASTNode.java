/*
 * Base of the mini script syntax tree nodes: each node has a type, evaluates itself in a script
 * context and lists its children in written order (none by default).
 */
package kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes;

import java.util.Collections;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptException;

import kd.fi.v2.fah.scripts.engine.mini.ast.enums.FahScriptASTNodeTypeEnum;

/**
 * 迷你脚本抽象语法树节点
 */
public abstract class BaseASTNode {

    public abstract FahScriptASTNodeTypeEnum getNodeType();

    /**
     * 在上下文中求值
     */
    public abstract Object eval(ScriptContext context) throws ScriptException;

    /**
     * 子节点, 按书写顺序
     */
    public List<BaseASTNode> getChildren() {
        return Collections.emptyList();
    }
}
