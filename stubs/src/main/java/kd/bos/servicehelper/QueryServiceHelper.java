/*
 * Stand-in for the host platform's query service: plain (non-cached) queries of entity data
 * through the ORM stand-in (kd.bos.orm.StandInOrm). Result rows are keyed by the selector items
 * as written ("a.b" or its alias).
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.StandInOrm;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return StandInOrm.queryCollection(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return StandInOrm.queryCollection(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return StandInOrm.queryCollection(entityName, selectFields, filters, orderBys, top);
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return StandInOrm.queryCollection(entityName, selectFields, filters, orderBys, -1);
    }

    /** The first matching row, or null. */
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = StandInOrm.queryCollection(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return StandInOrm.queryDataSet(entityName, selectFields, filters, orderBys, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        return StandInOrm.queryDataSet(entityName, selectFields, filters, orderBys, top);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return StandInOrm.exists(entityName, filters);
    }

    public static boolean exists(String entityName, Object pk) {
        return StandInOrm.exists(entityName, new QFilter("id", "=", pk).toArray());
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return StandInOrm.queryPrimaryKeys(entityName, filters, orderBys, top);
    }
}
