package kd.fi.v2.fah.sqlbuilder.impl;

import kd.fi.v2.fah.constant.enums.IFahDBFieldEnum;
import kd.fi.v2.fah.storage.tables.IDataTableStorage;

/**
 * 总账凭证(分录)插入构造器: 扩展字段列不是表字段, 不参与插入
 */
public class GLVoucherAndExtFieldInsertSqlBuilder extends BaseInsertSqlBuilder<Long> {

    protected final boolean isHeader;
    protected final IFahDBFieldEnum extFieldsColumn;

    public GLVoucherAndExtFieldInsertSqlBuilder(long batchId, String tableName, boolean isHeader, IFahDBFieldEnum extFieldsColumn) {
        super(batchId, tableName, 0, 16);
        this.isHeader = isHeader;
        this.extFieldsColumn = extFieldsColumn;
    }

    public GLVoucherAndExtFieldInsertSqlBuilder(long batchId, String tableName, IDataTableStorage storage, boolean isHeader, IFahDBFieldEnum extFieldsColumn) {
        super(batchId, tableName, storage);
        this.isHeader = isHeader;
        this.extFieldsColumn = extFieldsColumn;
    }

    @Override
    protected boolean isInsertField(int columnIdx) {
        return columnIdx != extFieldsColumn.getDBFieldIndex();
    }
}
