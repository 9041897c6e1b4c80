/*
 * String key-value cache of one cache module, shared within the process on a concurrent map.
 * Missing keys read as null, and putting a null value removes the key.
 */
package kd.fi.ai.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个缓存模块内的键值缓存, 值为字符串; 进程内共享.
 */
public class DistributeCache {

    private final CacheModule module;
    private final Map<String, String> values = new ConcurrentHashMap<>(16);

    DistributeCache(CacheModule module) {
        this.module = module;
    }

    public CacheModule getModule() {
        return module;
    }

    /**
     * 键不存在时返回null
     */
    public String get(String key) {
        return values.get(key);
    }

    /**
     * null值等同于移除该键
     */
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }
}
