/*
 * Stand-in for the host platform's voucher-building helper: splits a list into batches.
 */
package kd.bos.ext.fi.ai;

import java.util.ArrayList;
import java.util.List;

public final class DapBuildVoucherCommonUtil {

    private DapBuildVoucherCommonUtil() {
    }

    /** Consecutive sub-lists of at most batchSize elements each (none for an empty list). */
    public static <T> List<List<T>> splitbatch(List<T> list, int batchSize) {
        List<List<T>> batches = new ArrayList<>();
        if (list == null) {
            return batches;
        }
        int size = Math.max(1, batchSize);
        for (int i = 0; i < list.size(); i += size) {
            batches.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return batches;
    }
}
