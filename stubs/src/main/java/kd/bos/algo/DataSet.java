/*
 * Stand-in for the host platform's data set: the rows a query fetched, held in memory, read once
 * through hasNext/next or iterator.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final String[] fieldNames;
    private final Map<String, Integer> index = new LinkedHashMap<>();
    private final List<Object[]> rows;
    private int cursor;

    public DataSet(String[] fieldNames, List<Object[]> rows) {
        this.fieldNames = fieldNames;
        for (int i = 0; i < fieldNames.length; i++) {
            index.putIfAbsent(fieldNames[i].toLowerCase(Locale.ROOT), i);
        }
        this.rows = rows;
    }

    public String[] fieldNames() {
        return fieldNames.clone();
    }

    public List<Object[]> rows() {
        return new ArrayList<>(rows.subList(cursor, rows.size()));
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new Row(index, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    public DataSet copy() {
        return new DataSet(fieldNames, rows());
    }

    /** The unread rows without repeats (all values equal), in first-seen order. */
    public DataSet distinct() {
        Map<List<Object>, Object[]> unique = new LinkedHashMap<>();
        for (Object[] row : rows()) {
            unique.putIfAbsent(java.util.Arrays.asList(row), row);
        }
        return new DataSet(fieldNames, new ArrayList<>(unique.values()));
    }

    /** The unread rows from position start (0-based) on, at most count of them. */
    public DataSet limit(int start, int count) {
        List<Object[]> unread = rows();
        int from = Math.min(Math.max(start, 0), unread.size());
        int to = Math.min(from + Math.max(count, 0), unread.size());
        return new DataSet(fieldNames, new ArrayList<>(unread.subList(from, to)));
    }

    /** Groups the unread rows by the given fields; the aggregates are chosen on the result. */
    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(rows(), index, groupFields);
    }

    /** Inner join of the unread rows of this set (left) with another set (right). */
    public JoinDataSet join(DataSet other) {
        return new JoinDataSet(this, other);
    }

    /** Join of the unread rows of this set (left) with another set (right), of the given kind. */
    public JoinDataSet join(DataSet other, JoinType joinType) {
        return new JoinDataSet(this, other, joinType);
    }

    /**
     * The unread rows turned into new columns: each item an expression (column, literal, arithmetic,
     * case when ..., TO_DATE) with an optional alias, e.g. "a - b as diff".
     */
    public DataSet select(String[] fields) {
        RowExpression[] expressions = new RowExpression[fields.length];
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            expressions[i] = RowExpression.parseSelectItem(fields[i], index);
            names[i] = expressions[i].getName();
        }
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows()) {
            Object[] out = new Object[expressions.length];
            for (int i = 0; i < expressions.length; i++) {
                out[i] = expressions[i].eval(row);
            }
            result.add(out);
        }
        return new DataSet(names, result);
    }

    /** The unread rows for which the condition (e.g. "a is null or b <> 0") is true. */
    public DataSet filter(String condition) {
        RowExpression expression = RowExpression.parseCondition(condition, index);
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : rows()) {
            if (Boolean.TRUE.equals(expression.eval(row))) {
                result.add(row);
            }
        }
        return new DataSet(fieldNames, result);
    }

    /** The unread rows of this set followed by those of another set with the same columns. */
    public DataSet union(DataSet other) {
        List<Object[]> all = rows();
        all.addAll(other.rows());
        return new DataSet(fieldNames, all);
    }

    /** The unread rows sorted by the given fields (each may end with " desc"); nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        List<Object[]> sorted = rows();
        java.util.Comparator<Object[]> comparator = null;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            Integer idx = index.get(parts[0].toLowerCase(Locale.ROOT));
            if (idx == null) {
                throw new IllegalArgumentException("Field " + parts[0] + " not found in " + index.keySet());
            }
            final int i = idx;
            java.util.Comparator<Object[]> c = (a, b) -> {
                Object x = a[i];
                Object y = b[i];
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Number && y instanceof Number) {
                    return new java.math.BigDecimal(x.toString()).compareTo(new java.math.BigDecimal(y.toString()));
                }
                return ((Comparable) x).compareTo(y);
            };
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                c = c.reversed();
            }
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        if (comparator != null) {
            sorted.sort(comparator);
        }
        return new DataSet(fieldNames, sorted);
    }

    @Override
    public void close() {
        cursor = rows.size();
    }
}
