/*
 * Mutual exclusion on data ids, per lock group such as a bill type: an id can be held by one task
 * at a time. Locking returns the ids taken and those already held; the locks live in this JVM until
 * released.
 */
package kd.fi.v2.fah.utils.mutex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.fi.bd.model.common.PairTuple;

/**
 * 数据互斥锁: 按锁分组(如单据类型)锁定数据ID, 同一ID同时只能被一个任务锁定
 */
public class FahMutexRequireUtil {

    /**
     * 锁分组 -> 已锁定的ID
     */
    private static final Map<String, Set<Long>> lockedIds = new ConcurrentHashMap<>(16);

    /**
     * 逐个锁定ID
     *
     * @return key: 本次锁定成功的ID; value: 已被其他任务锁定的ID
     */
    public static PairTuple<Set<Long>, Set<Long>> requireMutex_For_V2(String lockGroup, Set<Long> ids) {
        Set<Long> groupLocked = lockedIds.computeIfAbsent(lockGroup, k -> ConcurrentHashMap.newKeySet());
        Set<Long> locked = new HashSet<>(ids.size());
        Set<Long> unlocked = new HashSet<>(4);
        for (Long id : ids) {
            if (groupLocked.add(id)) {
                locked.add(id);
            } else {
                unlocked.add(id);
            }
        }
        return new PairTuple<>(locked, unlocked);
    }

    /**
     * 释放锁定的ID
     */
    public static void batchRelease(String lockGroup, Collection<Long> ids) {
        Set<Long> groupLocked = lockedIds.get(lockGroup);
        if (groupLocked != null && ids != null) {
            groupLocked.removeAll(ids);
        }
    }
}
