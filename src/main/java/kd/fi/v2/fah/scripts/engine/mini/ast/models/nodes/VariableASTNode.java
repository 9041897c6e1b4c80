/*
 * A variable node of the mini script syntax tree: it evaluates to the value of its name in the
 * script context, or null when the context has none.
 */
package kd.fi.v2.fah.scripts.engine.mini.ast.models.nodes;

import javax.script.ScriptContext;

import kd.fi.v2.fah.scripts.engine.mini.ast.enums.FahScriptASTNodeTypeEnum;

/**
 * 变量节点: 按名称从脚本上下文读取值, 上下文中没有该名称时为null
 */
public class VariableASTNode extends BaseASTNode {

    protected final String name;

    public VariableASTNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public FahScriptASTNodeTypeEnum getNodeType() {
        return FahScriptASTNodeTypeEnum.Variable;
    }

    @Override
    public Object eval(ScriptContext context) {
        return context == null ? null : context.getAttribute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
