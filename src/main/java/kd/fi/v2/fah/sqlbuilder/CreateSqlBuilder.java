/*
 * Creates batch insert builders for XLA header and line tables and for interface voucher entries,
 * with column order from the field enums. The formal tables leave out the columns kept only in the
 * temporary ones (error flag, error message, preview flag); rows with an fentryid column get their
 * key when created.
 */
package kd.fi.v2.fah.sqlbuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.db.DB;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherEntryIfEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.xla.FahXLAHeadField;
import kd.fi.v2.fah.constant.enums.xla.FahXLALineField;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;

/**
 * 子分类账分录和接口凭证分录的批量插入构造器: 列顺序取自字段枚举. 临时表(t_fah_ae_headers_tmp, t_fah_ae_lines_tmp)
 * 插入全部列; 正式表不插入只在临时表中存在的列(错误标识、错误信息、预览标识). 含 fentryid 列的分录行在新建时生成行主键.
 */
public class CreateSqlBuilder {

    private static final int Initial_Size = 256;

    private static final Set<String> Tmp_Only_Fields = new HashSet<>(Arrays.asList("fiserror", "ferrormessage", "fispreview"));

    /**
     * 子分类账分录头临时表
     */
    public static BaseInsertSqlBuilder<Long> createXLAHead() {
        return create("t_fah_ae_headers_tmp", FahXLAHeadField.getFieldNames(), false);
    }

    /**
     * 子分类账分录头正式表
     */
    public static BaseInsertSqlBuilder<Long> createXLAFormalHead() {
        return create("t_fah_ae_headers", FahXLAHeadField.getFieldNames(), true);
    }

    /**
     * 子分类账分录行正式表
     */
    public static BaseInsertSqlBuilder<Long> createXLALine() {
        return create("t_fah_ae_lines", FahXLALineField.getFieldNames(), true);
    }

    /**
     * 子分类账分录行临时表
     */
    public static BaseInsertSqlBuilder<Long> createXLALine_Tmp() {
        return create("t_fah_ae_lines_tmp", FahXLALineField.getFieldNames(), false);
    }

    /**
     * 接口凭证分录
     */
    public static BaseInsertSqlBuilder<Long> createFahVoucherLine() {
        FahVoucherEntryIfEnum[] columns = FahVoucherEntryIfEnum.values();
        String[] fields = new String[columns.length];
        for (FahVoucherEntryIfEnum column : columns) {
            fields[column.getDBFieldIndex()] = column.getDBFieldNumber();
        }
        return create("t_fah_voucherentry_if", fields, false);
    }

    private static BaseInsertSqlBuilder<Long> create(String tableName, String[] fields, boolean excludeTmpOnlyFields) {
        BaseInsertSqlBuilder<Long> builder;
        if (excludeTmpOnlyFields) {
            builder = new BaseInsertSqlBuilder<Long>(0L, tableName, fields.length, Initial_Size) {
                @Override
                protected boolean isInsertField(int columnIdx) {
                    return !Tmp_Only_Fields.contains(this.fields[columnIdx].toLowerCase());
                }
            };
        } else {
            builder = new BaseInsertSqlBuilder<>(0L, tableName, fields.length, Initial_Size);
        }
        builder.setFields(fields);
        builder.setDbRoute(FAHCommonConstant.AI);
        // 分录行在新建时即取得行主键(fentryid), 写入前的校验按行主键记录错误
        int entryIdIdx = Arrays.asList(fields).indexOf("fentryid");
        if (entryIdIdx >= 0) {
            builder.setNewRowSupplier(() -> {
                Object[] row = new Object[fields.length];
                row[entryIdIdx] = DB.genLongId(tableName);
                return row;
            });
        }
        return builder;
    }
}
