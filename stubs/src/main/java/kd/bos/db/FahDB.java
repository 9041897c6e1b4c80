/*
 * Stand-in for the host platform's accounting-hub database helper: hands on to DB, and runs work in
 * a transaction of its own (do_new_tx_*) or in the current one (do_tx_*).
 */
package kd.bos.db;

import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class FahDB extends DB {

    public static boolean execute_tx_new(DBRoute route, String sql, Object[] params) {
        return do_new_tx_func(tx -> execute(route, sql, params));
    }

    public static boolean execute_tx_new(DBRoute route, SqlBuilder sql) {
        return do_new_tx_func(tx -> execute(route, sql));
    }

    public static <R> R do_new_tx_func(Function<TXHandle, R> work) {
        return run(TX.requiresNew(), work);
    }

    public static void do_new_tx_consume(Consumer<TXHandle> work) {
        run(TX.requiresNew(), tx -> {
            work.accept(tx);
            return null;
        });
    }

    public static <R> R do_tx_func(Function<TXHandle, R> work) {
        return run(TX.required(), work);
    }

    public static void do_tx_consume(Consumer<TXHandle> work) {
        run(TX.required(), tx -> {
            work.accept(tx);
            return null;
        });
    }

    private static <R> R run(TXHandle tx, Function<TXHandle, R> work) {
        try (TXHandle handle = tx) {
            try {
                return work.apply(handle);
            } catch (RuntimeException | Error e) {
                handle.markRollback();
                throw e;
            }
        }
    }

    /** Batch execution with the parameter rows (a List of Object[]) passed as an untyped object. */
    @SuppressWarnings("unchecked")
    public static int[] executeBatch(DBRoute route, String sql, Object paramsList) {
        return executeBatch(route, sql, (java.util.List<Object[]>) paramsList);
    }

    public static boolean existTable(DBRoute route, String tableName) {
        return query(route, "select count(*) from information_schema.tables where lower(table_name) = lower(?)",
                new Object[]{tableName}, rs -> rs.next() && rs.getInt(1) > 0);
    }

    public static boolean executeDialectStatement(DBRoute route, String sql) {
        return execute(route, sql);
    }
}
