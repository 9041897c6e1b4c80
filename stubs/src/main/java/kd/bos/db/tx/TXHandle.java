/*
 * Stand-in for the host platform's transaction handle. A handle that owns a connection commits it
 * on close, or rolls it back when markRollback was called; a joined or suspending handle only
 * leaves the thread's transaction stack.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.StandInDatabase;

public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private final TXHandle owner;
    private boolean rollback;

    TXHandle(Connection connection, TXHandle owner) {
        this.connection = connection;
        this.owner = owner;
    }

    /** The connection of the transaction this handle runs in, or null when none. */
    public Connection getConnection() {
        return owner != null ? owner.getConnection() : connection;
    }

    public void markRollback() {
        if (owner != null) {
            owner.markRollback();
        } else {
            rollback = true;
        }
    }

    public boolean isRollback() {
        return owner != null ? owner.isRollback() : rollback;
    }

    @Override
    public void close() {
        StandInDatabase.txStack().remove(this);
        if (owner != null || connection == null) {
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                connection.close();
            } catch (SQLException ignored) {
                // the connection is gone already
            }
        }
    }
}
