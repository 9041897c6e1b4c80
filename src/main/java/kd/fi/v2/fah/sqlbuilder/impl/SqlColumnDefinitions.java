/*
 * The column definitions of an insert statement. Constant, key and sequence columns get their
 * values on insert (a null key is generated, the sequence counts up when asked to); fixed position
 * and flex columns map in order to places in the parameter row.
 */
package kd.fi.v2.fah.sqlbuilder.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.db.DB;
import kd.fi.v2.fah.sqlbuilder.IAddSqlColumn;

/**
 * 插入语句的列定义: 常量列、主键列、序号列在插入时取值, 固定位置列与动态列按加入顺序对应参数行中的位置
 */
public class SqlColumnDefinitions {

    protected static class Column {
        final String name;
        final IAddSqlColumn.ColumnGrpType grpType;
        final Object value;
        /**
         * Slot in the parameter row. It is set only for fixed-position and flex columns and stays
         * -1 for the others.
         */
        int writeIdx = -1;

        Column(String name, IAddSqlColumn.ColumnGrpType grpType, Object value) {
            this.name = name;
            this.grpType = grpType;
            this.value = value;
        }

        boolean isWriteable() {
            return grpType == IAddSqlColumn.ColumnGrpType.FixPosColumn || grpType == IAddSqlColumn.ColumnGrpType.FlexColumn;
        }
    }

    protected final List<Column> columns = new ArrayList<>(32);
    protected final BiFunction<String, Integer, Object[]> pkGenerator;
    protected Column pkColumn;
    protected Column seqColumn;
    protected boolean needAutoUpdateSeqNo;
    /**
     * startSeqNo is where numbering restarts after setStartSeqNo or cleanColumns. nextSeqNo is the
     * value buildInsertParams hands out and advances.
     */
    protected int startSeqNo = 1;
    protected int nextSeqNo = 1;
    /**
     * Number of writeable columns, which is also the next free slot and the width of each
     * parameter row.
     */
    protected int writeableCnt;

    /**
     * @param pkGenerator 主键生成函数(表名, 个数), 为null时用DB.genLongIds
     */
    public SqlColumnDefinitions(BiFunction<String, Integer, Object[]> pkGenerator) {
        this.pkGenerator = pkGenerator;
    }

    /**
     * 加入一列, 返回其在全部列中的位置
     */
    public int addColumn(String name, IAddSqlColumn.ColumnGrpType grpType, Object value) {
        Column column = new Column(name, grpType, value);
        if (column.isWriteable()) {
            // Slots follow the order of adding, counted among writeable columns only. Adding
            // constant, fixed, key and flex columns gives the fixed column slot 0 and the flex
            // column slot 1.
            column.writeIdx = writeableCnt++;
        } else if (grpType == IAddSqlColumn.ColumnGrpType.PKColumn && pkColumn == null) {
            pkColumn = column;
        } else if (grpType == IAddSqlColumn.ColumnGrpType.SequenceColumn && seqColumn == null) {
            seqColumn = column;
        }
        columns.add(column);
        // This all-column index is what setPKColumnIndex and setSeqColumnIndex take.
        return columns.size() - 1;
    }

    public void cleanColumns(IAddSqlColumn.ColumnGrpType[] grpTypes) {
        List<IAddSqlColumn.ColumnGrpType> removeGrps = Arrays.asList(grpTypes);
        // Removing through the iterator avoids a ConcurrentModificationException while deleting
        // inside the loop.
        for (Iterator<Column> iterator = columns.iterator(); iterator.hasNext(); ) {
            Column column = iterator.next();
            if (removeGrps.contains(column.grpType)) {
                iterator.remove();
                if (column == pkColumn) {
                    pkColumn = null;
                }
                if (column == seqColumn) {
                    seqColumn = null;
                }
            }
        }
        // 换了一组列, 序号重新从起始序号开始, 同一行的各组数据序号相同
        nextSeqNo = startSeqNo;
        // Slots are renumbered from 0 over the remaining writeable columns, so parameter rows
        // built earlier no longer line up with them.
        writeableCnt = 0;
        for (Column column : columns) {
            if (column.isWriteable()) {
                column.writeIdx = writeableCnt++;
            }
        }
    }

    /**
     * 指定全部列中位置为 idx 的列为主键列, 其值为null时插入时生成
     */
    public void setPKColumnIndex(int idx) {
        // Overrides the key column that addColumn picked. The column keeps its group, so a
        // writeable column chosen here still takes its value from the row.
        pkColumn = columns.get(idx);
    }

    /**
     * 指定全部列中位置为 idx 的列为序号列
     */
    public void setSeqColumnIndex(int idx) {
        seqColumn = columns.get(idx);
    }

    public void setNeedAutoUpdateSeqNo(boolean needAutoUpdateSeqNo) {
        this.needAutoUpdateSeqNo = needAutoUpdateSeqNo;
    }

    /**
     * 起始序号, 下一行从此序号开始
     */
    public void setStartSeqNo(int startSeqNo) {
        this.startSeqNo = startSeqNo;
        this.nextSeqNo = startSeqNo;
    }

    public int getWriteableColumnCnt() {
        return writeableCnt;
    }

    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>(columns.size());
        for (Column column : columns) {
            names.add(column.name);
        }
        return names;
    }

    /**
     * 把全部列定义(含主键列、序号列的指定)按顺序加入 target
     */
    public void copyColumnsTo(SqlColumnDefinitions target) {
        for (Column column : columns) {
            int idx = target.addColumn(column.name, column.grpType, column.value);
            // The target's indices continue after its existing columns, so the key and sequence
            // picks are re-applied by the returned index.
            if (column == pkColumn) {
                target.setPKColumnIndex(idx);
            } else if (column == seqColumn) {
                target.setSeqColumnIndex(idx);
            }
        }
    }

    /**
     * 动态列在参数行中的位置 -> 列名
     */
    public List<Object[]> getFlexColumnPos() {
        List<Object[]> result = new ArrayList<>(writeableCnt);
        for (Column column : columns) {
            if (column.grpType == IAddSqlColumn.ColumnGrpType.FlexColumn) {
                result.add(new Object[]{column.writeIdx, column.name});
            }
        }
        return result;
    }

    /**
     * Every column is listed, including constant, key and sequence ones, so the placeholder count
     * equals columns.size() and matches buildInsertParams.
     */
    public String buildInsertSql(String tableName) {
        StringBuilder names = new StringBuilder();
        StringBuilder holders = new StringBuilder();
        for (Column column : columns) {
            if (names.length() > 0) {
                names.append(", ");
                holders.append(", ");
            }
            names.append(column.name);
            holders.append('?');
        }
        return "insert into " + tableName + " (" + names + ") values (" + holders + ")";
    }

    /**
     * 一个参数行的插入参数: 主键列的值为null时生成主键, 需要自动更新时序号列取下一个序号
     */
    public Object[] buildInsertParams(String tableName, Object[] paramRow) {
        Object[] params = new Object[columns.size()];
        for (int i = 0; i < params.length; i++) {
            Column column = columns.get(i);
            // A slot past the end of a short row gives null; for example, a row of length 2 read
            // at slot 3.
            Object value = column.isWriteable() ? (column.writeIdx < paramRow.length ? paramRow[column.writeIdx] : null) : column.value;
            if (column == pkColumn && value == null) {
                // One id is generated per call, so each row costs one generator call.
                value = pkGenerator != null ? pkGenerator.apply(tableName, 1)[0] : DB.genLongIds(tableName, 1)[0];
            } else if (column == seqColumn && needAutoUpdateSeqNo) {
                // Numbers carry over between calls: start 1 and three rows give 1, 2 and 3, and
                // the count continues into later batches until setStartSeqNo or cleanColumns
                // resets it.
                value = nextSeqNo++;
            }
            params[i] = value;
        }
        return params;
    }
}
