/*
 * Stand-in for the host platform's data entity state: per entry, the total row count and page size
 * a paged entry grid shows.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DataEntityState {

    private final Map<String, Integer> entryRowCounts = new HashMap<>();

    private final Map<String, Integer> entryPageSizes = new HashMap<>();

    public int getEntryRowCount(String entryKey) {
        return entryRowCounts.getOrDefault(entryKey, 0);
    }

    public void setEntryRowCount(String entryKey, int rowCount) {
        entryRowCounts.put(entryKey, rowCount);
    }

    public int getEntryPageSize(String entryKey) {
        return entryPageSizes.getOrDefault(entryKey, 0);
    }

    public void setEntryPageSize(String entryKey, int pageSize) {
        entryPageSizes.put(entryKey, pageSize);
    }
}
