/*
 * Stand-in for the host platform's database service: one H2 database in MSSQLServer mode for every
 * route. The URL comes from the system property fah.db.url, read on each open, so a test can switch
 * between databases. On the first connection to a URL the shipped schema/*.sql resources run there
 * in name order. Inside a transaction (kd.bos.db.tx.TX) the thread keeps
 * one connection until the transaction closes; outside, each call takes its own auto-commit
 * connection.
 */
package kd.bos.db;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.db.tx.TXHandle;

public final class StandInDatabase {

    public static final String DEFAULT_URL = "jdbc:h2:mem:fah;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    private static final ThreadLocal<Deque<TXHandle>> TX_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static final Set<String> SCHEMA_LOADED = ConcurrentHashMap.newKeySet();

    private StandInDatabase() {
    }

    public static String url() {
        return System.getProperty("fah.db.url", DEFAULT_URL);
    }

    /** A new connection to the database, the schema loaded first. */
    public static Connection open() throws SQLException {
        String url = url();
        Connection connection = DriverManager.getConnection(url, "sa", "");
        if (!SCHEMA_LOADED.contains(url)) {
            synchronized (StandInDatabase.class) {
                if (SCHEMA_LOADED.add(url)) {
                    for (String resource : listSchemaResources()) {
                        runScript(connection, readResource(resource));
                    }
                }
            }
        }
        return connection;
    }

    /** The innermost open transaction, or null outside one or under notSupported. */
    public static TXHandle currentTx() {
        TXHandle top = TX_STACK.get().peek();
        return top == null || top.getConnection() == null ? null : top;
    }

    public static Deque<TXHandle> txStack() {
        return TX_STACK.get();
    }

    /** Runs the work on the transaction's connection, or on a connection of its own. */
    public static <R> R withConnection(SqlWork<R> work) {
        TXHandle tx = currentTx();
        try {
            if (tx != null) {
                return work.run(tx.getConnection());
            }
            try (Connection connection = open()) {
                return work.run(connection);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Runs a script of statements separated by semicolons at line ends. */
    public static void runScript(Connection connection, String script) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                String trimmed = stripComments(sql).trim();
                if (!trimmed.isEmpty()) {
                    statement.execute(trimmed);
                }
            }
        }
    }

    private static String stripComments(String sql) {
        StringBuilder out = new StringBuilder();
        for (String line : sql.split("\\r?\\n")) {
            if (!line.trim().startsWith("--")) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static String readResource(String name) {
        try (InputStream in = StandInDatabase.class.getClassLoader().getResourceAsStream(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> listSchemaResources() {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = StandInDatabase.class.getClassLoader().getResources("schema");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".sql"));
                    if (files != null) {
                        for (File file : files) {
                            names.add("schema/" + file.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith("schema/") && name.endsWith(".sql")) {
                                names.add(name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Collections.sort(names);
        return names;
    }

    /** Work on one JDBC connection. */
    public interface SqlWork<R> {
        R run(Connection connection) throws SQLException;
    }
}
