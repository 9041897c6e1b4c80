/*
 * The node types of the mini script syntax tree: constant, variable, unary and binary operator,
 * condition and function call.
 */
package kd.fi.v2.fah.scripts.engine.mini.ast.enums;

/**
 * 迷你脚本抽象语法树的节点类型
 */
public enum FahScriptASTNodeTypeEnum {
    /**
     * 常量: 数值、文本、布尔、null
     */
    Constant,
    /**
     * 变量(字段名)
     */
    Variable,
    /**
     * 一元运算: 取负、逻辑非
     */
    Unary_Operator,
    /**
     * 二元运算: 算术、比较、逻辑
     */
    Binary_Operator,
    /**
     * 条件运算 a ? b : c
     */
    Condition,
    /**
     * 函数调用
     */
    Function,
    ;
}
