/*
 * DDL helper for the platform's relational (KSQL) database: reads a table's columns from
 * information_schema and maps them back to DDL types, and writes create-table and add-column
 * statements. These tables have no sort key.
 */
package kd.fi.v2.fah.drivers.ksql;

import java.util.Locale;
import java.util.function.Predicate;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.drivers.common.AbstractDatabaseDDLHelper;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * KSQL(关系型数据库) DDL 助手; table metadata is read from information_schema.columns.
 */
public class KSqlDatabaseDDLHelper extends AbstractDatabaseDDLHelper {

    /**
     * Parameter 1 must be the lower-cased table name to match lower(table_name); ordering by
     * ordinal_position keeps the fields in the table's own column order, and the seven selected
     * columns are read by position below.
     */
    static final String Query_Table_Columns = "select column_name, data_type, character_maximum_length, numeric_precision, "
            + "numeric_scale, is_nullable, column_default from information_schema.columns "
            + "where lower(table_name) = ? order by ordinal_position";

    @Override
    public DatabaseTypeEnum getDatabaseType() {
        return DatabaseTypeEnum.KSQL;
    }

    @Override
    public String getSelect_Join_Hint() {
        return "";
    }

    @Override
    public DDLTableInfo getTableMetaInfo(DBRoute dbRoute, String tableName, boolean withFields) {
        // A missing table gives null, not an empty metadata object, so callers can tell "absent"
        // from "no columns".
        if (!isTableExist(dbRoute, tableName)) {
            return null;
        }
        DDLTableInfo tableInfo = new DDLTableInfo(tableName);
        if (!withFields) {
            return tableInfo;
        }
        // The callback only fills tableInfo; its return value is not used.
        DB.query(dbRoute, Query_Table_Columns, new Object[]{tableName.toLowerCase(Locale.ROOT)}, rs -> {
            while (rs.next()) {
                // The lower-cased column name serves as both the field number and its name.
                String column = rs.getString(1).toLowerCase(Locale.ROOT);
                // Passes data_type, character_maximum_length, numeric_precision and numeric_scale.
                String[] typeAndLength = toDDLType(rs.getString(2), rs.getObject(3), rs.getObject(4), rs.getObject(5));
                String defaultValue = rs.getString(7);
                // A column is nullable only when is_nullable reads YES (any case); the catalog
                // default is kept as SQL text, trimmed.
                tableInfo.addField(new DDLTableFieldInfo(column, column, typeAndLength[0], typeAndLength[1],
                        defaultValue == null ? null : defaultValue.trim(), "YES".equalsIgnoreCase(rs.getString(6)), null));
            }
            return null;
        });
        return tableInfo;
    }

    /**
     * The DDL type text and length of a column type read from the catalog.
     */
    static String[] toDDLType(String dataType, Object charLength, Object precision, Object scale) {
        // Checks run in order, so more specific types must come first: "bigint" also contains
        // "int", and "large"/"text" types also contain "char".
        String type = dataType == null ? "" : dataType.toLowerCase(Locale.ROOT);
        if (type.contains("char") && !type.contains("large") && !type.contains("text")) {
            // "character varying" gives varchar, "nchar" gives nchar, "nvarchar" with length 50
            // gives {"nvarchar","50"}.
            String ddlType = type.contains("varying") || type.contains("varchar") ? "varchar" : "char";
            return new String[]{type.startsWith("n") ? "n" + ddlType : ddlType, charLength == null ? null : charLength.toString()};
        }
        if (type.contains("decimal") || type.contains("numeric")) {
            // A numeric with precision 23 and scale 10 gives {"decimal","23,10"}; a null scale is
            // written as 0.
            return new String[]{"decimal", precision + "," + (scale == null ? 0 : scale)};
        }
        if (type.contains("bigint")) {
            return new String[]{"bigint", null};
        }
        // Also catches "integer" and "smallint", which both become int.
        if (type.contains("int")) {
            return new String[]{"int", null};
        }
        // "timestamp without time zone" and "datetime" both map to datetime.
        if (type.contains("timestamp") || type.contains("date")) {
            return new String[]{"datetime", null};
        }
        if (type.contains("large") || type.contains("clob") || type.contains("text")) {
            return new String[]{"text", null};
        }
        // Any other type is kept as its lower-cased catalog name, e.g. "float"; a null type gives
        // "".
        return new String[]{type, null};
    }

    @Override
    protected String buildColumnDefinition(DDLTableFieldInfo field) {
        StringBuilder column = new StringBuilder();
        column.append(field.getNumber()).append(' ').append(field.getFullDataTypeStr());
        // An empty default is treated like no default, so no "default" clause is written.
        if (field.getDefaultValueStr() != null && !field.getDefaultValueStr().isEmpty()) {
            column.append(" default ").append(field.getDefaultValueStr());
        }
        column.append(field.isNullable() ? " null" : " not null");
        return column.toString();
    }

    @Override
    protected String buildAddColumnDDL(String tableName, DDLTableFieldInfo field, String onCluster) {
        // KSQL has no cluster clause, so onCluster is not used; each new field needs its own ALTER
        // statement.
        return "ALTER TABLE " + tableName + " ADD " + buildColumnDefinition(field);
    }

    /**
     * CREATE TABLE with the fields in order, after a DROP TABLE when the metadata asks for it; KSQL
     * tables have no sort key, so isSortKeyField is not used.
     */
    @Override
    public String buildCreateTableDDL(DDLTableInfo tableMeta, String onCluster, Predicate<String> isSortKeyField) {
        StringBuilder ddl = new StringBuilder();
        if (tableMeta.isOutputDropBeforeCreateTable()) {
            // When requested, the DROP goes into the same returned text, ahead of the CREATE and
            // separated from it by ";\n".
            ddl.append("DROP TABLE IF EXISTS ").append(tableMeta.getTableName()).append(";\n");
        }
        ddl.append("CREATE TABLE ").append(tableMeta.getTableName()).append(" (\n");
        boolean first = true;
        for (DDLTableFieldInfo field : tableMeta.getFields()) {
            // Commas go only between column lines, so two fields give "  a ...,\n  b ..." with no
            // trailing comma.
            if (!first) {
                ddl.append(",\n");
            }
            ddl.append("  ").append(buildColumnDefinition(field));
            first = false;
        }
        ddl.append("\n)");
        return ddl.toString();
    }
}
