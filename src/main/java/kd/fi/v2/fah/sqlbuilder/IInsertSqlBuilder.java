/*
 * An insert statement built from column definitions, with its table, column names and parameter
 * rows; completeAndPack ends writing and drops an unwritten last row.
 */
package kd.fi.v2.fah.sqlbuilder;

import java.util.List;

/**
 * 按列定义构造的插入语句及其参数行
 */
public interface IInsertSqlBuilder extends IAddSqlColumn {

    String getSqlTableName();

    /**
     * 全部列名, 按加入顺序
     */
    List<String> getSqlColumnNames();

    /**
     * 参数行的宽度: 固定位置列与动态列的个数
     */
    int getWriteableColumnCnt();

    ISqlParamBuffer getSqlParamBuffer();

    List<Object[]> getSqlParams();

    /**
     * 结束写入, 丢弃末尾未写入的参数行
     */
    void completeAndPack();
}
