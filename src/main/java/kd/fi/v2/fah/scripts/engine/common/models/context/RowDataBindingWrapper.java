/*
 * Binds a script to an Object[] row through a map from field name to position given at
 * construction; names are matched as given or in lower case. Reads outside the row give null,
 * and writes outside it are refused or ignored.
 */
package kd.fi.v2.fah.scripts.engine.common.models.context;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import kd.fi.v2.fah.scripts.engine.common.IFahRowDataBindingWrapper;

/**
 * Object[]行的数据绑定: 字段名(不区分大小写)到行内位置的映射由构造时给出
 */
public class RowDataBindingWrapper implements IFahRowDataBindingWrapper<Object[]> {

    protected final Map<String, Integer> fieldNameIndexMap;
    protected Object[] dataRowBuf;

    /**
     * @param fieldNameIndexMap Key=小写字段名, Value=行内位置
     */
    public RowDataBindingWrapper(Map<String, Integer> fieldNameIndexMap) {
        this.fieldNameIndexMap = fieldNameIndexMap == null ? Collections.emptyMap() : fieldNameIndexMap;
    }

    protected Integer indexOf(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        Integer idx = fieldNameIndexMap.get(fieldName);
        return idx != null ? idx : fieldNameIndexMap.get(fieldName.toLowerCase(Locale.ROOT));
    }

    @Override
    public void setDataRowBuf(Object[] dataRowBuf) {
        this.dataRowBuf = dataRowBuf;
    }

    @Override
    public Object[] getDataRowBuf() {
        return dataRowBuf;
    }

    @Override
    public boolean containsField(String fieldName) {
        return indexOf(fieldName) != null;
    }

    @Override
    public Object getValue(String fieldName) {
        Integer idx = indexOf(fieldName);
        return idx == null || dataRowBuf == null || idx < 0 || idx >= dataRowBuf.length ? null : dataRowBuf[idx];
    }

    @Override
    public boolean setValue(String fieldName, Object value) {
        Integer idx = indexOf(fieldName);
        if (idx == null || dataRowBuf == null || idx < 0 || idx >= dataRowBuf.length) {
            return false;
        }
        dataRowBuf[idx] = value;
        return true;
    }

    /**
     * 按位置写入当前行; 位置越界时忽略
     */
    @Override
    public void accept(Integer fieldIndex, Object value) {
        if (fieldIndex != null && dataRowBuf != null && fieldIndex >= 0 && fieldIndex < dataRowBuf.length) {
            dataRowBuf[fieldIndex] = value;
        }
    }
}
