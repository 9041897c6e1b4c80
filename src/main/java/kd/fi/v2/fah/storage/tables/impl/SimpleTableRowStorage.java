/*
 * A table storage that keeps its rows as a list of Object[] arrays, with a batch id and column ids;
 * it can hand out a reference that writes a converted value back into one cell.
 */
package kd.fi.v2.fah.storage.tables.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.fi.v2.fah.converters.writeback.IConvertorWriteBackRef;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 以List<Object[]>保存行数据的表存储
 *
 * @param <BATCH_ID> 批次号类型
 * @param <COLUMN>   列标识类型
 */
public class SimpleTableRowStorage<BATCH_ID, COLUMN> implements IDataTableStorage {

    protected final BATCH_ID batchId;
    protected final COLUMN[] columns;
    protected final int columnCnt;
    protected final List<Object[]> rows;

    public SimpleTableRowStorage(BATCH_ID batchId, COLUMN[] columns, int columnCnt, int initialSize) {
        this.batchId = batchId;
        this.columns = columns;
        this.columnCnt = columnCnt;
        this.rows = new ArrayList<>(Math.max(initialSize, 10));
    }

    public BATCH_ID getBatchId() {
        return batchId;
    }

    public COLUMN[] getColumns() {
        return columns;
    }

    @Override
    public int getColumnCnt() {
        return columnCnt;
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Object[] _getRowDataValue(int rowIdx) {
        return rows.get(rowIdx);
    }

    @Override
    public void addRow(Object[] row) {
        rows.add(row);
    }

    @Override
    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public Iterator<Object[]> iterator() {
        return rows.iterator();
    }

    /**
     * 指向某行某列单元格的回写引用, 转换结果写回该单元格
     */
    public IConvertorWriteBackRef<SimpleTableRowStorage<BATCH_ID, COLUMN>> createWriteBackRef(int rowIdx, int colIdx) {
        final Object[] row = rows.get(rowIdx);
        return convertedValue -> row[colIdx] = convertedValue;
    }
}
