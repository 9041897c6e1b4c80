/*
 * Base of the DTO collections that hold table rows as arrays in an insert SQL builder's storage and
 * read or write the current row by column index. A new collection appends a row of default values
 * when moved past its last row; a view from createViewDTO shares the same rows and only moves over
 * them. Extension columns can be added after the declared fields.
 */
package kd.fi.v2.fah.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.dtoquery.DTOQueryFilterBuilder;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;

/**
 * 按表行保存数据的DTO集合基类: 行数据存放在插入构造器的参数表中, 按列序号读写当前行。
 * 新建的集合在移过末行时追加带默认值的新行; createViewDTO得到的视图共享同一份行数据,
 * 只在已有行上移动。
 */
public abstract class AbstractBaseDTOCollection {

    /**
     * Insert SQL builder that holds the row storage; every row read, write, clear and pack in this
     * class goes through it or through the buffer taken from it.
     */
    protected BaseInsertSqlBuilder __sqlBuilder;
    /**
     * Buffer over the current row, taken from the builder in rebuildSqlBuilderFields; all column
     * reads and writes use it.
     */
    protected ISqlParamBuffer sqlParamBuffer;
    /**
     * When TRUE, the new-row supplier fills a new row from createNewRowWithDefaultValue and the
     * extension defaults; otherwise the row is all nulls.
     */
    protected Boolean _create_new_row_with_default_value = Boolean.TRUE;
    /**
     * True only when the collection was built over an existing storage; passed to the builder's
     * setViewMode on every rebuild.
     */
    protected boolean _random_view_mode;
    /** 插入时是否为空的主键列生成主键 */
    protected boolean _auto_pk_function = true;
    /** 扩展列(如动态注册的维度字段), 排在DTO声明的字段之后 */
    protected final List<String> _extend_field_names = new ArrayList<>(4);
    /**
     * Kept parallel to _extend_field_names: entry i is the default of extension column i, since
     * addExtendColumn_InLoop adds to both lists together.
     */
    protected final List<Object> _extend_field_default_values = new ArrayList<>(4);

    /**
     * Same as a new collection with an initial size of 0.
     */
    protected AbstractBaseDTOCollection() {
        this(0);
    }

    /**
     * Creates its own row storage with room for initialSize rows and makes the builder its owner.
     */
    protected AbstractBaseDTOCollection(int initialSize) {
        initSQLBuilder(initialSize, null, false);
    }

    /**
     * Reads and writes the rows of the given storage in view mode; the builder is not registered
     * as its owner.
     */
    protected AbstractBaseDTOCollection(IDataTableStorage srcSqlParamStorage) {
        initSQLBuilder(0, srcSqlParamStorage, true);
    }

    /**
     * Fields come from every constant of the enum class, in the order the enum declares them.
     */
    public static SimpleBaseDTOMeta buildDtoMeta(String tableName, Class<? extends IFahDBFieldEnum> fieldEnumClass) {
        return new SimpleBaseDTOMeta(tableName, fieldEnumClass.getEnumConstants());
    }

    /**
     * Called from the constructors, so getDtoMeta and getTableName run before any subclass field
     * initializers and must not depend on them.
     */
    protected void initSQLBuilder(int initialSize, IDataTableStorage srcSqlParamStorage, boolean random_view_mode) {
        this._random_view_mode = random_view_mode;
        IDataTableStorage storage = srcSqlParamStorage != null ? srcSqlParamStorage
                : new SimpleTableRowStorage<Long, String>(System.currentTimeMillis(), null, getDtoMeta().getFieldCnt(), initialSize);
        this.__sqlBuilder = new BaseInsertSqlBuilder<>(System.currentTimeMillis(), getTableName(), storage);
        // Only a storage created here is claimed by the builder; a storage passed in keeps the
        // owner it already had.
        if (srcSqlParamStorage == null) {
            this.__sqlBuilder.registerAsStorageOwner();
        }
        // Done last so the builder's fields, new-row supplier and buffer all match this
        // collection.
        rebuildSqlBuilderFields();
    }

    /**
     * 使构造器的字段与DTO声明的字段一致, 并按DTO的模式与默认行取参数缓冲区
     */
    public void rebuildSqlBuilderFields() {
        // Declared DTO fields come first; extension columns are appended after them, e.g. 5
        // declared fields and 2 extension columns give 7 names, the extension names at indexes 5
        // and 6.
        String[] fieldNames = getDtoMeta().getFieldNames();
        int baseCnt = fieldNames.length;
        if (!_extend_field_names.isEmpty()) {
            fieldNames = Arrays.copyOf(fieldNames, baseCnt + _extend_field_names.size());
            for (int i = 0; i < _extend_field_names.size(); i++) {
                fieldNames[baseCnt + i] = _extend_field_names.get(i);
            }
        }
        __sqlBuilder.setFields(fieldNames);
        __sqlBuilder.setViewMode(_random_view_mode);
        // The supplier reads _extend_field_names and the default flag each time a row is made,
        // while baseCnt is fixed at this rebuild.
        __sqlBuilder.setNewRowSupplier(() -> {
            Object[] row = Boolean.TRUE.equals(_create_new_row_with_default_value)
                    ? createNewRowWithDefaultValue() : new Object[baseCnt];
            // 默认行可能不含非表字段(如扩展字段)的位置, 补齐到声明的字段数
            if (row.length < baseCnt) {
                // E.g. a default row of length 3 with 5 declared fields is padded with nulls to
                // length 5.
                row = Arrays.copyOf(row, baseCnt);
            }
            if (_extend_field_names.isEmpty()) {
                return row;
            }
            // With 2 extension columns the row grows to 7; those slots stay null unless the
            // default flag is TRUE.
            row = Arrays.copyOf(row, baseCnt + _extend_field_names.size());
            if (Boolean.TRUE.equals(_create_new_row_with_default_value)) {
                for (int i = 0; i < _extend_field_default_values.size(); i++) {
                    row[baseCnt + i] = _extend_field_default_values.get(i);
                }
            }
            return row;
        });
        this.sqlParamBuffer = __sqlBuilder.getSqlParamBuffer();
    }

    /**
     * 追加一个扩展列; 循环追加完后调用 rebuildSqlBuilderFields 生效, 应在写入数据行之前完成
     */
    public void addExtendColumn_InLoop(String fieldName, DataValueTypeEnum dataValueType, Object defaultValue) {
        // Only records the column; the builder's fields and rows change only after
        // rebuildSqlBuilderFields.
        _extend_field_names.add(fieldName);
        _extend_field_default_values.add(defaultValue);
    }

    /**
     * 设置当前行扩展列的值
     *
     * @param columnIdx         列序号
     * @param isExtendColumnIdx true: columnIdx 为扩展列中的序号(从0开始); false: columnIdx 为整行的列序号
     */
    public void setExtendColumnValue(int columnIdx, Object value, boolean isExtendColumnIdx) {
        // An extension index counts from the end of the declared fields: with 5 declared fields,
        // extension index 1 is row column 6.
        _setParamBufferColumnValue(isExtendColumnIdx ? getDtoMeta().getFieldCnt() + columnIdx : columnIdx, value);
    }

    /**
     * 所有行中某一列的不重复值, 按首次出现的顺序
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Set getColumnAllDistinctValues(int columnIdx) {
        // A LinkedHashSet keeps values in first-seen order and holds a null at most once.
        Set values = new LinkedHashSet<>();
        for (Object[] row : __getSqlParmaTableStorage()) {
            values.add(row[columnIdx]);
        }
        return values;
    }

    /**
     * 把所有行的某一列设为 valueFunc(行号) 的值
     */
    public void __batchSetColumn(int columnIdx, IntFunction<?> valueFunc) {
        // Row numbers start at 0 and follow the storage's iteration order.
        int rowIdx = 0;
        for (Object[] row : __getSqlParmaTableStorage()) {
            row[columnIdx] = valueFunc.apply(rowIdx++);
        }
    }

    /**
     * 插入时是否为空的主键列生成主键; 行数据已带主键时关闭
     */
    public void setAutoPKFunction(boolean autoPKFunction) {
        this._auto_pk_function = autoPKFunction;
    }

    public boolean isAutoPKFunction() {
        return _auto_pk_function;
    }

    /**
     * 清空所有行
     */
    public void clear() {
        __sqlBuilder.clear();
    }

    /**
     * 所有行中某一列的值, 按行顺序
     */
    public <V> List<V> getColumnAllValues(int columnIdx) {
        return __sqlBuilder.getColumnAllValues(columnIdx);
    }

    /**
     * 查询本DTO对应表的查询构造器, 结果装入本DTO
     *
     * @param selectAllFields 选择DTO声明的全部字段(含扩展列), 否则选择 *
     */
    public DTOQueryFilterBuilder buildSelectFromSql(Boolean selectAllFields) {
        return buildSelectFromSql(selectAllFields, null);
    }

    public DTOQueryFilterBuilder buildSelectFromSql(Boolean selectAllFields, String tableAlias) {
        return new DTOQueryFilterBuilder(this, selectAllFields, tableAlias, Boolean.FALSE);
    }

    /**
     * 按主键(第一个主键列)加载本表数据的查询构造器
     */
    public DTOQueryFilterBuilder buildLoadByPKSqlBuilder(Collection<Long> pks) {
        // Uses the first entry of getPKColumn, column 0 unless a subclass overrides it, and looks
        // up its name in the builder's current fields.
        String pkField = getInnerSqlBuilder().getFields()[getPKColumn()[0]];
        return buildSelectFromSql(Boolean.TRUE).where(pkField, "in", pks);
    }

    /**
     * 每一列的值转换器: 把查询读出的值转为该列的值类型; 扩展列转为文本
     */
    @SuppressWarnings("unchecked")
    public Function<Object, Object>[] getFieldValueConvertors() {
        IFahDBFieldEnum[] fields = getDtoMeta().getFields();
        // Sized for the declared fields plus the extension columns, so the array lines up with the
        // full row.
        Function<Object, Object>[] convertors = new Function[fields.length + _extend_field_names.size()];
        for (IFahDBFieldEnum field : fields) {
            DataValueTypeEnum valueType = field.getFieldDataValueType();
            // Indexed by each field's DB field index rather than loop order, so the convertor sits
            // at the same position as its column.
            convertors[field.getDBFieldIndex()] = valueType::convertValue;
        }
        // Every slot from the declared field count on belongs to an extension column; e.g. with 5
        // fields and 2 extension columns, slots 5 and 6 convert to String.
        for (int i = fields.length; i < convertors.length; i++) {
            convertors[i] = DataValueTypeEnum.String::convertValue;
        }
        return convertors;
    }

    /**
     * 结束写入, 丢弃末尾未写入任何值的新行
     */
    public void completeAndPack() {
        __sqlBuilder.completeAndPack();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public abstract AbstractBaseDTOCollection createViewDTO();

    @JSONField(serialize = false)
    @JsonIgnore
    public abstract SimpleBaseDTOMeta getDtoMeta();

    @JSONField(serialize = false)
    @JsonIgnore
    public abstract String getEntityName();

    @JSONField(serialize = false)
    @JsonIgnore
    public abstract String getTableName();

    /**
     * Default primary key is column 0; subclasses with another key override this.
     */
    public int[] getPKColumn() {
        return new int[]{0};
    }

    /**
     * May return fewer values than the declared fields; the new-row supplier pads the row with
     * nulls.
     */
    protected abstract Object[] createNewRowWithDefaultValue();

    /**
     * 一行各列均为默认值的新数据
     */
    public Object[] createEmptyRow() {
        // Gives only the subclass's default row, without extension column slots.
        return createNewRowWithDefaultValue();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataTableStorage __getSqlParmaTableStorage() {
        return __sqlBuilder.__getSqlParmaTableStorage();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BaseInsertSqlBuilder<?> getInnerSqlBuilder() {
        return __sqlBuilder;
    }

    public int moveToNextParamRow() {
        // Moves the buffer to the next row; a collection that is not in view mode gets a new row
        // from the supplier when moved past its last row.
        return sqlParamBuffer.moveToNextParamRow();
    }

    /**
     * 当前行的序号, 尚未移到任何行时为-1
     */
    @JSONField(serialize = false)
    @JsonIgnore
    public int getCurrentRowIndex() {
        return __sqlBuilder.getCurrentRowIndex();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public int getTotalRowCnt() {
        // Counts every row in the storage, not only the rows visited so far.
        return __getSqlParmaTableStorage().size();
    }

    public Object[] _getCurrentSqlBufferRow() {
        return sqlParamBuffer.getCurrentRow();
    }

    protected Object _getParamBufferColumnValue(int columnIdx) {
        // The column index is over the full row, extension columns included.
        return sqlParamBuffer.get(columnIdx);
    }

    protected void _setParamBufferColumnValue(int columnIdx, Object value) {
        sqlParamBuffer.set(columnIdx, value);
    }
}
