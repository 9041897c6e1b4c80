/*
 * Stand-in for the host platform's SQL builder: SQL text with its parameters, appended in order.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    /**
     * Appends the text and its parameters; like the host's builder it puts a space between the
     * pieces when neither side has one.
     */
    public SqlBuilder append(String text, Object... values) {
        separate(text);
        sql.append(text);
        if (values != null) {
            params.addAll(Arrays.asList(values));
        }
        return this;
    }

    public SqlBuilder append(Object text) {
        separate(text);
        sql.append(text);
        return this;
    }

    /** Appends the SQL text and the parameters of another builder. */
    public SqlBuilder appendSqlBuilder(SqlBuilder other) {
        separate(other.sql);
        sql.append(other.sql);
        params.addAll(other.params);
        return this;
    }

    private void separate(Object text) {
        String next = String.valueOf(text);
        if (sql.length() > 0 && !next.isEmpty() && !Character.isWhitespace(sql.charAt(sql.length() - 1))
                && !Character.isWhitespace(next.charAt(0))) {
            sql.append(' ');
        }
    }

    /** Appends " field in (?, ...)" with one parameter a value; no value gives an always-false test. */
    public SqlBuilder appendIn(String field, Object[] values) {
        if (values == null || values.length == 0) {
            sql.append(' ').append(field).append(" in (null)");
            return this;
        }
        sql.append(' ').append(field).append(" in (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(values[i]);
        }
        sql.append(')');
        return this;
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        return appendIn(field, values == null ? null : values.toArray());
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    public boolean isEmpty() {
        return sql.length() == 0;
    }

    @Override
    public String toString() {
        return sql + " " + params;
    }
}
