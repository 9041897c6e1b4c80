/*
 * Write-back requests that look up the source bill by the same key field: the source fields to
 * query (the key first) and the rows to fill per key value. completeAndPack builds the select list
 * and key filter; result rows are read into a fetch cache and used by field position.
 */
package kd.fi.v2.fah.models.mapping.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.fi.v2.fah.storage.IReadWritableMulValue;

/**
 * 按同一源单实体主键回查的回写请求: 需要查询的源单字段(第一个为主键), 及各主键需回写的数据行.
 * completeAndPack 后生成查询字段串和过滤条件; 读取查询结果行时, 行值缓存在 fetch 缓存中, 按字段位置取用.
 */
public class DataMappingWritebackSubContext {

    /**
     * 源单实体主键字段, 如 id、entryentity.id
     */
    private final String pkField;

    private final List<String> queryBillFields = new ArrayList<>(8);

    private final Map<Long, MappingWritebackDataRowCollection> pkToDataRows = new HashMap<>(16);

    private String queryBillSelectFieldString;

    private QFilter[] queryBillFilters;

    private Object[] fetchQueryRowData_cache;

    public DataMappingWritebackSubContext(String pkField) {
        this.pkField = pkField;
        this.queryBillFields.add(pkField);
    }

    /**
     * 登记回写: 主键为 pkValue 的源单数据的 billField 字段值, 写入数据行 dataRowRef 的 columnPos 列
     * (列为辅助项 Map 时以 outputFieldKey 为键)
     */
    public void addWritebackField(Long pkValue, String billField, IReadWritableMulValue<Object> dataRowRef,
                                  int columnPos, Object outputFieldKey) {
        int fetchPos = queryBillFields.indexOf(billField);
        if (fetchPos < 0) {
            queryBillFields.add(billField);
            fetchPos = queryBillFields.size() - 1;
        }
        pkToDataRows.computeIfAbsent(pkValue, k -> new MappingWritebackDataRowCollection())
                .getOrAddRow(dataRowRef).addWritebackField(columnPos, new MappingWritebackFieldInfo(outputFieldKey, fetchPos));
    }

    /**
     * 生成回查的字段串和主键过滤条件; 没有回写请求时不需查询, 查询字段为空
     */
    public void completeAndPack() {
        if (pkToDataRows.isEmpty()) {
            queryBillFields.clear();
            return;
        }
        queryBillSelectFieldString = String.join(",", queryBillFields);
        queryBillFilters = new QFilter[]{new QFilter(pkField, "in", new ArrayList<>(pkToDataRows.keySet()))};
        fetchQueryRowData_cache = new Object[queryBillFields.size()];
    }

    /**
     * 读取回查结果行的值到 fetch 缓存, 返回该行主键需回写的数据行; 没有需回写的数据时返回 null
     *
     * @param fetchRowData 是否把行值读入 fetch 缓存
     */
    public MappingWritebackDataRowCollection getFieldWriteBackInfo(Row row, boolean fetchRowData) {
        MappingWritebackDataRowCollection dataRows = pkToDataRows.get(row.getLong(0));
        if (dataRows != null && fetchRowData) {
            for (int i = 0; i < fetchQueryRowData_cache.length; i++) {
                fetchQueryRowData_cache[i] = row.get(i);
            }
        }
        return dataRows;
    }

    public String getPkField() {
        return pkField;
    }

    public List<String> getQueryBillFields() {
        return queryBillFields;
    }

    public String getQueryBillSelectFieldString() {
        return queryBillSelectFieldString;
    }

    public QFilter[] getQueryBillFilters() {
        return queryBillFilters;
    }

    public Object[] get_fetchQueryRowData_cache() {
        return fetchQueryRowData_cache;
    }
}
