/*
 * Creates insert SQL builders for flex field tables and multi-value tables, and generates primary
 * keys for a table from the database id generator.
 */
package kd.fi.v2.fah.sqlbuilder;

import kd.bos.db.DB;
import kd.fi.v2.fah.sqlbuilder.impl.FlexTableInsertSqlBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.MulValueInsertSqlBuilder;

/**
 * 插入构造器的创建, 及按列定义构造时共用的主键生成函数
 */
public class BaseSqlBuilderFactory {

    /**
     * 为表生成 cnt 个主键
     */
    public static Object[] pkGenerator(String tableName, Integer cnt) {
        long[] ids = DB.genLongIds(tableName, cnt == null ? 1 : cnt);
        Object[] pks = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            pks[i] = ids[i];
        }
        return pks;
    }

    /**
     * 弹性字段表的插入构造器
     *
     * @param valSetNumber 值集或映射类型的编码
     * @param entityId     值集或映射类型的实体编码
     */
    public static FlexTableInsertSqlBuilder createFlexTableInsertSqlBuilder(String tableName, String valSetNumber, String entityId) {
        return new FlexTableInsertSqlBuilder(tableName, valSetNumber, entityId);
    }

    public static MulValueInsertSqlBuilder createMulValueInsertSqlBuilder(Long batchId, String tableName) {
        return new MulValueInsertSqlBuilder(batchId, tableName);
    }
}
