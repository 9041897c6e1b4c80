/*
 * Runs a piece of work while holding a lock for its key, then releases the lock. The locks live in
 * this JVM: work with the same key runs one at a time and the same thread may re-enter. A bounded
 * wait throws a business exception when the lock is still not held after the tries allowed.
 */
package kd.fi.v2.fah.utils.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 按锁键加锁后执行处理, 处理完成后释放锁. 锁键相同的处理串行执行, 同一线程可重入.
 */
public class ProcessLockHelper {

    private static final Log defaultLogger = LogFactory.getLog(ProcessLockHelper.class);

    /**
     * One ReentrantLock per lock key, created on first use and kept in the map afterwards, so
     * later calls with an equal key string share the same lock.
     */
    private static final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>(16);

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ProcessLockHelper() {
    }

    /**
     * 一直等待直到取得锁
     */
    public static <R> R _dLock_and_process(String tag, Long requestId, Supplier<String> lockKeySupplier,
                                           Supplier<R> processor) {
        // A null logger makes the call fall back to defaultLogger.
        return _dLock_and_process(tag, requestId, null, lockKeySupplier, processor);
    }

    public static <R> R _dLock_and_process(String tag, Long requestId, Log logger, Supplier<String> lockKeySupplier,
                                           Supplier<R> processor) {
        Log log = logger == null ? defaultLogger : logger;
        // The key is computed once, before locking; keys are compared with equals, so two equal
        // strings map to one lock.
        String lockKey = lockKeySupplier.get();
        ReentrantLock lock = getLock(lockKey);
        // Waits without limit; a thread that already holds this key's lock gets it again at once
        // because the lock is reentrant.
        lock.lock();
        try {
            return runLocked(tag, requestId, lockKey, log, processor);
        } finally {
            // Unlocked in finally so an exception from the processor still frees the key for other
            // threads.
            lock.unlock();
        }
    }

    /**
     * 每次最多等待lockWaitTime毫秒, 共尝试maxLockRetryTime次(至少1次); 仍未取得锁时抛出异常, 不执行处理.
     */
    public static <R> R _dLock_and_process(String tag, Long requestId, int maxLockRetryTime, long lockWaitTime,
                                           Log logger, Supplier<String> lockKeySupplier, Supplier<R> processor) {
        Log log = logger == null ? defaultLogger : logger;
        String lockKey = lockKeySupplier.get();
        ReentrantLock lock = getLock(lockKey);
        // Example: maxLockRetryTime 0 or -3 still gives one try; 3 tries with lockWaitTime 500
        // wait up to about 1.5 seconds in total before giving up.
        int tryCnt = Math.max(maxLockRetryTime, 1);
        boolean locked = false;
        try {
            // The loop stops at the first successful try; each failed try logs a warning with its
            // count, such as "try 2/3".
            for (int i = 1; i <= tryCnt && !locked; i++) {
                locked = lock.tryLock(lockWaitTime, TimeUnit.MILLISECONDS);
                if (!locked) {
                    log.warn("[{}] RequestId={}, LockKey={}: lock not acquired, try {}/{}", tag, requestId, lockKey, i, tryCnt);
                }
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is restored before the business exception is thrown; no try had
            // succeeded, so there is nothing to unlock.
            Thread.currentThread().interrupt();
            throw new KDBizException(String.format("[%s] RequestId=%s, LockKey=%s: interrupted while waiting for the lock.",
                    tag, requestId, lockKey));
        }
        if (!locked) {
            // The processor is not run when every try failed.
            throw new KDBizException(String.format("[%s] RequestId=%s, LockKey=%s: lock not acquired after %d tries.",
                    tag, requestId, lockKey, tryCnt));
        }
        // This try block starts only after the lock is known to be held, so finally never unlocks
        // a lock this thread does not own, which would throw IllegalMonitorStateException.
        try {
            return runLocked(tag, requestId, lockKey, log, processor);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 使用调用方持有的读写锁执行处理
     *
     * @param useReadLock true-加读锁, false-加写锁
     */
    public static <R> R reentryLock_and_process(String tag, ReentrantReadWriteLock rwLock, boolean useReadLock,
                                                Supplier<R> processor) {
        // Read locks are shared among readers, while the write lock excludes readers and other
        // writers; callers are kept apart only when they pass the same rwLock instance.
        Lock lock = useReadLock ? rwLock.readLock() : rwLock.writeLock();
        lock.lock();
        try {
            return processor.get();
        } finally {
            lock.unlock();
        }
    }

    private static ReentrantLock getLock(String lockKey) {
        // computeIfAbsent on a ConcurrentHashMap creates at most one lock per key even when
        // several threads ask for a new key at once.
        return locks.computeIfAbsent(lockKey, k -> new ReentrantLock());
    }

    private static <R> R runLocked(String tag, Long requestId, String lockKey, Log log, Supplier<R> processor) {
        // The cost line in finally is written at debug level whether the processor returns or
        // throws.
        long start = System.currentTimeMillis();
        try {
            return processor.get();
        } finally {
            log.debug("[{}] RequestId={}, LockKey={}: locked process finished, TimeCost={}ms", tag, requestId, lockKey,
                    System.currentTimeMillis() - start);
        }
    }
}
