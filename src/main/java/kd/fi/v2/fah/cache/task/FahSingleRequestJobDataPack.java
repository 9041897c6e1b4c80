/*
 * Data the jobs of one request hand to each other, kept by key in a fixed number of concurrent
 * slots, such as one per processing stage.
 */
package kd.fi.v2.fah.cache.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单个请求的作业数据池: data the jobs of one request hand to each other, by key, kept in a
 * fixed number of slots (e.g. one per processing stage).
 */
public class FahSingleRequestJobDataPack {

    protected final long requestId;

    protected final Map<String, Object>[] dataSlots;

    @SuppressWarnings("unchecked")
    public FahSingleRequestJobDataPack(long requestId, int slotCnt) {
        this.requestId = requestId;
        this.dataSlots = new Map[slotCnt];
        for (int i = 0; i < slotCnt; i++) {
            dataSlots[i] = new ConcurrentHashMap<>(8);
        }
    }

    public long getRequestId() {
        return requestId;
    }
}
