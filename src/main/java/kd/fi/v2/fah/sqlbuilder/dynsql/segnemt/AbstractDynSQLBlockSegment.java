/*
 * Base of a dynamic SQL block: builds the final SQL text and lists the output field names of the
 * selected fields or of the group-by fields, in the order they were added.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.segnemt;

import java.io.Serializable;
import java.util.List;

/**
 * 动态SQL语句块: 生成最终SQL文本, 并能列出各分组的输出字段名
 */
public abstract class AbstractDynSQLBlockSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字段分组
     */
    public enum FieldGroupType {
        /**
         * 查询输出字段
         */
        Select_Fields,
        /**
         * 分组(汇总)字段
         */
        Group_By_Fields,
    }

    /**
     * 生成最终的SQL文本
     */
    public abstract String buildFinalSql();

    /**
     * 某一分组的输出字段名, 按添加顺序
     */
    public abstract List<String> buildFieldColumns(FieldGroupType groupType);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + buildFinalSql() + '}';
    }
}
