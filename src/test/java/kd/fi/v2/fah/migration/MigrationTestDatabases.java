package kd.fi.v2.fah.migration;

import static kd.fi.v2.fah.TestDatabase.runScripts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.zip.ZipFile;
import kd.fi.v2.fah.constant.FAHCommonConstant;

/**
 * Two stand-in databases in one JVM for the migration tests: a source environment to export from
 * and a target environment to import into, switched through the fah.db.url property.
 */
public final class MigrationTestDatabases {

    private MigrationTestDatabases() {
    }

    /** An in-memory database of its own for the given name. */
    public static String url(String name) {
        return "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    }

    /** Runs the work with the stand-in database switched to the url, then switches back. */
    public static <T> T on(String url, Callable<T> work) throws Exception {
        String previous = System.getProperty("fah.db.url");
        System.setProperty("fah.db.url", url);
        try {
            return work.call();
        } finally {
            if (previous == null) {
                System.clearProperty("fah.db.url");
            } else {
                System.setProperty("fah.db.url", previous);
            }
        }
    }

    /** Runs a seed file of src/test/resources/seed in the database at the url. */
    public static void seed(String url, String seedFile) throws Exception {
        on(url, () -> {
            runScripts("src/test/resources/seed/" + seedFile);
            return null;
        });
    }

    /** A new, empty migration package in a temporary file. */
    public static ZipFile newZipFile() throws Exception {
        File file = File.createTempFile("migration-", ".zip");
        file.deleteOnExit();
        return new ZipFile(file);
    }

    /** The rows of the query in the current database, each as its values joined by "|". */
    public static List<String> rows(String sql, Object... params) {
        List<String> rows = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("MigrationTestDatabases", FAHCommonConstant.AI, sql, params)) {
            int width = dataSet.fieldNames().length;
            for (Row row : dataSet) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < width; i++) {
                    text.append(i == 0 ? "" : "|").append(row.get(i));
                }
                rows.add(text.toString());
            }
        }
        return rows;
    }

    /** The rows without their first value (a generated id). */
    public static List<String> withoutIds(List<String> rows) {
        List<String> result = new ArrayList<>(rows.size());
        for (String row : rows) {
            result.add(row.substring(row.indexOf('|') + 1));
        }
        return result;
    }
}
