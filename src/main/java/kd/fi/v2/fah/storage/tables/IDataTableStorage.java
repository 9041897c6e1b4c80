/*
 * A two-dimensional table of rows kept as arrays of column values, with cells read and written by
 * row and column index.
 */
package kd.fi.v2.fah.storage.tables;

import java.util.List;

/**
 * 二维表数据存储: 按行保存的列值数组, 列按序号访问
 */
public interface IDataTableStorage extends Iterable<Object[]> {

    int getColumnCnt();

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    Object[] _getRowDataValue(int rowIdx);

    /**
     * 第 rowIdx 行第 columnIdx 列的值
     */
    default Object getCellValue(int rowIdx, int columnIdx) {
        return _getRowDataValue(rowIdx)[columnIdx];
    }

    default void setCellValue(int rowIdx, int columnIdx, Object value) {
        _getRowDataValue(rowIdx)[columnIdx] = value;
    }

    void addRow(Object[] row);

    List<Object[]> getRows();
}
