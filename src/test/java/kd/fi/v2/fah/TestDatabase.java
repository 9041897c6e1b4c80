package kd.fi.v2.fah;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;

/**
 * The stand-in database as the tests use it: seed scripts in, query rows out as text.
 */
public final class TestDatabase {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    private TestDatabase() {
    }

    /** Runs the SQL script files (paths from the project folder) in the stand-in database, in order. */
    public static void runScripts(String... files) throws IOException, SQLException {
        try (Connection connection = StandInDatabase.open()) {
            for (String file : files) {
                StandInDatabase.runScript(connection, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            }
        }
    }

    /** The rows of the query on the fah route, each as its column values joined by "|". */
    public static List<String> rows(String sql, Object... params) {
        return rows(ROUTE, sql, params);
    }

    /** The rows of the query on the route, each as its column values joined by "|". */
    public static List<String> rows(DBRoute route, String sql, Object... params) {
        return DB.query(route, sql, params, rs -> {
            List<String> result = new ArrayList<>();
            int cnt = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= cnt; i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                result.add(row.toString());
            }
            return result;
        });
    }
}
