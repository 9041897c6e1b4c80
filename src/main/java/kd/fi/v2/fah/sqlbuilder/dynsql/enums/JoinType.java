/*
 * How two tables of a dynamic SQL query are joined: inner join or left join, with the SQL keyword.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.enums;

/**
 * 动态SQL的表关联方式
 */
public enum JoinType {
    INNER_JOIN("inner join"),
    LEFT_JOIN("left join"),
    ;

    final String sqlKeyword;

    JoinType(String sqlKeyword) {
        this.sqlKeyword = sqlKeyword;
    }

    public String getSqlKeyword() {
        return sqlKeyword;
    }
}
