/*
 * Hands out ids of a table one by one from batches fetched from the id service, so many rows need
 * only a few id requests. Thread safe; unused ids can be dropped with clear.
 */
package kd.fi.v2.fah.dao;

import kd.bos.db.DB;

/**
 * 主键生成助手: fetches ids of a table from the id service in batches and hands them out one by
 * one, so many rows need only a few id requests. Thread safe.
 */
public class DBPKGenHelper {

    private final String tableName;

    private final int batchSize;

    private long[] idBuffer;

    private int nextPos;

    public DBPKGenHelper(String tableName, int batchSize) {
        this.tableName = tableName;
        this.batchSize = Math.max(1, batchSize);
    }

    /**
     * Next id of the table; a new batch of batchSize ids is fetched when the current one is used
     * up.
     */
    public synchronized long getNextId() {
        if (idBuffer == null || nextPos >= idBuffer.length) {
            idBuffer = DB.genLongIds(tableName, batchSize);
            nextPos = 0;
        }
        return idBuffer[nextPos++];
    }

    /**
     * Drops the ids fetched but not used.
     */
    public synchronized void clear() {
        idBuffer = null;
        nextPos = 0;
    }

    public String getTableName() {
        return tableName;
    }
}
