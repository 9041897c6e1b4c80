/*
 * A SQL parameter buffer whose cursor can be set to any existing row, to browse and change rows.
 */
package kd.fi.v2.fah.sqlbuilder;

/**
 * 可随机定位的SQL参数缓冲区: 在已有的行上浏览和修改, 可直接定位到指定行
 */
public interface IRandomAccessSqlParamBuffer extends ISqlParamBuffer {

    /**
     * 把游标定位到指定行(从0开始)
     */
    void setCurrentRow(int rowIndex);
}
