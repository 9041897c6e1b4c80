/*
 * Entry point for database-specific work on a registered database system: looks up its record and
 * gives its DDL helper, route, column type mapper and native SQL prefix, bundled in a
 * DatabaseHelperPackage. An unknown or invalid system id throws IllegalArgumentException.
 */
package kd.fi.v2.fah.drivers.common;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.db.DBRoute;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.clickhouse.ClickhouseDataTypeEnum;
import kd.fi.v2.fah.drivers.clickhouse.ClickhouseDatabaseDDLHelper;
import kd.fi.v2.fah.drivers.connection.DatabaseTypeEnum;
import kd.fi.v2.fah.drivers.ddlbuilder.IFahDatabaseDDLMetaBuilder;
import kd.fi.v2.fah.drivers.ksql.KSqlDataTypeEnum;
import kd.fi.v2.fah.drivers.ksql.KSqlDatabaseDDLHelper;
import kd.fi.v2.fah.tools.models.table.DDLTableFieldInfo;
import kd.fi.v2.fah.tools.models.table.DDLTableInfo;

/**
 * 数据库 DDL 助手工厂: gives, for a registered database system (or a database type), its DDL
 * helper, route, SQL dialect prefix and column types.
 */
public class DatabaseDDLHelperFactory {

    /**
     * KSQL 原生SQL(方言)前缀
     */
    public static final String KSQL_Dialect_Prefix = "/*dialect*/";

    private DatabaseDDLHelperFactory() {
    }

    /**
     * 数据库系统的DDL助手包: the helper, route and SQL pieces of one database system.
     */
    public static class DatabaseHelperPackage<T extends DDLTableInfo, E extends IDatabaseDataTypeEnum> {

        public final FahDatabaseCacheInfo dbCacheInfo;

        public final DatabaseTypeEnum databaseType;

        public final IDatabaseDDLHelper<T> dbHelper;

        public final DBRoute dbRoute;

        /**
         * 执行原生SQL时的前缀
         */
        public final String sqlDialectPrefix;

        /**
         * 带关联查询时附加在语句后的提示
         */
        public final String sqlJoinHint;

        protected final E columnTypeConvertor;

        public DatabaseHelperPackage(FahDatabaseCacheInfo dbCacheInfo, IDatabaseDDLHelper<T> dbHelper, E columnTypeConvertor) {
            this.dbCacheInfo = dbCacheInfo;
            this.databaseType = dbCacheInfo.getDbType();
            this.dbHelper = dbHelper;
            this.dbRoute = DBRoute.of(dbCacheInfo.getDbRouteKey());
            this.sqlDialectPrefix = getKSQLDialectPrefix(databaseType);
            this.sqlJoinHint = dbHelper.getSelect_Join_Hint();
            this.columnTypeConvertor = columnTypeConvertor;
        }

        public T getTableMetaInfo(DBRoute route, String tableName, boolean withFields) {
            return dbHelper.getTableMetaInfo(route, tableName, withFields);
        }

        /**
         * createOrUpdateTable of the helper on this package's route.
         */
        public DatabaseDDLExecuteResult createOrUpdateTable(T tableMeta, Predicate<DDLTableFieldInfo> fieldFilter,
                                                            String onCluster, boolean printLog) {
            return dbHelper.createOrUpdateTable(dbRoute, tableMeta, fieldFilter, onCluster, printLog);
        }

        @SuppressWarnings("unchecked")
        public E convertFromDataValueType(DataValueTypeEnum dataValueType) {
            return (E) columnTypeConvertor.convertFromDataValueType(dataValueType);
        }

        /**
         * The row limit clause and where it goes: true puts it right after select (KSQL
         * "top n"), false appends it to the statement (ClickHouse "limit n offset m").
         */
        public PairTuple<String, Boolean> buildLimitStatement(int limit, int offset) {
            if (databaseType == DatabaseTypeEnum.ClickHouse) {
                return new PairTuple<>(" limit " + limit + " offset " + offset, Boolean.FALSE);
            }
            return new PairTuple<>(" top " + (limit + offset) + " ", Boolean.TRUE);
        }
    }

    /**
     * The cache info of a registered database system; an unknown id or an unusable record throws
     * IllegalArgumentException.
     */
    public static FahDatabaseCacheInfo getDatabaseCacheInfo(long databaseSystemId) {
        FahDatabaseCacheInfo info = FahDatabaseInfoDao.getInstance().loadDatabaseCacheInfo(databaseSystemId);
        if (info == null || !info.isValidModel()) {
            throw new IllegalArgumentException(String.format("Database System not found or invalid: id=%d, info=%s", databaseSystemId, info));
        }
        return info;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static DatabaseHelperPackage<DDLTableInfo, IDatabaseDataTypeEnum> getDatabaseHelperPackage(long databaseSystemId) {
        FahDatabaseCacheInfo info = getDatabaseCacheInfo(databaseSystemId);
        return new DatabaseHelperPackage(info, getDatabaseDDLHelper(info.getDbType()), getColumnDataTypeEnum(info.getDbType()));
    }

    /**
     * A new DDL helper for the database type.
     */
    public static IDatabaseDDLHelper<DDLTableInfo> getDatabaseDDLHelper(DatabaseTypeEnum databaseType) {
        if (databaseType == DatabaseTypeEnum.ClickHouse) {
            return new ClickhouseDatabaseDDLHelper();
        }
        return new KSqlDatabaseDDLHelper();
    }

    public static IDatabaseDDLHelper<DDLTableInfo> getDatabaseDDLHelper(long databaseSystemId) {
        return getDatabaseDDLHelper(getDatabaseCacheInfo(databaseSystemId).getDbType());
    }

    /**
     * The column type mapper of the database type.
     */
    public static IDatabaseDataTypeEnum getColumnDataTypeEnum(DatabaseTypeEnum databaseType) {
        return databaseType == DatabaseTypeEnum.ClickHouse ? ClickhouseDataTypeEnum.String : KSqlDataTypeEnum.Varchar;
    }

    public static IDatabaseDataTypeEnum getColumnDataTypeEnum(long databaseSystemId) {
        return getColumnDataTypeEnum(getDatabaseCacheInfo(databaseSystemId).getDbType());
    }

    public static String getKSQLDialectPrefix(DatabaseTypeEnum databaseType) {
        return databaseType == DatabaseTypeEnum.ClickHouse ? "" : KSQL_Dialect_Prefix;
    }

    /**
     * The prefix of native SQL run on the database system: KSQL_Dialect_Prefix for KSQL, empty
     * for ClickHouse.
     */
    public static String getKSQLDialectPrefix(long databaseSystemId) {
        return getKSQLDialectPrefix(getDatabaseCacheInfo(databaseSystemId).getDbType());
    }

    public static DatabaseTypeEnum getUniversal_Journal_DatabaseType(long databaseSystemId) {
        return getDatabaseCacheInfo(databaseSystemId).getDbType();
    }

    public static DBRoute getUniversal_Journal_DBRoute(long databaseSystemId) {
        return DBRoute.of(getDatabaseCacheInfo(databaseSystemId).getDbRouteKey());
    }

    /**
     * Ids of the enabled database systems that take part in the universal journal sync.
     */
    public static List<Long> getActive_UJ_DatabaseSystem_IdList() {
        return FahDatabaseInfoDao.getInstance().getActiveDataBaseSystemIds_for_UJSync();
    }

    /**
     * A meta builder that adds the field groups (in group order, fields in their order) to a
     * template table's metadata; fields the template already has keep the template's definition.
     */
    public static IFahDatabaseDDLMetaBuilder<DDLTableInfo> getFahDatabaseDDLMetaBuilder(long databaseSystemId,
            Map<PairTuple<String, String>, Map<String, DDLTableFieldInfo>> fieldGrps) {
        // The database system must exist, as for the other look-ups.
        getDatabaseCacheInfo(databaseSystemId);
        return templateTableMeta -> {
            DDLTableInfo result = new DDLTableInfo(templateTableMeta.getTableName());
            result.setOutputDropBeforeCreateTable(templateTableMeta.isOutputDropBeforeCreateTable());
            templateTableMeta.getFields().forEach(result::addField);
            if (fieldGrps != null) {
                for (Map<String, DDLTableFieldInfo> grp : fieldGrps.values()) {
                    for (DDLTableFieldInfo field : grp.values()) {
                        if (!result.containsField(field.getNumber())) {
                            result.addField(field);
                        }
                    }
                }
            }
            return result;
        };
    }
}
