/*
 * Binds a script to the current data row: reads and writes values by field name, and as a
 * BiConsumer writes a value at a field position of the current row.
 */
package kd.fi.v2.fah.scripts.engine.common;

import java.util.function.BiConsumer;

/**
 * 行数据绑定: 按字段名读写当前行缓冲的值; 作为BiConsumer时按字段位置写入当前行
 *
 * @param <T> 行缓冲类型
 */
public interface IFahRowDataBindingWrapper<T> extends BiConsumer<Integer, Object> {

    /**
     * 切换当前行
     */
    void setDataRowBuf(T dataRowBuf);

    T getDataRowBuf();

    /**
     * 字段是否在行中有位置
     */
    boolean containsField(String fieldName);

    /**
     * 当前行中字段的值; 没有该字段时为null
     */
    Object getValue(String fieldName);

    /**
     * 写入当前行中字段的值; 没有该字段时返回false
     */
    boolean setValue(String fieldName, Object value);
}
