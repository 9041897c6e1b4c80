/*
 * Batch insert builder for one table: the field list plus parameter rows kept in a row storage,
 * with the builder itself as the parameter buffer and cursor. It can also be built from column
 * definitions, where constant, key and sequence columns get values on insert; a row appended by the
 * cursor but never written is dropped when writing ends.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.sqlbuilder.IAddSqlColumn;
import kd.fi.v2.fah.sqlbuilder.IRandomAccessSqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;

/**
 * 批量插入SQL构造器: 一张表的字段列表加上按行保存的参数, 自身即为参数缓冲区
 *
 * @param <T> 批次号类型
 */
public class BaseInsertSqlBuilder<T> implements ISqlParamBuffer {

    /**
     * Batch number handed to the row storage when this builder creates its own storage; subclasses
     * may also write it into their rows.
     */
    protected final T batchId;
    protected final String tableName;
    protected IDataTableStorage storage;
    /**
     * Column names used while no column definitions exist. It starts empty, so until setFields is
     * called getInsertSql yields an empty column list and getPK_Column_Index returns 0.
     */
    protected String[] fields = new String[0];
    protected DBRoute dbRoute;
    /** 浏览模式: 只在已有行上移动, 不追加新行 */
    protected boolean viewMode;
    /**
     * Creates the array for each row that moveToNextParamRow appends. When it is null, the row
     * width is the storage column count.
     */
    protected Supplier<Object[]> newRowSupplier;
    /**
     * Index of the current row in storage, and -1 before the first move. moveToNextParamRow,
     * setCurrentRow, completeAndPack, clear and storage replacement change it.
     */
    protected int cursor = -1;
    /** 当前行是否已有数据: 移到已有行, 或追加后写入过值 */
    protected boolean currentRowChanged;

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

    /**
     * 在已有行上随机定位的缓冲区视图, 与本构造器共享行数据, 游标独立; 没有下一行时 moveToNextParamRow 返回-1
     */
    public IRandomAccessSqlParamBuffer getRandomAccessSqlParamBuffer() {
        // The view keeps its own rowIndex, so moving it leaves this builder's cursor and
        // currentRowChanged untouched. Its writes go straight into the shared row arrays and set
        // no change flag.
        return new IRandomAccessSqlParamBuffer() {
            int rowIndex = -1;

            @Override
            public void setCurrentRow(int index) {
                // The index is kept as given; getCurrentRow passes it straight to the storage.
                rowIndex = index;
            }

            @Override
            public int moveToNextParamRow() {
                // Never appends rows: with 3 rows and rowIndex 2 it returns -1 and leaves rowIndex
                // at 2.
                return rowIndex + 1 < storage.size() ? ++rowIndex : -1;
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
                // Copies only values.length leading entries, so later columns keep their old
                // values.
                System.arraycopy(values, 0, getCurrentRow(), 0, values.length);
            }

            @Override
            public Object[] getCurrentRow() {
                return storage._getRowDataValue(rowIndex);
            }
        };
    }

    /**
     * 按列定义方式构造(见 IAddSqlColumn): 参数行只含固定位置列与动态列, 常量、主键、序号在插入时取值
     *
     * @param pkGenerator 主键生成函数(表名, 个数)
     */
    public BaseInsertSqlBuilder(T batchId, String tableName, BiFunction<String, Integer, Object[]> pkGenerator) {
        // The storage is created with 0 columns and room for 16 rows, because row width comes from
        // newRowSupplier rather than from the storage.
        this(batchId, tableName, new SimpleTableRowStorage<T, String>(batchId, null, 0, 16));
        this.columnDefs = new SqlColumnDefinitions(pkGenerator);
        // The lambda reads the writeable count at each call, so columns added after construction
        // widen rows appended later.
        this.newRowSupplier = () -> new Object[columnDefs.getWriteableColumnCnt()];
    }

    /**
     * 按列定义方式构造的构造器, 主键用DB.genLongIds生成
     */
    public static BaseInsertSqlBuilder<Long> create(Long batchId, String tableName) {
        // The cast picks the BiFunction constructor over the IDataTableStorage one, which a bare
        // null would make ambiguous. The null generator leaves key generation to
        // SqlColumnDefinitions.
        return new BaseInsertSqlBuilder<>(batchId, tableName, (BiFunction<String, Integer, Object[]>) null);
    }

    /**
     * 替换参数行存储(如直接使用查询结果作参数行), 游标回到尚未移到任何行的状态
     */
    public void __setSqlParmaTableStorage(IDataTableStorage storage) {
        this.storage = storage;
        // The old index may point past the rows of the new storage, so the cursor is reset.
        this.cursor = -1;
        this.currentRowChanged = false;
    }

    /** 按列定义方式构造时的列定义, 否则为null(按fields插入) */
    protected SqlColumnDefinitions columnDefs;

    protected SqlColumnDefinitions getColumnDefs() {
        // The first add call switches a fields-based builder to column-definition mode. From then
        // on, getInsertSql, getInsertParams and getSqlColumnNames ignore fields, and the row
        // supplier set earlier is replaced.
        if (columnDefs == null) {
            columnDefs = new SqlColumnDefinitions(null);
            newRowSupplier = () -> new Object[columnDefs.getWriteableColumnCnt()];
        }
        return columnDefs;
    }

    public int addConstantValueColumn(String columnName, Object value) {
        // Each add returns the column's position among all columns, not its slot in the parameter
        // row. Only fixed-position and flex columns take a slot.
        return getColumnDefs().addColumn(columnName, IAddSqlColumn.ColumnGrpType.ConstantColumn, value);
    }

    public int addPKColumn(String columnName, Object... params) {
        return getColumnDefs().addColumn(columnName, IAddSqlColumn.ColumnGrpType.PKColumn, null);
    }

    public int addSequenceColumn(String columnName, Object... params) {
        return getColumnDefs().addColumn(columnName, IAddSqlColumn.ColumnGrpType.SequenceColumn, null);
    }

    public int addFixPosColumn(String columnName, Object... params) {
        return getColumnDefs().addColumn(columnName, IAddSqlColumn.ColumnGrpType.FixPosColumn, null);
    }

    public int addFlexColumn(String columnName, Object... params) {
        return getColumnDefs().addColumn(columnName, IAddSqlColumn.ColumnGrpType.FlexColumn, null);
    }

    /**
     * 删除指定分组的列并清空参数行
     */
    public void cleanColumns(IAddSqlColumn.ColumnGrpType[] grpTypes) {
        getColumnDefs().cleanColumns(grpTypes);
        // Existing rows are dropped because their slots no longer match the renumbered writeable
        // columns.
        clear();
    }

    public void setPK_Column_Index(int columnIdx) {
        getColumnDefs().setPKColumnIndex(columnIdx);
    }

    public void setSeq_Column_Index(int columnIdx) {
        getColumnDefs().setSeqColumnIndex(columnIdx);
    }

    public void setNeedAutoUpdateSeqNo(boolean needAutoUpdateSeqNo) {
        getColumnDefs().setNeedAutoUpdateSeqNo(needAutoUpdateSeqNo);
    }

    public void setStartSeqNo(int startSeqNo) {
        getColumnDefs().setStartSeqNo(startSeqNo);
    }

    public int getWriteableColumnCnt() {
        // Without column definitions, the width is the storage column count.
        return columnDefs == null ? storage.getColumnCnt() : columnDefs.getWriteableColumnCnt();
    }

    public String getSqlTableName() {
        return tableName;
    }

    /**
     * 全部列名, 按加入顺序(未按列定义构造时为fields)
     */
    public List<String> getSqlColumnNames() {
        return columnDefs == null ? Arrays.asList(fields) : columnDefs.getColumnNames();
    }

    /**
     * 动态列中, 字段用途为 fieldUsageType 的字段(按列名在 flexFieldLookup 中查找)在参数行中的位置
     */
    public int[] getFlexFieldAccessPos(FlexFieldGrpCfg flexFieldLookup, int fieldUsageType) {
        // Without column definitions there are no flex columns, so the result is an empty array.
        List<Object[]> flexColumns = columnDefs == null ? Collections.emptyList() : columnDefs.getFlexColumnPos();
        int[] buf = new int[flexColumns.size()];
        int cnt = 0;
        for (Object[] flexColumn : flexColumns) {
            // A null lookup or an unknown field number skips the column.
            FlexFieldCfg fieldCfg = flexFieldLookup == null ? null : flexFieldLookup.getFlexFieldCfgByFlexFieldNum((String) flexColumn[1]);
            if (fieldCfg != null && fieldCfg.getFieldUsageType() == fieldUsageType) {
                buf[cnt++] = (Integer) flexColumn[0];
            }
        }
        // buf is sized for every flex column, and the copy trims the unused tail: 4 flex columns
        // with 2 matches give a 2-element array.
        return Arrays.copyOf(buf, cnt);
    }

    @Override
    public void clearDataChangeFlag() {
        currentRowChanged = false;
    }

    /**
     * 已写入的参数行; 末尾由 moveToNextParamRow 追加而未写入任何值的行不在其中
     */
    public List<Object[]> getSqlParams() {
        List<Object[]> rows = storage.getRows();
        // After writing 2 rows and calling moveToNextParamRow once more, storage holds 3 rows and
        // this returns a subList view of the first 2.
        return hasUnwrittenLastRow() ? rows.subList(0, rows.size() - 1) : rows;
    }

    private boolean hasUnwrittenLastRow() {
        // Moving onto an existing row sets currentRowChanged, so only a row freshly appended in
        // write mode, still last and never written, counts here.
        return !viewMode && cursor >= 0 && cursor == storage.size() - 1 && !currentRowChanged;
    }

    public int getRowCnt() {
        return storage.size();
    }

    /**
     * 所有行中某一列的值, 按行顺序
     */
    @SuppressWarnings("unchecked")
    public <V> List<V> getColumnAllValues(int columnIdx) {
        List<V> values = new ArrayList<>(storage.size());
        for (Object[] row : storage) {
            // The cast is unchecked: a value of another type fails only where the caller uses it
            // as V.
            values.add((V) row[columnIdx]);
        }
        return values;
    }

    /**
     * 参与插入的字段序号; 子类可排除非表字段
     */
    protected boolean isInsertField(int columnIdx) {
        return true;
    }

    public String getInsertSql() {
        if (columnDefs != null) {
            return columnDefs.buildInsertSql(tableName);
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder holders = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (!isInsertField(i)) {
                continue;
            }
            // The separator goes before every inserted column except the first, so skipped fields
            // leave no stray commas.
            if (columns.length() > 0) {
                columns.append(", ");
                holders.append(", ");
            }
            columns.append(fields[i]);
            holders.append('?');
        }
        // For fields {fid, fname} in table t, this gives insert into t (fid, fname) values (?, ?).
        return "insert into " + tableName + " (" + columns + ") values (" + holders + ")";
    }

    /**
     * 一行的插入参数, 与getInsertSql的字段一一对应
     */
    public Object[] getInsertParams(Object[] row) {
        if (columnDefs != null) {
            return columnDefs.buildInsertParams(tableName, row);
        }
        // The first pass sizes the array, and the second copies values in field order to match the
        // placeholders. The row needs at least fields.length entries.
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
        // An existing row ahead is reused instead of appending. It is marked changed, so
        // completeAndPack never drops it.
        if (cursor + 1 < storage.size()) {
            currentRowChanged = true;
            return ++cursor;
        }
        // In view mode the cursor stays on the last row and -1 is returned.
        if (viewMode) {
            return -1;
        }
        storage.addRow(newRowSupplier != null ? newRowSupplier.get() : new Object[storage.getColumnCnt()]);
        // The appended row counts as unwritten until set or directBatchSetValue writes to it. If
        // nothing is written before completeAndPack, that call removes it.
        currentRowChanged = false;
        return cursor = storage.size() - 1;
    }

    /**
     * 写入模式下尚未移到任何行时, 先追加第一行
     */
    @Override
    public Object[] getCurrentRow() {
        if (cursor < 0 && !viewMode) {
            moveToNextParamRow();
        }
        return storage._getRowDataValue(cursor);
    }

    /**
     * 结束写入: 丢弃末尾由 moveToNextParamRow 追加而未写入任何值的行
     */
    public void completeAndPack() {
        if (hasUnwrittenLastRow()) {
            // The post-decrement removes the row at the cursor and then steps back: rows 0..2 with
            // cursor 2 leave rows 0..1 and cursor 1.
            storage.getRows().remove(cursor--);
            // Marking the new current row as changed stops a second call from removing a written
            // row.
            currentRowChanged = true;
        }
    }

    /**
     * 清空所有行, 回到尚未移到任何行的状态
     */
    public void clear() {
        storage.getRows().clear();
        cursor = -1;
        currentRowChanged = false;
    }

    /**
     * 已缓存的参数行数
     */
    public int getSqlParamRowCnt() {
        return storage.size();
    }

    /**
     * 直接追加一行参数(不经过当前行游标)
     *
     * @param copyRow 是否复制该行; 否则保存该行数组本身
     */
    public void directAddRows(Object[] row, Boolean copyRow) {
        // A null copyRow means no copy is made. The stored row is then the caller's array, so the
        // caller's later changes show up in it.
        Object[] newRow = Boolean.TRUE.equals(copyRow) ? Arrays.copyOf(row, row.length) : row;
        storage.addRow(newRow);
        // Setting the flag keeps hasUnwrittenLastRow false for the current cursor.
        currentRowChanged = true;
    }

    /**
     * 同 directAddRows, 用于只作序列化(保存)的行
     */
    public void _directAddRowsEx(Object[] row, Boolean copyRow) {
        directAddRows(row, copyRow);
    }

    /**
     * 行主键列的位置: 分录表为 fentryid 列, 否则为 fid 列(都没有时为第0列)
     */
    public int getPK_Column_Index() {
        // A fentryid column wins wherever it appears; otherwise the first fid is used. For
        // example, {fid, fentryid} gives 1, {fname, fid} gives 1, and {fname} gives 0.
        int fidIdx = -1;
        for (int i = 0; i < fields.length; i++) {
            if ("fentryid".equalsIgnoreCase(fields[i])) {
                return i;
            }
            if (fidIdx < 0 && "fid".equalsIgnoreCase(fields[i])) {
                fidIdx = i;
            }
        }
        return Math.max(fidIdx, 0);
    }

    /**
     * 清空已缓存的参数行(写入数据库之后复用构造器)
     */
    public void clearSqlParamData() {
        clear();
    }

    /**
     * 当前行的序号, 尚未移到任何行时为-1
     */
    public int getCurrentRowIndex() {
        return cursor;
    }

    /**
     * 行数据 -> 创建这份行数据的构造器(DTO自身的构造器); 视图的构造器定位行时一并定位它
     */
    private static final Map<IDataTableStorage, WeakReference<BaseInsertSqlBuilder<?>>> STORAGE_OWNERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * 登记本构造器为其行数据的创建者
     */
    public void registerAsStorageOwner() {
        // Registering again for the same storage replaces the earlier owner. The map holds the
        // storage key and this builder only weakly.
        STORAGE_OWNERS.put(storage, new WeakReference<>(this));
    }

    /**
     * 把游标定位到指定的已有行; 同时定位行数据的创建者(DTO本身), 使在视图上定位后经DTO读写的是该行
     */
    public void setCurrentRow(int rowIndex) {
        cursor = rowIndex;
        currentRowChanged = true;
        // The owner is looked up by this builder's storage. A view built over a DTO's storage that
        // moves to row 5 therefore also puts the DTO's cursor on row 5.
        WeakReference<BaseInsertSqlBuilder<?>> ownerRef = STORAGE_OWNERS.get(storage);
        BaseInsertSqlBuilder<?> owner = ownerRef == null ? null : ownerRef.get();
        // When this builder is the owner, its fields are already set, so it is skipped.
        if (owner != null && owner != this) {
            owner.cursor = rowIndex;
            owner.currentRowChanged = true;
        }
    }

    /**
     * 把所有已缓存行的某一列设为同一个值
     */
    public void setColumnValue(int columnIdx, Object value) {
        // Every row the storage iterates is written, including an appended row not yet written.
        for (Object[] row : storage) {
            row[columnIdx] = value;
        }
    }

    /**
     * 按行顺序取各行中指定列的值(每行一个数组, 顺序同 columnPos)
     *
     * @param distinct 为真时去掉重复的结果
     */
    public java.util.Iterator<Object[]> selectSqlParamDataRows(int[] columnPos, boolean distinct) {
        List<Object[]> result = new ArrayList<>(storage.size());
        java.util.Set<List<Object>> seen = distinct ? new java.util.HashSet<>() : null;
        for (Object[] row : storage) {
            Object[] values = new Object[columnPos.length];
            for (int i = 0; i < columnPos.length; i++) {
                values[i] = row[columnPos[i]];
            }
            // Arrays.asList makes the set compare rows element by element, and the first
            // occurrence is kept: rows (1,a), (1,a), (2,b) yield (1,a) and (2,b).
            if (seen == null || seen.add(java.util.Arrays.asList(values))) {
                result.add(values);
            }
        }
        return result.iterator();
    }

    /**
     * 插入语句(参数占位), 与 getInsertParams 的参数对应
     *
     * @param isUpdate 插入构造器只生成插入语句, 须为false
     */
    public StringBuilder buildSqlStatement(boolean isUpdate) {
        if (isUpdate) {
            // Refuses update statements.
            throw new UnsupportedOperationException("Insert builder only builds insert statements: " + tableName);
        }
        return new StringBuilder(getInsertSql());
    }

    /**
     * 依次处理每一行的数据(可直接修改行中的值)
     */
    public void _forEachRow(IRowConsumer rowConsumer) {
        // The arrays passed are the stored rows themselves, so changes made by the consumer
        // persist.
        for (Object[] row : storage) {
            rowConsumer.accept(row);
        }
    }

    /**
     * 行数据处理
     */
    public interface IRowConsumer {
        void accept(Object[] row);
    }

    @Override
    public Object get(int columnIdx) {
        // Reads through getCurrentRow, so in write mode a read before any move appends the first
        // row.
        return getCurrentRow()[columnIdx];
    }

    @Override
    public void set(int columnIdx, Object value) {
        getCurrentRow()[columnIdx] = value;
        // Marks the row as written, so getSqlParams and completeAndPack keep it.
        currentRowChanged = true;
    }

    @Override
    public void directBatchSetValue(Object[] values) {
        System.arraycopy(values, 0, getCurrentRow(), 0, values.length);
        currentRowChanged = true;
    }
}
