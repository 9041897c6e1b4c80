/*
 * Insert builder for multi-value lists: a parameter row holds an Excel row number, a field index
 * and a list of values, and is expanded on insert into one row per value with its position in the
 * list.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 多值列表的插入构造器: 参数行为 (Excel行号, 字段序号, 值列表), 插入时每个值一行:
 * fbatchid, fexcelrownum, fcolindex, fseq(值在列表中的位置, 从0开始), ftxtattr
 */
public class MulValueInsertSqlBuilder extends BaseInsertSqlBuilder<Long> {

    public static final String[] Insert_Fields = {"fbatchid", "fexcelrownum", "fcolindex", "fseq", "ftxtattr"};

    public MulValueInsertSqlBuilder(Long batchId, String tableName) {
        super(batchId, tableName, 3, 16);
        setFields(Insert_Fields);
    }

    /**
     * 展开后的插入参数, 与 getInsertSql 的字段一一对应
     */
    public List<Object[]> getInsertParamList() {
        List<Object[]> result = new ArrayList<>(storage.size() * 4);
        for (Object[] row : storage) {
            Object values = row[2];
            if (!(values instanceof Collection)) {
                continue;
            }
            int seq = 0;
            for (Object value : (Collection<?>) values) {
                result.add(new Object[]{batchId, row[0], row[1], seq++, value});
            }
        }
        return result;
    }
}
