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

    void addRow(Object[] row);

    List<Object[]> getRows();
}
