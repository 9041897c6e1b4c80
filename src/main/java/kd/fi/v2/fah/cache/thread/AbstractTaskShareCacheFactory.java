/*
 * Base factory of component packs shared by task request id: every thread working on the same
 * request gets the same pack, which the subclass creates on first use.
 */
package kd.fi.v2.fah.cache.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按任务请求ID共享的组件包工厂: 同一请求ID的各个线程取得同一个组件包, 首次取用时由子类创建
 *
 * @param <P> 组件包类型
 */
public abstract class AbstractTaskShareCacheFactory<P> {

    protected final Map<Long, P> taskShareComponentPacks = new ConcurrentHashMap<>(16);

    protected abstract P _create_TaskShareComponentPack(long taskRequestId);

    public P getTaskShareComponentPack(long taskRequestId) {
        return taskShareComponentPacks.computeIfAbsent(taskRequestId, this::_create_TaskShareComponentPack);
    }
}
