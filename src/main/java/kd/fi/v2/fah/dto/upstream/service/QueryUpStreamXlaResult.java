/*
 * Result of a query of upstream subledger entries, holding each row's values in the order of the
 * queried fields. It is itself the result set handler that reads the rows; getValue gives null for
 * a field that was not queried.
 */
package kd.fi.v2.fah.dto.upstream.service;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.ResultSetHandler;
import kd.fi.v2.fah.dto.upstream.xla.QueryUpSteamXlaFieldEnum;

/**
 * 上游分录查询结果: 按查询字段顺序保存每行的值; 本身作为结果集处理器读取查询结果
 */
public class QueryUpStreamXlaResult implements ResultSetHandler<QueryUpStreamXlaResult> {

    private final QueryUpSteamXlaFieldEnum[] queryFields;

    private final List<Object[]> rows = new ArrayList<>(16);

    public QueryUpStreamXlaResult(QueryUpSteamXlaFieldEnum[] queryFields) {
        this.queryFields = queryFields;
    }

    @Override
    public QueryUpStreamXlaResult handle(ResultSet rs) throws Exception {
        int columnCnt = queryFields.length;
        while (rs.next()) {
            Object[] row = new Object[columnCnt];
            for (int i = 0; i < columnCnt; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return this;
    }

    public QueryUpSteamXlaFieldEnum[] getQueryFields() {
        return queryFields;
    }

    public List<Object[]> getRows() {
        return Collections.unmodifiableList(rows);
    }

    public int size() {
        return rows.size();
    }

    /**
     * 某行某字段的值; 字段不在查询字段中时为null
     */
    public Object getValue(int rowIdx, QueryUpSteamXlaFieldEnum field) {
        for (int i = 0; i < queryFields.length; i++) {
            if (queryFields[i] == field) {
                return rows.get(rowIdx)[i];
            }
        }
        return null;
    }
}
