/*
 * A fixed number of in-process counters, addressed by index, that each start at zero and hand out
 * 1, 2, 3 and so on. Thread-safe.
 */
package kd.fi.v2.fah.engine.sequence;

import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 一组进程内唯一的序列号: 按下标分别递增, 线程安全, 每个序列从1开始
 */
public class FahUniqueSequenceManager {

    private final AtomicIntegerArray sequences;

    public FahUniqueSequenceManager(int sequenceCnt) {
        this.sequences = new AtomicIntegerArray(sequenceCnt);
    }

    /**
     * 下标对应的序列加一并返回新值
     */
    public int incrementAndGet(int sequenceIdx) {
        return sequences.incrementAndGet(sequenceIdx);
    }

    /**
     * 下标对应序列的当前值
     */
    public int get(int sequenceIdx) {
        return sequences.get(sequenceIdx);
    }
}
