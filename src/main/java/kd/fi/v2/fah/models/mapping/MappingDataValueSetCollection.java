/*
 * Mapping data rows of one mapping type grouped by value group (input or output), row i of every
 * group forming mapping line i. Rows are cached, then flushed into their group; cells can hold
 * several values, and repairingInOutParamRowCnt expands each line into one row per combination so
 * the groups still pair row by row.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.models.valueset.base.DateRangeDataValueSet;

/**
 * 映射数据行集合: the rows of one mapping type (and organization) by value group (the
 * MappingValueType code: output / input). Row i of every group belongs to mapping line i. Rows are
 * cached and then flushed into the group; value lists can be added to the cells of a flushed row,
 * and repairingInOutParamRowCnt expands such rows into one row per value combination, repeating
 * the line's rows of the other groups, so that the groups keep pairing row by row.
 */
public class MappingDataValueSetCollection {

    /**
     * Number of fixed columns after the fields of a row (effective date, expiry date, organization,
     * group and out-param bitmap).
     */
    public static final int Fixed_Column_Cnt = 5;

    protected final int columnCnt;

    protected final long flexTypeId;

    protected final Map<Integer, List<DateRangeDataValueSet>> cachedRows = new TreeMap<>();

    protected final Map<Integer, List<DateRangeDataValueSet>> dataGroups = new TreeMap<>();

    /**
     * @param columnCnt  number of structure fields of the mapping type
     * @param flexTypeId the mapping type
     */
    public MappingDataValueSetCollection(int columnCnt, long flexTypeId) {
        this.columnCnt = columnCnt;
        this.flexTypeId = flexTypeId;
    }

    public int getColumnCnt() {
        return columnCnt;
    }

    public long getFlexTypeId() {
        return flexTypeId;
    }

    public void cache(Integer dataGroupIdx, DateRangeDataValueSet row) {
        cachedRows.computeIfAbsent(dataGroupIdx, k -> new LinkedList<>()).add(row);
    }

    /**
     * Moves the cached rows of the group into it.
     */
    public void flush(Integer dataGroupIdx) {
        List<DateRangeDataValueSet> rows = cachedRows.remove(dataGroupIdx);
        if (rows != null && !rows.isEmpty()) {
            dataGroups.computeIfAbsent(dataGroupIdx, k -> new ArrayList<>(rows.size())).addAll(rows);
        }
    }

    /**
     * Moves the cached rows of every group into their groups.
     */
    public void flush() {
        for (Integer dataGroupIdx : new ArrayList<>(cachedRows.keySet())) {
            flush(dataGroupIdx);
        }
    }

    /**
     * Adds a value to field colIndex of row rowSeqNo of the group; ignored for a row or field that
     * does not exist.
     */
    public void addRowColumnData(MappingValueType valueType, int rowSeqNo, int colIndex, Object value) {
        List<DateRangeDataValueSet> rows = dataGroups.get(valueType.getCode());
        if (rows == null || rowSeqNo < 0 || rowSeqNo >= rows.size()) {
            return;
        }
        DateRangeDataValueSet row = rows.get(rowSeqNo);
        if (colIndex < 0 || colIndex >= row.getColumnCnt() - Fixed_Column_Cnt) {
            return;
        }
        row.addColumnValue(colIndex, value);
    }

    public boolean isEmpty() {
        for (List<DateRangeDataValueSet> rows : dataGroups.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Group indexes that hold rows, ascending.
     */
    public List<Integer> getDataGroupIndexes() {
        List<Integer> result = new ArrayList<>(dataGroups.size());
        dataGroups.forEach((idx, rows) -> {
            if (!rows.isEmpty()) {
                result.add(idx);
            }
        });
        return result;
    }

    public List<DateRangeDataValueSet> getDataGroupRows(int dataGroupIdx) {
        List<DateRangeDataValueSet> rows = dataGroups.get(dataGroupIdx);
        return rows == null ? Collections.emptyList() : rows;
    }

    /**
     * Expands every mapping line into one row per combination of its multi-valued cells, across
     * all groups: a line whose input row has 3 combinations and whose output row has 1 becomes 3
     * input rows and 3 (repeated) output rows. Afterwards all groups have the same row count and
     * no multi-valued cell.
     */
    public void repairingInOutParamRowCnt() {
        List<Integer> groupIdxes = getDataGroupIndexes();
        if (groupIdxes.isEmpty()) {
            return;
        }
        int lineCnt = 0;
        for (Integer idx : groupIdxes) {
            lineCnt = Math.max(lineCnt, dataGroups.get(idx).size());
        }
        Map<Integer, List<DateRangeDataValueSet>> repaired = new TreeMap<>();
        for (Integer idx : groupIdxes) {
            repaired.put(idx, new ArrayList<>(lineCnt));
        }
        for (int line = 0; line < lineCnt; line++) {
            List<List<DateRangeDataValueSet>> lineCombinations = new ArrayList<>(groupIdxes.size());
            int total = 1;
            for (Integer idx : groupIdxes) {
                List<DateRangeDataValueSet> rows = dataGroups.get(idx);
                List<DateRangeDataValueSet> combinations = line < rows.size()
                        ? expandCombinations(rows.get(line)) : Collections.emptyList();
                lineCombinations.add(combinations);
                if (!combinations.isEmpty()) {
                    total *= combinations.size();
                }
            }
            // Cartesian product over the groups: group g's combination for output row r.
            for (int r = 0; r < total; r++) {
                int divisor = 1;
                for (int g = 0; g < groupIdxes.size(); g++) {
                    List<DateRangeDataValueSet> combinations = lineCombinations.get(g);
                    if (combinations.isEmpty()) {
                        continue;
                    }
                    DateRangeDataValueSet row = combinations.get((r / divisor) % combinations.size());
                    repaired.get(groupIdxes.get(g)).add(row);
                    divisor *= combinations.size();
                }
            }
        }
        dataGroups.clear();
        dataGroups.putAll(repaired);
    }

    /**
     * One row per combination of the row's cell values (the row itself when no cell is
     * multi-valued).
     */
    @SuppressWarnings("unchecked")
    protected static List<DateRangeDataValueSet> expandCombinations(DateRangeDataValueSet row) {
        List<DateRangeDataValueSet> result = new LinkedList<>();
        result.add(new DateRangeDataValueSet(row.getValues().clone()));
        for (int col = 0; col < row.getColumnCnt(); col++) {
            Object value = row.getColumnValue(col);
            if (!(value instanceof Collection)) {
                continue;
            }
            Collection<Object> cellValues = (Collection<Object>) value;
            List<DateRangeDataValueSet> expanded = new LinkedList<>();
            for (DateRangeDataValueSet partial : result) {
                for (Object cellValue : cellValues) {
                    Object[] values = partial.getValues().clone();
                    values[col] = cellValue;
                    expanded.add(new DateRangeDataValueSet(values));
                }
            }
            result = expanded;
        }
        return new ArrayList<>(result);
    }
}
