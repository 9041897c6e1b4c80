/*
 * Queries and statements on the analysis database (general journal and dimension tables), with its
 * database route and a check whether a table exists.
 */
package kd.fi.vla.fah.dao.service;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;

/**
 * 分析库(序时账及维度表)的查询与执行
 */
public interface IDimVlaDataQueryService {

    /**
     * 分析库的数据库路由
     */
    DBRoute getDBRoute();

    DataSet queryDataSet(String algoKey, String sql, Object[] params);

    DataSet queryDataSet(String algoKey, String sql);

    boolean executeSql(String sql, Object[] params);

    boolean executeSql(String sql);

    boolean existTable(String tableName);
}
