/*
 * Query result backed by a platform DataSet. Rows are read straight from the data set, or as value
 * arrays where optional per-column convertors turn each value into the target column's type.
 * Closing it closes the data set.
 */
package kd.fi.v2.fah.ds.query.impl.algo;

import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.v2.fah.ds.query.IQueryResultSet;

/**
 * 基于 DataSet 的查询结果集; optional per-column convertors turn the fetched values into the
 * column types of the target (e.g. a DTO's value types).
 */
public class AlgoSetQueryResultSet implements IQueryResultSet<DataSet, Row> {

    protected final DataSet dataSet;

    protected final Function<Object, Object>[] fieldValueConvertors;

    protected final IRowMeta rowMeta;

    public AlgoSetQueryResultSet(DataSet dataSet) {
        this(dataSet, null);
    }

    public AlgoSetQueryResultSet(DataSet dataSet, Function<Object, Object>[] fieldValueConvertors) {
        this.dataSet = dataSet;
        this.fieldValueConvertors = fieldValueConvertors;
        final String[] fieldNames = dataSet.fieldNames();
        this.rowMeta = new IRowMeta() {
            @Override
            public int getFieldCount() {
                return fieldNames.length;
            }

            @Override
            public String[] getFieldNames() {
                return fieldNames;
            }
        };
    }

    @Override
    public DataSet getSrcResultSet() {
        return dataSet;
    }

    @Override
    public IRowMeta _getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return dataSet.hasNext();
    }

    @Override
    public Row next() {
        return dataSet.next();
    }

    @Override
    public Object[] nextRowValues() {
        if (!dataSet.hasNext()) {
            return null;
        }
        Row row = dataSet.next();
        int columnCnt = rowMeta.getFieldCount();
        Object[] values = new Object[columnCnt];
        for (int i = 0; i < columnCnt; i++) {
            Object value = row.get(i);
            if (fieldValueConvertors != null && i < fieldValueConvertors.length && fieldValueConvertors[i] != null) {
                value = fieldValueConvertors[i].apply(value);
            }
            values[i] = value;
        }
        return values;
    }

    @Override
    public void close() {
        dataSet.close();
    }
}
