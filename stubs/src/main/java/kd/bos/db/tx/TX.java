/*
 * Stand-in for the host platform's transaction starter. requiresNew opens a transaction on a
 * connection of its own, required joins the current one or opens one, notSupported runs without a
 * transaction until it closes.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.StandInDatabase;

public final class TX {

    private TX() {
    }

    public static TXHandle requiresNew() {
        try {
            Connection connection = StandInDatabase.open();
            connection.setAutoCommit(false);
            return push(new TXHandle(connection, null));
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static TXHandle requiresNew(String tag) {
        return requiresNew();
    }

    public static TXHandle required() {
        TXHandle current = StandInDatabase.currentTx();
        return current == null ? requiresNew() : push(new TXHandle(null, current));
    }

    public static TXHandle required(String tag) {
        return required();
    }

    public static TXHandle notSupported() {
        return push(new TXHandle(null, null));
    }

    private static TXHandle push(TXHandle handle) {
        StandInDatabase.txStack().push(handle);
        return handle;
    }
}
