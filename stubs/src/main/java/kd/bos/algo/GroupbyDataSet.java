/*
 * Stand-in for the host platform's grouped data set: rows grouped by some fields, with count and
 * sum aggregates; finish gives one row per group (group fields, then aggregates) in first-seen order.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupbyDataSet {

    private final List<Object[]> rows;
    private final Map<String, Integer> index;
    private final String[] groupFields;
    private final List<String> aggregateNames = new ArrayList<>();
    /** -1 for a count, otherwise the column summed. */
    private final List<Integer> aggregateColumns = new ArrayList<>();

    GroupbyDataSet(List<Object[]> rows, Map<String, Integer> index, String[] groupFields) {
        this.rows = rows;
        this.index = index;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet count(String alias) {
        aggregateNames.add(alias);
        aggregateColumns.add(-1);
        return this;
    }

    public GroupbyDataSet sum(String field) {
        aggregateNames.add(field);
        aggregateColumns.add(column(field));
        return this;
    }

    public DataSet finish() {
        int[] groupColumns = new int[groupFields.length];
        for (int i = 0; i < groupFields.length; i++) {
            groupColumns[i] = column(groupFields[i]);
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : rows) {
            Object[] key = new Object[groupColumns.length];
            for (int i = 0; i < groupColumns.length; i++) {
                key[i] = row[groupColumns[i]];
            }
            Object[] group = groups.computeIfAbsent(Arrays.asList(key), k -> {
                Object[] values = Arrays.copyOf(key, key.length + aggregateColumns.size());
                for (int i = 0; i < aggregateColumns.size(); i++) {
                    values[key.length + i] = aggregateColumns.get(i) < 0 ? (Object) 0 : BigDecimal.ZERO;
                }
                return values;
            });
            for (int i = 0; i < aggregateColumns.size(); i++) {
                int at = key.length + i;
                int column = aggregateColumns.get(i);
                if (column < 0) {
                    group[at] = (Integer) group[at] + 1;
                } else if (row[column] != null) {
                    group[at] = ((BigDecimal) group[at]).add(new BigDecimal(row[column].toString()));
                }
            }
        }
        String[] names = new String[groupFields.length + aggregateNames.size()];
        System.arraycopy(groupFields, 0, names, 0, groupFields.length);
        for (int i = 0; i < aggregateNames.size(); i++) {
            names[groupFields.length + i] = aggregateNames.get(i);
        }
        return new DataSet(names, new ArrayList<>(groups.values()));
    }

    private int column(String field) {
        Integer column = index.get(field.toLowerCase(Locale.ROOT));
        if (column == null) {
            throw new IllegalArgumentException("No field " + field + " in the data set.");
        }
        return column;
    }
}
