package kd.fi.v2.fah.sqlbuilder.impl;

import java.util.List;
import java.util.function.Supplier;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;

/**
 * 批量插入SQL构造器: 一张表的字段列表加上按行保存的参数, 自身即为参数缓冲区
 *
 * @param <T> 批次号类型
 */
public class BaseInsertSqlBuilder<T> implements ISqlParamBuffer {

    protected final T batchId;
    protected final String tableName;
    protected IDataTableStorage storage;
    protected String[] fields = new String[0];
    protected DBRoute dbRoute;
    /** 浏览模式: 只在已有行上移动, 不追加新行 */
    protected boolean viewMode;
    protected Supplier<Object[]> newRowSupplier;
    protected int cursor = -1;

    public BaseInsertSqlBuilder(T batchId, String tableName, IDataTableStorage storage) {
        this.batchId = batchId;
        this.tableName = tableName;
        this.storage = storage;
    }

    public BaseInsertSqlBuilder(T batchId, String tableName, int columnCnt, int initialSize) {
        this(batchId, tableName, new SimpleTableRowStorage<T, String>(batchId, null, columnCnt, initialSize));
    }

    public T getBatchId() {
        return batchId;
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public DBRoute getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    public void setNewRowSupplier(Supplier<Object[]> newRowSupplier) {
        this.newRowSupplier = newRowSupplier;
    }

    public IDataTableStorage __getSqlParmaTableStorage() {
        return storage;
    }

    public ISqlParamBuffer getSqlParamBuffer() {
        return this;
    }

    public List<Object[]> getSqlParams() {
        return storage.getRows();
    }

    public int getRowCnt() {
        return storage.size();
    }

    /**
     * 参与插入的字段序号; 子类可排除非表字段
     */
    protected boolean isInsertField(int columnIdx) {
        return true;
    }

    public String getInsertSql() {
        StringBuilder columns = new StringBuilder();
        StringBuilder holders = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (!isInsertField(i)) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(", ");
                holders.append(", ");
            }
            columns.append(fields[i]);
            holders.append('?');
        }
        return "insert into " + tableName + " (" + columns + ") values (" + holders + ")";
    }

    /**
     * 一行的插入参数, 与getInsertSql的字段一一对应
     */
    public Object[] getInsertParams(Object[] row) {
        int cnt = 0;
        for (int i = 0; i < fields.length; i++) {
            if (isInsertField(i)) {
                cnt++;
            }
        }
        Object[] params = new Object[cnt];
        for (int i = 0, p = 0; i < fields.length; i++) {
            if (isInsertField(i)) {
                params[p++] = row[i];
            }
        }
        return params;
    }

    @Override
    public int moveToNextParamRow() {
        if (cursor + 1 < storage.size()) {
            return ++cursor;
        }
        if (viewMode) {
            return -1;
        }
        storage.addRow(newRowSupplier != null ? newRowSupplier.get() : new Object[storage.getColumnCnt()]);
        return cursor = storage.size() - 1;
    }

    @Override
    public Object[] getCurrentRow() {
        return storage._getRowDataValue(cursor);
    }

    @Override
    public Object get(int columnIdx) {
        return getCurrentRow()[columnIdx];
    }

    @Override
    public void set(int columnIdx, Object value) {
        getCurrentRow()[columnIdx] = value;
    }

    @Override
    public void directBatchSetValue(Object[] values) {
        System.arraycopy(values, 0, getCurrentRow(), 0, values.length);
    }
}
