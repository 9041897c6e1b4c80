/*
 * Entry point for compiling scripts by engine type; the only type is the mini script engine.
 * A missing or unsupported type, like a syntax error, raises a ScriptException.
 */
package kd.fi.v2.fah.scripts.helper;

import javax.script.ScriptException;

import kd.fi.v2.fah.scripts.engine.mini.ast.models.FahMiniScriptCompiledASTTree;

/**
 * 脚本编译入口: 按脚本引擎类型编译表达式
 */
public class FahScriptHelper {

    /**
     * 脚本引擎类型
     */
    public enum ScriptEngineType {
        /**
         * 迷你脚本, 编译结果为 {@link FahMiniScriptCompiledASTTree}
         */
        Fah_Script,
    }

    /**
     * 编译脚本, 返回该引擎的编译结果; 语法错误抛出ScriptException
     */
    @SuppressWarnings("unchecked")
    public static <T> T compileScript(ScriptEngineType engineType, String script) throws ScriptException {
        if (engineType == null) {
            throw new ScriptException("Script engine type is null!");
        }
        switch (engineType) {
            case Fah_Script:
                return (T) FahMiniScriptCompiledASTTree.compile(script);
            default:
                throw new ScriptException("Not supported script engine: " + engineType);
        }
    }
}
