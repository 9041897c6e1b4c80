/*
 * DDL helper for ClickHouse databases: checks tables and reads their columns from system.tables and
 * system.columns, and writes create-table statements as MergeTree tables ordered by the
 * non-nullable sort key fields (or by tuple() when there are none). Supports ON CLUSTER clauses.
 */
package kd.fi.v2.fah.drivers.clickhouse;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.drivers.common.AbstractDatabaseDDLHelper;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * ClickHouse DDL 助手: MergeTree tables ordered by their sort key fields; table metadata is read
 * from system.columns.
 */
public class ClickhouseDatabaseDDLHelper extends AbstractDatabaseDDLHelper {

    /**
     * Columns come back in table position order; an empty default_expression is treated below as
     * no default.
     */
    static final String Query_Table_Columns = "select name, type, default_expression from system.columns "
            + "where database = currentDatabase() and table = ? order by position";

    /**
     * count() gives the number of tables with this name in the current database, so any value
     * above zero means the table exists.
     */
    static final String Query_Table_Exist = "select count() from system.tables where database = currentDatabase() and name = ?";

    @Override
    public DatabaseTypeEnum getDatabaseType() {
        return DatabaseTypeEnum.ClickHouse;
    }

    @Override
    public String getSelect_Join_Hint() {
        // ClickHouse selects take no join hint, so the hint text is empty.
        return "";
    }

    @Override
    public boolean isTableExist(DBRoute dbRoute, String tableName) {
        return DB.query(dbRoute, Query_Table_Exist, new Object[]{tableName}, rs -> rs.next() && rs.getLong(1) > 0);
    }

    @Override
    protected String buildOnCluster(String onCluster) {
        // A null or blank cluster name adds nothing; otherwise the trimmed name follows ON
        // CLUSTER, e.g. " cl1 " gives " ON CLUSTER cl1".
        return onCluster == null || onCluster.trim().isEmpty() ? "" : " ON CLUSTER " + onCluster.trim();
    }

    @Override
    public DDLTableInfo getTableMetaInfo(DBRoute dbRoute, String tableName, boolean withFields) {
        // A missing table gives null; with withFields false only the table name is filled in and
        // system.columns is not queried.
        if (!isTableExist(dbRoute, tableName)) {
            return null;
        }
        DDLTableInfo tableInfo = new DDLTableInfo(tableName);
        if (!withFields) {
            return tableInfo;
        }
        DB.query(dbRoute, Query_Table_Columns, new Object[]{tableName}, rs -> {
            while (rs.next()) {
                String column = rs.getString(1);
                String type = rs.getString(2);
                // Type text is parsed in steps, e.g. Nullable(Decimal(23, 10)): the Nullable
                // wrapper is stripped and noted, then the text inside the outer parentheses
                // becomes the length with spaces removed ("23,10") and the part before it the type
                // ("Decimal"); String has no parenthesis and keeps a null length.
                boolean nullable = type.startsWith("Nullable(");
                if (nullable) {
                    type = type.substring("Nullable(".length(), type.length() - 1);
                }
                String length = null;
                int pos = type.indexOf('(');
                // pos > 0 requires a type name before the parenthesis, and lastIndexOf keeps any
                // nested parentheses inside the length text.
                if (pos > 0) {
                    length = type.substring(pos + 1, type.lastIndexOf(')')).replace(" ", "");
                    type = type.substring(0, pos);
                }
                String defaultValue = rs.getString(3);
                tableInfo.addField(new DDLTableFieldInfo(column, column, type, length,
                        defaultValue == null || defaultValue.isEmpty() ? null : defaultValue, nullable, null));
            }
            // The callback's return value is not used; fields are collected into tableInfo
            // directly.
            return null;
        });
        return tableInfo;
    }

    @Override
    protected String buildColumnDefinition(DDLTableFieldInfo field) {
        // Nullable fields are wrapped as Nullable(type), the reverse of the unwrapping done in
        // getTableMetaInfo.
        String type = field.isNullable() ? "Nullable(" + field.getFullDataTypeStr() + ")" : field.getFullDataTypeStr();
        StringBuilder column = new StringBuilder(field.getNumber()).append(' ').append(type);
        if (field.getDefaultValueStr() != null && !field.getDefaultValueStr().isEmpty()) {
            column.append(" DEFAULT ").append(field.getDefaultValueStr());
        }
        if (field.getDescription() != null && !field.getDescription().isEmpty()) {
            // Single quotes in the description are doubled so the COMMENT literal stays one
            // string.
            column.append(" COMMENT '").append(field.getDescription().replace("'", "''")).append('\'');
        }
        return column.toString();
    }

    @Override
    protected String buildAddColumnDDL(String tableName, DDLTableFieldInfo field, String onCluster) {
        // IF NOT EXISTS lets a column that is already present be skipped instead of failing the
        // statement.
        return "ALTER TABLE " + tableName + buildOnCluster(onCluster) + " ADD COLUMN IF NOT EXISTS " + buildColumnDefinition(field);
    }

    /**
     * CREATE TABLE ... ENGINE = MergeTree ORDER BY (sort key fields in field order), or
     * ORDER BY tuple() without sort keys.
     */
    @Override
    public String buildCreateTableDDL(DDLTableInfo tableMeta, String onCluster, Predicate<String> isSortKeyField) {
        StringBuilder ddl = new StringBuilder();
        // With drop-before-create the output holds two statements separated by ";\n".
        if (tableMeta.isOutputDropBeforeCreateTable()) {
            ddl.append("DROP TABLE IF EXISTS ").append(tableMeta.getTableName()).append(buildOnCluster(onCluster)).append(";\n");
        }
        ddl.append("CREATE TABLE ").append(tableMeta.getTableName()).append(buildOnCluster(onCluster)).append(" (\n");
        List<String> sortKeys = new LinkedList<>();
        boolean first = true;
        for (DDLTableFieldInfo field : tableMeta.getFields()) {
            if (!first) {
                ddl.append(",\n");
            }
            ddl.append("  ").append(buildColumnDefinition(field));
            first = false;
            // Nullable fields stay out of the sort key, since MergeTree refuses nullable sorting
            // keys by default; keys keep field order, e.g. non-null id and period flagged as keys
            // plus a nullable memo give ORDER BY (id, period).
            if (isSortKeyField != null && isSortKeyField.test(field.getNumber()) && !field.isNullable()) {
                sortKeys.add(field.getNumber());
            }
        }
        ddl.append("\n) ENGINE = MergeTree\nORDER BY ");
        // Without any sort key, tuple() gives a MergeTree table with no ordering.
        ddl.append(sortKeys.isEmpty() ? "tuple()" : "(" + String.join(", ", sortKeys) + ")");
        return ddl.toString();
    }
}
