/*
 * Contract of a DDL helper for one kind of database: checking, dropping and truncating tables,
 * reading table metadata, creating or extending tables from metadata, and building create-table
 * statements. The onCluster argument names a ClickHouse cluster, or is null for none.
 */
package kd.fi.v2.fah.drivers.common;

import java.util.function.Predicate;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * 数据库 DDL 助手: table checks, metadata and DDL of one database kind. The onCluster argument
 * names the cluster a statement is run on (ClickHouse); null for none.
 *
 * @param <T> the table metadata type
 */
public interface IDatabaseDDLHelper<T extends DDLTableInfo> {

    /**
     * Text appended to a select with joins (hints of the database); empty when none.
     */
    String getSelect_Join_Hint();

    boolean isTableExist(DBRoute dbRoute, String tableName);

    /**
     * Drops the table if it exists; true when it is gone afterwards.
     */
    boolean dropTable(DBRoute dbRoute, String tableName, String onCluster);

    /**
     * Deletes all rows of the table; true on success.
     */
    boolean truncateTable(DBRoute dbRoute, String tableName, String onCluster);

    /**
     * The table's metadata read from the database, with its columns when withFields is true; null
     * when the table does not exist.
     */
    T getTableMetaInfo(DBRoute dbRoute, String tableName, boolean withFields);

    /**
     * Creates the table from the metadata's fields that pass the filter, or, for an existing
     * table, adds those of its new fields that pass the filter. Failed statements are reported in
     * the result, not thrown.
     */
    DatabaseDDLExecuteResult createOrUpdateTable(DBRoute dbRoute, T tableMeta, Predicate<DDLTableFieldInfo> fieldFilter,
                                                 String onCluster, boolean printLog);

    /**
     * The create table DDL of the metadata; sort key fields are those the predicate accepts.
     */
    String buildCreateTableDDL(T tableMeta, String onCluster, Predicate<String> isSortKeyField);

    /**
     * The stored DDL template (create table statement) of a table; null when there is none.
     */
    String tryGetTableDDLTemplate(String tableName);
}
