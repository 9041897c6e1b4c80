package kd.fi.v2.fah.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.meta.SimpleBaseDTOMeta;
import kd.fi.v2.fah.sqlbuilder.ISqlParamBuffer;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;

/**
 * 按表行保存数据的DTO集合基类: 行数据存放在插入构造器的参数表中, 按列序号读写当前行。
 * 新建的集合在移过末行时追加带默认值的新行; createViewDTO得到的视图共享同一份行数据,
 * 只在已有行上移动。
 */
public abstract class AbstractBaseDTOCollection {

    protected BaseInsertSqlBuilder __sqlBuilder;
    protected ISqlParamBuffer sqlParamBuffer;
    protected Boolean _create_new_row_with_default_value = Boolean.TRUE;
    protected boolean _random_view_mode;

    protected AbstractBaseDTOCollection() {
        this(0);
    }

    protected AbstractBaseDTOCollection(int initialSize) {
        initSQLBuilder(initialSize, null, false);
    }

    protected AbstractBaseDTOCollection(IDataTableStorage srcSqlParamStorage) {
        initSQLBuilder(0, srcSqlParamStorage, true);
    }

    public static SimpleBaseDTOMeta buildDtoMeta(String tableName, Class<? extends IFahDBFieldEnum> fieldEnumClass) {
        return new SimpleBaseDTOMeta(tableName, fieldEnumClass.getEnumConstants());
    }

    protected void initSQLBuilder(int initialSize, IDataTableStorage srcSqlParamStorage, boolean random_view_mode) {
        this._random_view_mode = random_view_mode;
        IDataTableStorage storage = srcSqlParamStorage != null ? srcSqlParamStorage
                : new SimpleTableRowStorage<Long, String>(System.currentTimeMillis(), null, getDtoMeta().getFieldCnt(), initialSize);
        this.__sqlBuilder = new BaseInsertSqlBuilder<>(System.currentTimeMillis(), getTableName(), storage);
        rebuildSqlBuilderFields();
    }

    /**
     * 使构造器的字段与DTO声明的字段一致, 并按DTO的模式与默认行取参数缓冲区
     */
    protected void rebuildSqlBuilderFields() {
        __sqlBuilder.setFields(getDtoMeta().getFieldNames());
        __sqlBuilder.setViewMode(_random_view_mode);
        __sqlBuilder.setNewRowSupplier(() -> Boolean.TRUE.equals(_create_new_row_with_default_value)
                ? createNewRowWithDefaultValue() : new Object[getDtoMeta().getFieldCnt()]);
        this.sqlParamBuffer = __sqlBuilder.getSqlParamBuffer();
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

    public int[] getPKColumn() {
        return new int[]{0};
    }

    protected abstract Object[] createNewRowWithDefaultValue();

    @JSONField(serialize = false)
    @JsonIgnore
    public IDataTableStorage __getSqlParmaTableStorage() {
        return __sqlBuilder.__getSqlParmaTableStorage();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public BaseInsertSqlBuilder getInnerSqlBuilder() {
        return __sqlBuilder;
    }

    public int moveToNextParamRow() {
        return sqlParamBuffer.moveToNextParamRow();
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public int getTotalRowCnt() {
        return __getSqlParmaTableStorage().size();
    }

    public Object[] _getCurrentSqlBufferRow() {
        return sqlParamBuffer.getCurrentRow();
    }

    protected Object _getParamBufferColumnValue(int columnIdx) {
        return sqlParamBuffer.get(columnIdx);
    }

    protected void _setParamBufferColumnValue(int columnIdx, Object value) {
        sqlParamBuffer.set(columnIdx, value);
    }
}
