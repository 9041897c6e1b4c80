/*
 * Base factory that keeps one shared component pack per background task request: the pack is
 * created by the subclass on first request, with default or given push thread and cache sizes,
 * and stays until removeCacheService drops it.
 */
package kd.fi.v2.fah.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.fi.v2.fah.cache.task.TaskShareComponentPack;

/**
 * 任务共享组件工厂: keeps one component pack per background task request, created on first use
 * and removed when the request is done.
 *
 * @param <T> the component pack type
 */
public abstract class TaskShareCacheFactory<T extends TaskShareComponentPack> {

    /**
     * 默认推送凭证线程数
     */
    public static final int Default_Max_Push_Thread_Cnt = 4;

    /**
     * 默认缓存的 DynamicObject 数
     */
    public static final int Default_Max_DynamicObject_Cache_Cnt = 10000;

    protected final Map<Long, T> componentPacks = new ConcurrentHashMap<>(16);

    /**
     * Creates the pack of a request.
     */
    protected abstract T _create_TaskShareComponentPack(long taskRequestId, int maxPushThreadCnt,
                                                        int maxDynamicObjectCacheCount, boolean reverse);

    public T getTaskShareComponentPack(long taskRequestId) {
        return getTaskShareComponentPack(taskRequestId, false);
    }

    /**
     * The pack of the request, created with the default sizes when there is none yet; reverse is
     * used only when the pack is created.
     */
    public T getTaskShareComponentPack(long taskRequestId, boolean reverse) {
        return componentPacks.computeIfAbsent(taskRequestId, id -> _create_TaskShareComponentPack(id,
                Default_Max_Push_Thread_Cnt, Default_Max_DynamicObject_Cache_Cnt, reverse));
    }

    /**
     * The pack of the request, created with the given push thread count when there is none yet.
     */
    public T getTaskShareComponentPack(long taskRequestId, int maxPushThreadCnt, boolean reverse) {
        return componentPacks.computeIfAbsent(taskRequestId, id -> _create_TaskShareComponentPack(id,
                maxPushThreadCnt, Default_Max_DynamicObject_Cache_Cnt, reverse));
    }

    /**
     * Drops the pack of the request.
     */
    public T removeCacheService(long taskRequestId) {
        return componentPacks.remove(taskRequestId);
    }
}
