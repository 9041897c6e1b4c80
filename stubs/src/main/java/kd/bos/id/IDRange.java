/*
 * Stand-in for the host platform's range of generated ids: the smallest and largest id of a span
 * of time.
 */
package kd.bos.id;

public class IDRange {

    private final long minId;
    private final long maxId;

    public IDRange(long minId, long maxId) {
        this.minId = minId;
        this.maxId = maxId;
    }

    public long getMinId() {
        return minId;
    }

    public long getMaxId() {
        return maxId;
    }
}
