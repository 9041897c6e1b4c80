/*
 * Runs SQL statements from resource files under scripts/sqls, by database type: a template with its
 * placeholders replaced, or every file with a given prefix in name order. Statements end with a
 * semicolon at line end; blank lines and lines starting with -- are skipped.
 */
package kd.fi.v2.fah.tools.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;

/**
 * 执行资源文件中的SQL语句. 资源位于 scripts/sqls/数据库类型编码/模板键.sql, 语句以行尾的分号分隔,
 * 模板中的 ${键} 替换为给定的值.
 */
public class FahSQLStatementExecutor {

    private static final Log logger = LogFactory.getLog(FahSQLStatementExecutor.class);

    /**
     * SQL resources are looked up on the class path below this root, one subfolder per database
     * type code.
     */
    public static final String SQL_Resource_Path = "scripts/sqls";

    /**
     * The class keeps no per-instance state, so every caller shares this one object.
     */
    private static final FahSQLStatementExecutor instance = new FahSQLStatementExecutor();

    public static FahSQLStatementExecutor getInstance() {
        return instance;
    }

    /**
     * 读取模板, 替换占位符后逐条执行; 返回执行的语句数. 模板不存在时抛出IOException
     */
    public int execute_template_sql_From_Resource(DBRoute dbRoute, DatabaseTypeEnum databaseType, String templateKey,
                                                  Map<String, String> replaceTemplateKeyValue) throws IOException {
        // For templateKey "t1" the path is scripts/sqls/ + the type's code + /t1.sql.
        String resource = SQL_Resource_Path + "/" + databaseType.getCode() + "/" + templateKey + ".sql";
        String sqlText = readResource(resource);
        // readResource returns null only when the class loader finds no such resource; this
        // becomes an error instead of a run with zero statements.
        if (sqlText == null) {
            throw new IOException("SQL template resource not found: " + resource);
        }
        if (replaceTemplateKeyValue != null) {
            for (Map.Entry<String, String> entry : replaceTemplateKeyValue.entrySet()) {
                // Each entry replaces every literal ${key} with String.replace, with no regex, and
                // a null value becomes empty; placeholders without an entry stay as written. For
                // example, {table=t_tmp} turns "drop table ${table}" into "drop table t_tmp".
                sqlText = sqlText.replace("${" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        int cnt = 0;
        // Replacement happens before splitting, so a value that holds a newline or a line-ending
        // semicolon changes where statements are cut.
        for (String statement : splitStatements(sqlText)) {
            logger.info("Execute SQL template {} on {}: {}", templateKey, dbRoute, statement);
            // Statements run one at a time; if one throws, the rest are not run, the count is
            // never returned, and this method does nothing to undo earlier statements.
            FahDB.executeDialectStatement(dbRoute, statement);
            cnt++;
        }
        return cnt;
    }

    /**
     * 逐个执行数据库类型目录下文件名以 filePrefix 开头的SQL文件(按文件名排序), 返回 文件名 -> 执行的语句数
     */
    public Map<String, Integer> execute_SQLFile_From_Resource(DBRoute dbRoute, DatabaseTypeEnum databaseType,
                                                              String filePrefix) throws IOException {
        String dir = SQL_Resource_Path + "/" + databaseType.getCode();
        // LinkedHashMap keeps the sorted file order, so the result reads in the order the files
        // ran.
        Map<String, Integer> result = new LinkedHashMap<>(8);
        for (String fileName : listResourceFiles(dir, filePrefix)) {
            String sqlText = readResource(dir + "/" + fileName);
            int cnt = 0;
            for (String statement : splitStatements(sqlText)) {
                logger.info("Execute SQL file {} on {}: {}", fileName, dbRoute, statement);
                FahDB.executeDialectStatement(dbRoute, statement);
                cnt++;
            }
            // A file holding only comments or blank lines is recorded with 0.
            result.put(fileName, cnt);
        }
        return result;
    }

    /**
     * 资源目录(文件系统目录或jar中的目录)下文件名以 prefix 开头的 .sql 文件名, 按名称排序
     */
    protected static List<String> listResourceFiles(String dir, String prefix) throws IOException {
        List<String> names = new ArrayList<>(8);
        // A missing directory yields an empty list, so execute_SQLFile_From_Resource runs nothing
        // and returns an empty map.
        URL url = FahSQLStatementExecutor.class.getClassLoader().getResource(dir);
        if (url == null) {
            return names;
        }
        // Inside a jar the folder cannot be listed through File, so the jar's entries are scanned
        // instead.
        if ("jar".equals(url.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            // With caching off, getJarFile opens a JarFile just for this connection, which the
            // try-with-resources below then closes.
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Only direct children pass. For dir scripts/sqls/X, "scripts/sqls/X/a.sql" is
                    // kept but "scripts/sqls/X/sub/b.sql" is not, since another '/' follows; the
                    // folder entry itself gives an empty name, which the .sql test rejects.
                    if (name.startsWith(dir + "/") && name.indexOf('/', dir.length() + 1) < 0) {
                        addSqlFileName(names, name.substring(dir.length() + 1), prefix);
                    }
                }
            }
        } else {
            try {
                File[] files = new File(url.toURI()).listFiles();
                if (files != null) {
                    for (File file : files) {
                        addSqlFileName(names, file.getName(), prefix);
                    }
                }
            } catch (URISyntaxException ex) {
                // A URI conversion failure is rethrown as IOException, so callers handle only one
                // checked exception.
                throw new IOException(ex);
            }
        }
        // Names sort as plain strings, character by character, so "10_a.sql" runs before
        // "2_b.sql"; numeric prefixes need equal width to run in numeric order.
        Collections.sort(names);
        return names;
    }

    private static void addSqlFileName(List<String> names, String fileName, String prefix) {
        // The prefix test is case-sensitive and a null prefix matches every name, while the suffix
        // test ignores case, so "init_1.SQL" passes for prefix "init".
        if (fileName.startsWith(prefix == null ? "" : prefix) && fileName.toLowerCase(Locale.ROOT).endsWith(".sql")) {
            names.add(fileName);
        }
    }

    /**
     * 按行尾的分号拆分语句, 忽略空语句及 -- 开头的注释行
     */
    protected static List<String> splitStatements(String sqlText) {
        List<String> result = new ArrayList<>(4);
        StringBuilder current = new StringBuilder();
        // Both LF and CRLF line endings are accepted.
        for (String line : sqlText.split("\\r?\\n")) {
            String trimmed = line.trim();
            // Only whole lines that begin with "--" are dropped; a "--" after code on the same
            // line stays in the statement.
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            // Only a semicolon at the end of a trimmed line ends a statement; a semicolon mid-line
            // stays. For example, the lines "create table t (" and "id int);" give "create table t
            // (\nid int)".
            if (trimmed.endsWith(";")) {
                current.append(trimmed, 0, trimmed.length() - 1);
                addStatement(result, current);
            } else {
                // Each line is trimmed, and a newline is put back between the lines of one
                // statement.
                current.append(trimmed).append('\n');
            }
        }
        // Text left after the last line-ending semicolon still runs as the final statement.
        addStatement(result, current);
        return result;
    }

    private static void addStatement(List<String> result, StringBuilder current) {
        String statement = current.toString().trim();
        // Empty results, such as a line holding only ";", are not added.
        if (!statement.isEmpty()) {
            result.add(statement);
        }
        // Clearing the builder starts the next statement empty, whether or not one was added.
        current.setLength(0);
    }

    protected static String readResource(String resource) throws IOException {
        try (InputStream in = FahSQLStatementExecutor.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so this loop
            // reads the whole resource.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            // Bytes are decoded as UTF-8 whatever the platform default charset is.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
