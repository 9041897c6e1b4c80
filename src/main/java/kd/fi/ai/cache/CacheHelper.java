/*
 * Hands out the one DistributeCache of each cache module, creating it on first use; access to the
 * module map is synchronized.
 */
package kd.fi.ai.cache;

import java.util.EnumMap;
import java.util.Map;

public class CacheHelper {

    private static final Map<CacheModule, DistributeCache> distributeCaches = new EnumMap<>(CacheModule.class);

    private CacheHelper() {
    }

    /**
     * 每个模块只有一个缓存实例, 首次访问时创建
     */
    public static DistributeCache getDistributeCache(CacheModule module) {
        synchronized (distributeCaches) {
            return distributeCaches.computeIfAbsent(module, DistributeCache::new);
        }
    }
}
