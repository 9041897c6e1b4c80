/*
 * Helpers for building SQL filters: a group of parameter placeholders such as (?,?,?), or (null)
 * when there are none, so that an in condition matches no row.
 */
package kd.fi.v2.fah.sqlbuilder.qfilters;

/**
 * SQL过滤条件的拼接工具
 */
public class FahQFilterBuilder {

    /**
     * 参数占位符组, 如 3 得到 (?,?,?); 个数小于1时得到 (null), 使 in 条件不匹配任何行
     */
    public static String buildSQLParamHolder(int paramCnt) {
        if (paramCnt < 1) {
            return "(null)";
        }
        StringBuilder sb = new StringBuilder(paramCnt * 2 + 2);
        sb.append('(');
        for (int i = 0; i < paramCnt; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }
}
