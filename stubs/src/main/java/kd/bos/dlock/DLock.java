/*
 * Stand-in for the host platform's distributed lock: an in-process lock per key. create gives a
 * lock that one holder takes once; createReentrant one the holding thread may take again.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String key;
    private final boolean reentrant;
    private final ReentrantLock lock;
    private String description;

    private DLock(String key, boolean reentrant) {
        this.key = key;
        this.reentrant = reentrant;
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key, false);
    }

    public static DLock create(String key, String description) {
        DLock lock = new DLock(key, false);
        lock.description = description;
        return lock;
    }

    public static DLock createReentrant(String key) {
        return new DLock(key, true);
    }

    public static DLock createReentrant(String key, String description) {
        DLock lock = new DLock(key, true);
        lock.description = description;
        return lock;
    }

    public DLock fastMode() {
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public void lock() {
        lock.lock();
    }

    /** Takes the lock if it is free (or, when reentrant, held by this thread). */
    public boolean tryLock() {
        if (!reentrant && lock.isHeldByCurrentThread()) {
            return false;
        }
        return lock.tryLock();
    }

    public boolean tryLock(long waitMillis) {
        if (!reentrant && lock.isHeldByCurrentThread()) {
            return false;
        }
        try {
            return lock.tryLock(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        while (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
