/*
 * Adapts query and execute calls to FahDB using a database route supplied by each subclass.
 * Subclasses also supply database-specific SQL fragments: type mapping, null comparisons and date
 * formatting. The three-argument query and execute send null or empty params to the parameterless
 * FahDB call, so callers may pass null. The parameterless calls reach FahDB directly rather than
 * through the other overload.
 */
package kd.fi.vla.fah.dao.service;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.drivers.common.IDatabaseDataTypeEnum;

/**
 * @description: 底层的 DimVlaQueryDaoService 封装，便于 执行语句的兼容
 */
public abstract class AbstractDimVlaDataQueryDaoService implements IDimVlaDataQueryService {

    /**
     * 获取数据库路由
     *
     * @return
     */
    @Override
    public abstract DBRoute getDBRoute();

    /**
     * 查询 sql 返回dataset
     *
     * @param algoKey
     * @param sql
     * @param params
     * @return
     */
    @Override
    public DataSet queryDataSet(String algoKey, String sql, Object[] params) {
        // Null or empty params fall through to the call without a parameter array.
        return params == null || params.length == 0 ? FahDB.queryDataSet(algoKey,getDBRoute(), sql) : FahDB.queryDataSet(algoKey, getDBRoute(), sql, params);
    }

    /**
     *
     * @param dataValueType 数据对应类型
     * @return
     */
    public abstract IDatabaseDataTypeEnum getDatabaseDataTypeEnum(DataValueTypeEnum dataValueType);


    @Override
    public DataSet queryDataSet(String algoKey, String sql) {
        return FahDB.queryDataSet(algoKey,getDBRoute(), sql);
    }

    @Override
    public boolean executeSql(String sql, Object[] params) {
        // The same null-or-empty rule as queryDataSet applies here.
        return params == null || params.length == 0 ? FahDB.execute(getDBRoute(),sql) : FahDB.execute(getDBRoute(), sql, params);
    }

    @Override
    public boolean executeSql(String sql) {
        return FahDB.execute(getDBRoute(),sql);
    }

    /**
     * Each dialect returns the SQL rewritten into a form it accepts, such as with a prefix or
     * trailing settings.
     */
    public abstract String reportCorrectSqlGrammatical(String sql);

    public abstract String genNullValueCompare(DataValueTypeEnum dimDataType);

    /**
     * 查看表是否存在
     *
     * @param tableName
     * @return
     */
    @Override
    public boolean existTable(String tableName) {
        return FahDB.existTable(getDBRoute(), tableName);
    }

    /**
     * The returned text is a SQL expression to splice into a statement, not a bound parameter.
     */
    public abstract String formatDateStr(Date formatDate);

    public abstract String formatDateValueStr(String dataColumnName, int dateType);
}
