/*
 * Stand-in for the host platform's join of two data sets: an inner (or full) join on equal key
 * fields, evaluated in memory when finish() is called.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<String[]> onFields = new ArrayList<>(2);
    private String[] leftSelect;
    private String[] rightSelect;
    private String[] mixedSelect;

    private final JoinType joinType;

    public JoinDataSet(DataSet left, DataSet right) {
        this(left, right, JoinType.INNER);
    }

    public JoinDataSet(DataSet left, DataSet right, JoinType joinType) {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
    }

    /** Adds a key pair: a field of the left set equal to a field of the right set. */
    public JoinDataSet on(String leftField, String rightField) {
        onFields.add(new String[]{leftField, rightField});
        return this;
    }

    /** Result fields looked up by name, first in the left set, then in the right set. */
    public JoinDataSet select(String[] fields) {
        this.mixedSelect = fields;
        return this;
    }

    /** Result fields: the given left fields followed by the given right fields. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftSelect = leftFields;
        this.rightSelect = rightFields;
        return this;
    }

    public DataSet finish() {
        String[] leftNames = left.fieldNames();
        String[] rightNames = right.fieldNames();
        List<Object[]> leftRows = left.rows();
        List<Object[]> rightRows = right.rows();
        int[] leftKeys = new int[onFields.size()];
        int[] rightKeys = new int[onFields.size()];
        for (int i = 0; i < onFields.size(); i++) {
            leftKeys[i] = indexOf(leftNames, onFields.get(i)[0], true);
            rightKeys[i] = indexOf(rightNames, onFields.get(i)[1], true);
        }
        // result columns: {side, index}, side 0 = left, 1 = right
        List<int[]> columns = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (mixedSelect != null) {
            for (String field : mixedSelect) {
                int idx = indexOf(leftNames, field, false);
                if (idx >= 0) {
                    columns.add(new int[]{0, idx});
                    names.add(leftNames[idx]);
                } else {
                    columns.add(new int[]{1, indexOf(rightNames, field, true)});
                    names.add(field);
                }
            }
        } else {
            String[] ls = leftSelect != null ? leftSelect : leftNames;
            String[] rs = rightSelect != null ? rightSelect : (leftSelect != null ? new String[0] : rightNames);
            for (String field : ls) {
                columns.add(new int[]{0, indexOf(leftNames, field, true)});
                names.add(field);
            }
            for (String field : rs) {
                columns.add(new int[]{1, indexOf(rightNames, field, true)});
                names.add(field);
            }
        }
        Map<List<Object>, List<Object[]>> rightIndex = new java.util.LinkedHashMap<>(rightRows.size() * 2);
        for (Object[] row : rightRows) {
            rightIndex.computeIfAbsent(key(row, rightKeys), k -> new ArrayList<>(1)).add(row);
        }
        List<Object[]> result = new ArrayList<>(leftRows.size());
        java.util.Set<List<Object>> matchedRightKeys = new java.util.HashSet<>();
        for (Object[] leftRow : leftRows) {
            List<Object> leftKey = key(leftRow, leftKeys);
            List<Object[]> matches = rightIndex.get(leftKey);
            if (matches == null) {
                // a full join keeps the left row, its right fields null
                if (joinType == JoinType.FULL) {
                    result.add(joinRow(columns, leftRow, null));
                }
                continue;
            }
            matchedRightKeys.add(leftKey);
            for (Object[] rightRow : matches) {
                result.add(joinRow(columns, leftRow, rightRow));
            }
        }
        if (joinType == JoinType.FULL) {
            // then the right rows without partner, their left fields null
            for (Map.Entry<List<Object>, List<Object[]>> entry : rightIndex.entrySet()) {
                if (!matchedRightKeys.contains(entry.getKey())) {
                    for (Object[] rightRow : entry.getValue()) {
                        result.add(joinRow(columns, null, rightRow));
                    }
                }
            }
        }
        return new DataSet(names.toArray(new String[0]), result);
    }

    private static Object[] joinRow(List<int[]> columns, Object[] leftRow, Object[] rightRow) {
        Object[] out = new Object[columns.size()];
        for (int c = 0; c < out.length; c++) {
            int[] col = columns.get(c);
            Object[] side = col[0] == 0 ? leftRow : rightRow;
            out[c] = side == null ? null : side[col[1]];
        }
        return out;
    }

    /** Key values, numbers compared by value so that 1 (int) and 1 (long) match. */
    private static List<Object> key(Object[] row, int[] keyIdx) {
        Object[] key = new Object[keyIdx.length];
        for (int i = 0; i < keyIdx.length; i++) {
            Object v = row[keyIdx[i]];
            key[i] = v instanceof Number ? new java.math.BigDecimal(v.toString()).stripTrailingZeros() : v;
        }
        return Arrays.asList(key);
    }

    private static int indexOf(String[] names, String field, boolean required) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].toLowerCase(Locale.ROOT).equals(field.toLowerCase(Locale.ROOT))) {
                return i;
            }
        }
        if (required) {
            throw new IllegalArgumentException("Field " + field + " not found in " + Arrays.toString(names));
        }
        return -1;
    }
}
