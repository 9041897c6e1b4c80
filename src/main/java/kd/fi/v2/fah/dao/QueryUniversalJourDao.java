/*
 * Turns business numbers into database ids: for an explicit list or an inclusive range of numbers
 * in a caller-chosen table, and for orgs, account tables, book types and account ranges in fixed
 * tables. Each method is a static one-shot query; the generic pair takes the table and DBRoute
 * from the caller, the rest use the sys or gl route. All tag their queries with FahReverseDao's
 * class name. Empty, null or 0L returns mark missing input or no match, as noted per method.
 */
package kd.fi.v2.fah.dao;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;

public class QueryUniversalJourDao {

    public static Map<String, Long> queryIdByNumber(Collection<String> queryNumbers, DBRoute dbRoute, String tableName) {
        // Null or empty input yields an immutable empty map, so callers must not add to the result
        // in that case.
        if(queryNumbers==null || queryNumbers.isEmpty() || dbRoute==null || tableName==null) return Collections.emptyMap();

        SqlBuilder sql = new SqlBuilder();
        // The table name becomes part of the statement text, so it must name a table having
        // fnumber and fid columns.
        sql.append(String.format("select t.fnumber, t.fid from %s t where", tableName));
        sql.appendIn("t.fnumber ", queryNumbers.toArray());
        Map<String,Long> result = new HashMap<>(queryNumbers.size());
        try(DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), dbRoute, sql)){
            // Columns are read by position, fnumber then fid, matching the select order; a
            // repeated number keeps the id of the last row read.
            for(Row row:dataSet) result.put(row.getString(0), row.getLong(1));
        }
        return result;
    }

    public static Map<String, Long> queryIdByNumber(String startNumber, String endNumber, DBRoute dbRoute, String tableName) {
        if(dbRoute==null || tableName==null) return Collections.emptyMap();

        SqlBuilder sql = new SqlBuilder();
        sql.append(String.format("select t.fnumber, t.fid from %s t where", tableName));
        // The range is inclusive at both ends and compares fnumber as strings, so start A01 and
        // end A05 also take in A02x.
        sql.append("t.fnumber >= ?",startNumber);
        sql.append("and t.fnumber <= ?",endNumber);
        Map<String,Long> result = new HashMap<>(64);
        try(DataSet dataSet = DB.queryDataSet(FahReverseDao.class.getName(), dbRoute, sql)){
            for(Row row:dataSet) result.put(row.getString(0), row.getLong(1));
        }
        return result;
    }

    public static Set<Long> getOrgIdSet(Set<String> orgNumberSet) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select t.fid from t_org_org t where");
        // orgNumberSet must be non-null because toArray is called on it; unknown numbers are just
        // absent, so the result can be smaller than the input.
        sql.appendIn("t.fnumber ", orgNumberSet.toArray());
        Set<Long> orgIdSet = new HashSet<>(16);
        try(DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), DBRoute.of("sys"), sql)){
            for(Row row:dataSet) orgIdSet.add(row.getLong("fid"));
        }
        return orgIdSet;
    }

    public static Long getAccountTableId(String accountTableNumber) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select t.fid from t_bd_accounttable t where");
        sql.append("t.fnumber = ?", accountTableNumber);
        // Returns the fid of the first row read from the gl route; 0L, not null, means no account
        // table has that number.
        try(DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), DBRoute.of("gl"), sql)){
            if (dataSet.hasNext()) return dataSet.next().getLong("fid");
        }
        return 0L;
    }

    public static Long getBookTypeId(String bookTypeNumber) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select t.fid from t_bd_accountbookstype t where");
        sql.append("t.fnumber = ?", bookTypeNumber);
        // Same lookup shape as getAccountTableId, for book types; 0L again means no match.
        try(DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), DBRoute.of("gl"), sql)){
            if (dataSet.hasNext()) return dataSet.next().getLong("fid");
        }
        return 0L;
    }

    public static Set<Long> getAccountIdSet(String accountStartNumber, String accountEndNumber) {
        // A missing bound yields null rather than an empty set, so callers can tell "no range
        // given" apart from "no accounts in range".
        if(null==accountStartNumber || null==accountEndNumber) return null;
        SqlBuilder sql = new SqlBuilder();
        sql.append("select t.fid from t_bd_account t where");
        // Both bounds are inclusive and compared as strings, as in the range overload of
        // queryIdByNumber.
        sql.append("t.fnumber >= ?",accountStartNumber);
        sql.append("and t.fnumber <= ?",accountEndNumber);
        Set<Long> accountIdSet = new HashSet<>(16);
        try(DataSet dataSet = FahDB.queryDataSet(FahReverseDao.class.getName(), DBRoute.of("gl"), sql)){
            for(Row row:dataSet) accountIdSet.add(row.getLong("fid"));
        }
        return accountIdSet;
    }


}
