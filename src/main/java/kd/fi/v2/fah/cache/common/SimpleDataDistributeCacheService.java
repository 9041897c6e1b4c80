/*
 * Simple shared cache of text values by key, kept in process memory. Values put under a region
 * carry a time to live and are stored as JSON when not text; expired entries are swept on each put.
 */
package kd.fi.v2.fah.cache.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

/**
 * 简单的分布式缓存服务: text values by key, optionally with a time to live; other values are
 * stored as their JSON text.
 */
public class SimpleDataDistributeCacheService {

    private static final SimpleDataDistributeCacheService instance = new SimpleDataDistributeCacheService();

    /**
     * key -> {value, expire time in ms (Long.MAX_VALUE: never)}
     */
    private final Map<String, Object[]> cache = new ConcurrentHashMap<>(16);

    protected SimpleDataDistributeCacheService() {
    }

    public static SimpleDataDistributeCacheService getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        putValue(key, value, Long.MAX_VALUE);
    }

    /**
     * Stores the value under "region|key" as JSON text for timeToLiveSeconds seconds.
     */
    public void put(String region, Object key, Object value, int timeToLiveSeconds) {
        String text = value == null || value instanceof String ? (String) value : JSON.toJSONString(value);
        putValue(region + "|" + key, text, System.currentTimeMillis() + timeToLiveSeconds * 1000L);
    }

    protected void putValue(String key, String value, long expireTime) {
        removeExpired();
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, new Object[]{value, expireTime});
        }
    }

    protected void removeExpired() {
        long now = System.currentTimeMillis();
        cache.values().removeIf(item -> (Long) item[1] < now);
    }
}
