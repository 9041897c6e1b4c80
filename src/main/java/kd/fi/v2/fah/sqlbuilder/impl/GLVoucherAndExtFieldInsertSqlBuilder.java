/*
 * Insert builder for general ledger voucher headers or entries. The extension fields column is not
 * a table column and is not inserted; instead, each configured extension field is written to its
 * own column, taking its value from the extension fields JSON of the row.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 总账凭证(分录)插入构造器: 扩展字段列不是表字段, 不参与插入
 */
public class GLVoucherAndExtFieldInsertSqlBuilder extends BaseInsertSqlBuilder<Long> {

    protected final boolean isHeader;
    /**
     * Its DB field index is the row position of the extension JSON. That column is left out of the
     * inserted fields and parsed in getInsertParams.
     */
    protected final IFahDBFieldEnum extFieldsColumn;

    public GLVoucherAndExtFieldInsertSqlBuilder(long batchId, String tableName, boolean isHeader, IFahDBFieldEnum extFieldsColumn) {
        super(batchId, tableName, 0, 16);
        this.isHeader = isHeader;
        this.extFieldsColumn = extFieldsColumn;
    }

    /**
     * 包装已有的行数据(DTO的视图): 只在已有行上移动, 不追加新行
     */
    public GLVoucherAndExtFieldInsertSqlBuilder(long batchId, String tableName, IDataTableStorage storage, boolean isHeader, IFahDBFieldEnum extFieldsColumn) {
        super(batchId, tableName, storage);
        this.isHeader = isHeader;
        this.extFieldsColumn = extFieldsColumn;
        // View mode makes moveToNextParamRow stop at the last existing row instead of appending.
        setViewMode(true);
    }

    /**
     * 凭证扩展字段: 扩展字段键 -> 总账凭证(分录)上的属性, 插入时按属性的列写入扩展字段(JSON)中该键的值
     */
    protected Map<String, IDataEntityProperty> extendsFieldInfo;

    public void setExtendsFieldInfo(Map<String, IDataEntityProperty> extendsFieldInfo) {
        this.extendsFieldInfo = extendsFieldInfo;
    }

    @Override
    protected boolean isInsertField(int columnIdx) {
        // Only the extension column is excluded; every other field index is inserted.
        return columnIdx != extFieldsColumn.getDBFieldIndex();
    }

    @Override
    public String getInsertSql() {
        String sql = super.getInsertSql();
        StringBuilder columns = new StringBuilder();
        StringBuilder holders = new StringBuilder();
        // extendColumns and getInsertParams both walk extendsFieldInfo with the same non-null
        // alias filter. The extra columns and values line up as long as the map keeps its
        // iteration order between the calls.
        for (IDataEntityProperty property : extendColumns()) {
            columns.append(", ").append(property.getAlias());
            holders.append(", ?");
        }
        // With no aliased properties, the base SQL is returned unchanged.
        if (columns.length() == 0) {
            return sql;
        }
        // The extra names are spliced in before ") values (" and the extra placeholders before the
        // final ")". For example, insert into t (a) values (?) with alias fx becomes insert into t
        // (a, fx) values (?, ?).
        int valuesPos = sql.indexOf(") values (");
        return sql.substring(0, valuesPos) + columns + sql.substring(valuesPos, sql.length() - 1) + holders + ")";
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object[] getInsertParams(Object[] row) {
        Object[] params = super.getInsertParams(row);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, IDataEntityProperty> entry : extendsFieldInfo == null
                ? Collections.<Map.Entry<String, IDataEntityProperty>>emptyList() : extendsFieldInfo.entrySet()) {
            if (entry.getValue() != null && entry.getValue().getAlias() != null) {
                keys.add(entry.getKey());
            }
        }
        if (keys.isEmpty()) {
            return params;
        }
        Object extFields = row[extFieldsColumn.getDBFieldIndex()];
        // A missing, blank or non-string extension value gives an empty map, so every extra column
        // gets null.
        Map<String, Object> extValues = extFields instanceof String && !((String) extFields).trim().isEmpty()
                ? JSON.parseObject((String) extFields, Map.class) : Collections.emptyMap();
        // The extra values follow the base parameters, in the same key order as the columns added
        // by getInsertSql.
        Object[] result = Arrays.copyOf(params, params.length + keys.size());
        for (int i = 0; i < keys.size(); i++) {
            result[params.length + i] = extValues.get(keys.get(i));
        }
        return result;
    }

    private List<IDataEntityProperty> extendColumns() {
        List<IDataEntityProperty> columns = new ArrayList<>();
        if (extendsFieldInfo != null) {
            for (IDataEntityProperty property : extendsFieldInfo.values()) {
                if (property != null && property.getAlias() != null) {
                    columns.add(property);
                }
            }
        }
        return columns;
    }
}
