/*
 * A simple script context in which the fields of the bound row come before the engine and global
 * Bindings: reads of a row field give the row value, and engine-scope writes go into the row.
 */
package kd.fi.v2.fah.scripts.engine.common.models.context;

import javax.script.ScriptContext;
import javax.script.SimpleScriptContext;

import kd.fi.v2.fah.scripts.engine.common.IFahRowDataBindingWrapper;
import kd.fi.v2.fah.scripts.engine.common.IFahScriptExecuteContext;

/**
 * 脚本执行上下文: 绑定行中的字段优先于引擎作用域及全局作用域的Bindings
 *
 * @param <T> 行缓冲类型
 */
public class FahBaseScriptExecuteContext<T> extends SimpleScriptContext implements IFahScriptExecuteContext<T> {

    protected IFahRowDataBindingWrapper<T> rowDataBindingWrapper;

    @Override
    public IFahRowDataBindingWrapper<T> getRowDataBindingWrapper() {
        return rowDataBindingWrapper;
    }

    @Override
    public void setRowDataBindingWrapper(IFahRowDataBindingWrapper<T> rowDataBindingWrapper) {
        this.rowDataBindingWrapper = rowDataBindingWrapper;
    }

    @Override
    public Object getAttribute(String name) {
        if (rowDataBindingWrapper != null && rowDataBindingWrapper.containsField(name)) {
            return rowDataBindingWrapper.getValue(name);
        }
        return super.getAttribute(name);
    }

    @Override
    public int getAttributesScope(String name) {
        if (rowDataBindingWrapper != null && rowDataBindingWrapper.containsField(name)) {
            return ScriptContext.ENGINE_SCOPE;
        }
        return super.getAttributesScope(name);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        if (scope == ScriptContext.ENGINE_SCOPE && rowDataBindingWrapper != null
                && rowDataBindingWrapper.containsField(name)) {
            return rowDataBindingWrapper.getValue(name);
        }
        return super.getAttribute(name, scope);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        if (scope == ScriptContext.ENGINE_SCOPE && rowDataBindingWrapper != null
                && rowDataBindingWrapper.setValue(name, value)) {
            return;
        }
        super.setAttribute(name, value, scope);
    }
}
