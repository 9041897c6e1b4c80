/*
 * A buffer of SQL parameter rows with a cursor on the current row, read and written by column
 * index. Moving on past the end appends a row when writing and gives -1 when browsing.
 */
package kd.fi.v2.fah.sqlbuilder;

/**
 * SQL参数缓冲区: 游标指向当前行, 按列序号读写当前行的值
 */
public interface ISqlParamBuffer {

    /**
     * 移动到下一行并返回其行号; 浏览模式下没有下一行时返回-1, 写入模式下追加新行
     */
    int moveToNextParamRow();

    Object get(int columnIdx);

    void set(int columnIdx, Object value);

    /**
     * 用给定值覆盖当前行, 按列序号一一对应
     */
    void directBatchSetValue(Object[] values);

    Object[] getCurrentRow();

    /**
     * 当前行的全部值(即当前行本身)
     */
    default Object[] getValues() {
        return getCurrentRow();
    }

    /**
     * 当前行第0列在行数据中的位置; 每行的数据单独存放时为0, 列序号加上此位置即为单元格在行数据中的位置
     */
    default int getParamWritePos() {
        return 0;
    }

    /**
     * 把当前行标记为未写入: 随后的写入仍落在当前行, 结束写入时未写入的末行被丢弃; 不跟踪写入的缓冲区忽略此调用
     */
    default void clearDataChangeFlag() {
    }
}
