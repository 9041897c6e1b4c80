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

    @Override
    public void close() {
        cursor = rows.size();
    }
}
