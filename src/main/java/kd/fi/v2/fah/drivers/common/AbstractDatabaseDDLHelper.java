/*
 * Shared base of the database DDL helpers. createOrUpdateTable creates a missing table or adds the
 * new columns to an existing one, and records each failed statement in the result instead of
 * throwing. Also drops and truncates tables and reads stored DDL templates from the classpath.
 */
package kd.fi.v2.fah.drivers.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * DDL 助手的公共实现: statement execution with error collection, create/alter flow, and the DDL
 * templates read from resources (templatePath/dbTypeCode/tableName.sql).
 */
public abstract class AbstractDatabaseDDLHelper implements IDatabaseDDLHelper<DDLTableInfo> {

    private static final Log logger = LogFactory.getLog(AbstractDatabaseDDLHelper.class);

    /**
     * Template resources are looked up under this path, then the database type's code, then the
     * lower-cased table name with .sql.
     */
    public static final String Default_DDL_Template_Path = "scripts/sqls";

    /**
     * Set per instance and changeable through setDDLTemplatePath; tryGetTableDDLTemplate reads it
     * on each call.
     */
    protected String ddlTemplatePath = Default_DDL_Template_Path;

    public abstract DatabaseTypeEnum getDatabaseType();

    public String getDDLTemplatePath() {
        return ddlTemplatePath;
    }

    public void setDDLTemplatePath(String ddlTemplatePath) {
        this.ddlTemplatePath = ddlTemplatePath;
    }

    /**
     * One column's definition in a create or alter statement.
     */
    protected abstract String buildColumnDefinition(DDLTableFieldInfo field);

    /**
     * The statement adding the column to an existing table.
     */
    protected abstract String buildAddColumnDDL(String tableName, DDLTableFieldInfo field, String onCluster);

    @Override
    public boolean isTableExist(DBRoute dbRoute, String tableName) {
        // The default existence check goes through FahDB; the ClickHouse helper overrides it with
        // its own system.tables query.
        return FahDB.existTable(dbRoute, tableName);
    }

    @Override
    public DatabaseDDLExecuteResult createOrUpdateTable(DBRoute dbRoute, DDLTableInfo tableMeta,
                                                        Predicate<DDLTableFieldInfo> fieldFilter, String onCluster,
                                                        boolean printLog) {
        DatabaseDDLExecuteResult result = new DatabaseDDLExecuteResult();
        List<String> statements = new ArrayList<>(4);
        // A missing table is created from the fields that pass fieldFilter (all of them when the
        // filter is null) with no sort-key predicate, so no field becomes a sort key; an existing
        // table only gets ADD COLUMN statements for new fields that pass the filter, and with no
        // such fields no statement runs.
        if (!isTableExist(dbRoute, tableMeta.getTableName())) {
            DDLTableInfo createMeta = new DDLTableInfo(tableMeta.getTableName());
            for (DDLTableFieldInfo field : tableMeta.getFields()) {
                if (fieldFilter == null || fieldFilter.test(field)) {
                    createMeta.addField(field);
                }
            }
            statements.add(buildCreateTableDDL(createMeta, onCluster, null));
            result.isNewCreateTable = true;
        } else {
            for (DDLTableFieldInfo field : tableMeta.getNewFields()) {
                if (fieldFilter == null || fieldFilter.test(field)) {
                    statements.add(buildAddColumnDDL(tableMeta.getTableName(), field, onCluster));
                }
            }
        }
        // Each statement runs on its own: a failure is logged with its stack and added to the
        // result while the remaining statements still run, so callers must check the result rather
        // than catch exceptions.
        for (String statement : statements) {
            if (printLog) {
                logger.info("Execute DDL on {}: {}", dbRoute, statement);
            }
            try {
                FahDB.executeDialectStatement(dbRoute, statement);
                result.addExecutedStatement(statement);
            } catch (Exception ex) {
                logger.error(String.format("Execute DDL failed on %s: %s\n%s", dbRoute, statement,
                        FahExceptionHelper.dumpExceptionStack(ex)));
                result.addError(statement, ex);
            }
        }
        // Added columns are part of the table now.
        if (result.isEmpty()) {
            // Clearing the new-field flag, on the create path as well, keeps a later call from
            // issuing ADD COLUMN for these fields again.
            tableMeta.getNewFields().forEach(field -> field.setNewField(false));
        }
        return result;
    }

    @Override
    public boolean dropTable(DBRoute dbRoute, String tableName, String onCluster) {
        // Returns true when the table is gone afterwards, which includes a table that never
        // existed.
        if (isTableExist(dbRoute, tableName)) {
            DB.execute(dbRoute, "DROP TABLE " + tableName + buildOnCluster(onCluster));
        }
        return !isTableExist(dbRoute, tableName);
    }

    @Override
    public boolean truncateTable(DBRoute dbRoute, String tableName, String onCluster) {
        // Unlike dropTable, no existence check is made first, and DB.execute's result is returned
        // as is.
        return DB.execute(dbRoute, "TRUNCATE TABLE " + tableName + buildOnCluster(onCluster));
    }

    /**
     * By default the cluster name is ignored; the ClickHouse helper overrides this to add ON
     * CLUSTER.
     */
    protected String buildOnCluster(String onCluster) {
        return "";
    }

    @Override
    public String tryGetTableDDLTemplate(String tableName) {
        // For example, with the default path and table T_ABC the resource is
        // scripts/sqls/<code>/t_abc.sql; Locale.ROOT keeps the lower-casing independent of the
        // server locale.
        String resource = ddlTemplatePath + "/" + getDatabaseType().getCode() + "/" + tableName.toLowerCase(Locale.ROOT) + ".sql";
        try (InputStream in = AbstractDatabaseDDLHelper.class.getClassLoader().getResourceAsStream(resource)) {
            // A missing resource gives null rather than an error.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; the collected bytes are
            // decoded as UTF-8 and trimmed.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            // I/O failures are rethrown as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
