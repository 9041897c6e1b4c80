/*
 * A script context that reads variables first from the bound current row, then from the
 * Bindings of its scopes.
 */
package kd.fi.v2.fah.scripts.engine.common;

import javax.script.ScriptContext;

/**
 * 脚本执行上下文: 变量先从绑定的当前行读取, 再从各作用域的Bindings读取
 *
 * @param <T> 行缓冲类型
 */
public interface IFahScriptExecuteContext<T> extends ScriptContext {

    IFahRowDataBindingWrapper<T> getRowDataBindingWrapper();

    void setRowDataBindingWrapper(IFahRowDataBindingWrapper<T> rowDataBindingWrapper);
}
