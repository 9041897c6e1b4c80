/*
 * A forward-only result of one query that can be read row by row or as arrays of values in column
 * order, with the column names at hand. It must be closed when done.
 */
package kd.fi.v2.fah.ds.query;

import java.util.Iterator;

/**
 * 查询结果集: a forward-only view of the rows of one query result, readable row by row or as
 * value arrays in column order.
 *
 * @param <DS>  the underlying result set type
 * @param <ROW> the row type
 */
public interface IQueryResultSet<DS, ROW> extends Iterator<ROW>, AutoCloseable {

    /**
     * Column information of the result.
     */
    interface IRowMeta {
        int getFieldCount();

        String[] getFieldNames();
    }

    DS getSrcResultSet();

    IRowMeta _getRowMeta();

    /**
     * Reads the next row as its values in column order, each converted for its column when a
     * convertor is given; null when no row is left.
     */
    Object[] nextRowValues();

    @Override
    void close();
}
