/*
 * A dynamic query starting from one main table: select fields, joins on matching field lists and
 * where conditions joined by and. The SQL always ends with a where clause (where 1=1 when there is
 * no condition), so callers may append further and conditions.
 */
package kd.fi.v2.fah.sqlbuilder.dynsql.segnemt;

import java.util.ArrayList;
import java.util.List;

import kd.fi.v2.fah.sqlbuilder.dynsql.enums.JoinType;

/**
 * 以一张主表为起点的动态查询语句: select 字段 from 主表 别名 [join ...] where 条件.
 * <p>
 * 生成的语句总是以where子句结尾(没有条件时为 where 1=1), 调用方可以继续追加 and 条件.
 */
public class FahDynSQLTableSegment extends AbstractDynSQLBlockSegment {

    private static final long serialVersionUID = 1L;

    protected final String tableName;
    protected final String alias;
    /**
     * Their order sets the order of the output columns and of the lists from buildFieldColumns.
     */
    protected final List<SelectField> selectFields = new ArrayList<>(32);
    protected final List<String> joinSegments = new ArrayList<>(4);
    protected final List<String> whereExpressions = new ArrayList<>(2);

    public FahDynSQLTableSegment(String tableName, String alias) {
        this.tableName = tableName;
        this.alias = alias;
    }

    /**
     * 查询字段, 输出名即字段名
     */
    public FahDynSQLTableSegment select(String tabAlias, String field) {
        return select(tabAlias, field, null, false, false, null);
    }

    /**
     * 查询表达式, 输出名取表达式的最后一个词(如 "null fcalc" 输出 fcalc)
     */
    public FahDynSQLTableSegment select(String tabAlias, String expression, boolean asGroupBy) {
        return select(tabAlias, expression, null, asGroupBy, false, null);
    }

    public FahDynSQLTableSegment select(String tabAlias, String expression, String outputAlias, boolean asGroupBy) {
        return select(tabAlias, expression, outputAlias, asGroupBy, false, null);
    }

    /**
     * @param tabAlias             字段所在表的别名, 为空时表达式原样输出
     * @param expression           字段名或表达式
     * @param outputAlias          输出名, 为空时取表达式的最后一个词
     * @param asGroupBy            是否为分组字段
     * @param autoConvertNullValue 为true且有默认值时, 空值以默认值输出(coalesce)
     * @param defaultValue         默认值的SQL文本
     */
    public FahDynSQLTableSegment select(String tabAlias, String expression, String outputAlias, boolean asGroupBy,
                                        boolean autoConvertNullValue, Object defaultValue) {
        // The default is kept only when autoConvertNullValue is true and defaultValue is not null.
        // Its toString text goes into the SQL unquoted, e.g. 0 gives "coalesce(a.famount, 0)
        // famount".
        selectFields.add(new SelectField(tabAlias, expression, outputAlias, asGroupBy,
                autoConvertNullValue && defaultValue != null ? defaultValue.toString() : null));
        return this;
    }

    /**
     * 关联一张表; 关联字段可以是逗号分隔的多个字段, 按位置一一对应(本表字段 = 主表字段)
     */
    public FahDynSQLTableSegment join(JoinType joinType, String joinTableName, String joinAlias, String curTabJoinField,
                                      String mainTabJoinField) {
        // Both lists are split on commas and trimmed later; unequal counts throw. ("fid,forgid",
        // "fbillid,forgid") with join alias b and main alias a gives "b.fid = a.fbillid and
        // b.forgid = a.forgid".
        String[] curFields = curTabJoinField.split(",");
        String[] mainFields = mainTabJoinField.split(",");
        if (curFields.length != mainFields.length) {
            throw new IllegalArgumentException(String.format("Join fields not match: %s <-> %s", curTabJoinField, mainTabJoinField));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(joinType.getSqlKeyword()).append(' ').append(joinTableName).append(' ').append(joinAlias).append(" on ");
        for (int i = 0; i < curFields.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(joinAlias).append('.').append(curFields[i].trim()).append(" = ")
                    .append(alias).append('.').append(mainFields[i].trim());
        }
        joinSegments.add(sb.toString());
        return this;
    }

    /**
     * 追加where条件, 多个条件以and连接
     */
    public FahDynSQLTableSegment whereExpress(String expression) {
        // Null or blank expressions are ignored, so they never turn into an empty "and" term.
        if (expression != null && !expression.trim().isEmpty()) {
            whereExpressions.add(expression);
        }
        return this;
    }

    @Override
    public String buildFinalSql() {
        StringBuilder sql = new StringBuilder("select ");
        for (int i = 0; i < selectFields.size(); i++) {
            if (i > 0) {
                // Starts a new line before field indexes 8, 16 and so on, to keep long select
                // lists readable.
                sql.append(i % 8 == 0 ? ",\n\t" : ", ");
            }
            sql.append(selectFields.get(i).toSql());
        }
        sql.append("\nfrom ").append(tableName).append(' ').append(alias);
        for (String join : joinSegments) {
            sql.append('\n').append(join);
        }
        sql.append("\nwhere ");
        if (whereExpressions.isEmpty()) {
            // Keeps the clause valid when no condition was added, so callers can still append "
            // and ...".
            sql.append("1=1");
        } else {
            sql.append(String.join(" and ", whereExpressions));
        }
        return sql.toString();
    }

    @Override
    public List<String> buildFieldColumns(FieldGroupType groupType) {
        List<String> result = new ArrayList<>(selectFields.size());
        for (SelectField field : selectFields) {
            // Select_Fields lists every field; Group_By_Fields lists only those added with
            // asGroupBy.
            if (groupType == FieldGroupType.Select_Fields || field.asGroupBy) {
                result.add(field.getOutputName());
            }
        }
        return result;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * 一个查询字段
     */
    protected static class SelectField implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        final String tabAlias;
        final String expression;
        final String outputAlias;
        final boolean asGroupBy;
        final String nullDefaultValue;

        SelectField(String tabAlias, String expression, String outputAlias, boolean asGroupBy, String nullDefaultValue) {
            this.tabAlias = tabAlias;
            this.expression = expression;
            this.outputAlias = outputAlias;
            this.asGroupBy = asGroupBy;
            this.nullDefaultValue = nullDefaultValue;
        }

        String getOutputName() {
            if (outputAlias != null && !outputAlias.trim().isEmpty()) {
                return outputAlias.trim();
            }
            String expr = expression.trim();
            // Takes the last word after a space or a dot: "t.fnumber" gives fnumber, and "null
            // fcalc" gives fcalc.
            int pos = Math.max(expr.lastIndexOf(' '), expr.lastIndexOf('.'));
            return pos < 0 ? expr : expr.substring(pos + 1);
        }

        String toSql() {
            // A blank table alias leaves the expression as written.
            String column = tabAlias == null || tabAlias.trim().isEmpty() ? expression : tabAlias + "." + expression;
            if (nullDefaultValue != null) {
                column = "coalesce(" + column + ", " + nullDefaultValue + ")";
            }
            String outputName = getOutputName();
            boolean hasOutputAlias = outputAlias != null && !outputAlias.trim().isEmpty();
            // Adds the output name when coalesce would otherwise leave the column unnamed, or when
            // an explicit alias differs from the expression; select("a", "fid") gives just
            // "a.fid".
            if (nullDefaultValue != null || (hasOutputAlias && !expression.trim().equals(outputName))) {
                return column + " " + outputName;
            }
            return column;
        }
    }
}
