/*
 * Helpers for building SQL filter text, such as a bracketed list of parameter placeholders.
 */
package kd.fi.bd.util.filter;

/**
 * SQL 过滤条件的拼接工具
 */
public class QFilterBuilder {

    private QFilterBuilder() {
    }

    /**
     * 含括号的参数占位符列表, 如 3 得到 "(?,?,?)"; 0 或负数得到 "()"
     */
    public static String buildSQLParamHolder(int paramCount) {
        StringBuilder holder = new StringBuilder(paramCount * 2 + 2);
        holder.append('(');
        for (int i = 0; i < paramCount; i++) {
            if (i > 0) {
                holder.append(',');
            }
            holder.append('?');
        }
        return holder.append(')').toString();
    }
}
