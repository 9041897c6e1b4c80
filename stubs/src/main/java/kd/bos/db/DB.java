/*
 * Stand-in for the host platform's database access: every route runs on the one H2 database of
 * StandInDatabase, with java.util.Date parameters bound as timestamps. The paging form of the
 * platform's SQL, "select top n,m ..." (n rows after the first m), runs as OFFSET m FETCH NEXT n.
 * Inside a transaction a "truncate table" runs as a delete of all rows, so that it rolls back.
 */
package kd.bos.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.id.ID;

/**
 * Every query, update and batch runs through StandInDatabase.withConnection; the algo key and
 * route are ignored, and prepare rewrites paging and truncate before binding. queryDataSet reads
 * the whole result into a DataSet keyed by column label, with clob values read as text. Binding
 * turns a java.util.Date into a Timestamp, an enum into its toString and a Boolean into "1" or
 * "0"; other values reach setObject unchanged. Ids come from ID whatever the table name, and
 * genStringId writes one in base 36. For example, "select top 10,20 a from t" becomes "select a
 * from t offset 20 rows fetch next 10 rows only".
 */
public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    Object value = rs.getObject(i + 1);
                    // a text column of large type (clob) is read as its text
                    row[i] = value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length()) : value;
                }
                rows.add(row);
            }
            return new DataSet(names, rows);
        });
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return StandInDatabase.withConnection(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params);
                 ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        });
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return StandInDatabase.withConnection(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                statement.execute();
                return true;
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return StandInDatabase.withConnection(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                return statement.executeUpdate();
            }
        });
    }

    public static int update(DBRoute route, SqlBuilder sql) {
        return update(route, sql.getSQL(), sql.getParams());
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        return StandInDatabase.withConnection(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(statement, params);
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }

    public static long genLongId(String tableName) {
        return ID.genLongId();
    }

    public static long[] genLongIds(String tableName, int count) {
        return ID.genLongIds(count);
    }

    public static long genGlobalLongId() {
        return ID.genLongId();
    }

    public static String genStringId(String tableName) {
        return Long.toString(ID.genLongId(), 36);
    }

    private static final Pattern TOP_PAGE = Pattern.compile("^(\\s*select\\s+)top\\s+(\\d+)\\s*,\\s*(\\d+)\\s", Pattern.CASE_INSENSITIVE);

    private static final Pattern TRUNCATE = Pattern.compile("^\\s*(/\\*.*?\\*/\\s*)*truncate\\s+table\\s+([\\w.]+)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        Matcher page = TOP_PAGE.matcher(sql);
        if (page.find()) {
            sql = page.group(1) + sql.substring(page.end()) + " offset " + page.group(3) + " rows fetch next " + page.group(2) + " rows only";
        }
        Matcher truncate = TRUNCATE.matcher(sql);
        if (truncate.find() && StandInDatabase.currentTx() != null) {
            // H2 commits a truncate at once; inside a transaction it must roll back with the rest
            sql = "delete from " + truncate.group(2);
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
            } else if (value instanceof Enum) {
                value = value.toString();
            } else if (value instanceof Boolean) {
                // the platform keeps flags in char(1) columns as '1' and '0'
                value = (Boolean) value ? "1" : "0";
            }
            statement.setObject(i + 1, value);
        }
    }
}
