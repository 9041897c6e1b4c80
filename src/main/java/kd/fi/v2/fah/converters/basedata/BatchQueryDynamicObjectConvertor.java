/*
 * Loads base data objects by id in batches and caches them: ids not yet cached are queried in one
 * go, and once the cache passes its limit the oldest entries are dropped. Ids that do not exist
 * are left out of results; access is synchronized.
 */
package kd.fi.v2.fah.converters.basedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 按ID批量查询基础资料的 DynamicObject 并缓存: 一次查询一批缺失的ID, 缓存总数超过上限时淘汰最早加入的对象
 */
public class BatchQueryDynamicObjectConvertor {

    private final int maxCacheCount;

    /**
     * 实体标识 + "|" + ID -> 对象, 按加入顺序
     */
    private final LinkedHashMap<String, DynamicObject> cache;

    public BatchQueryDynamicObjectConvertor(int maxCacheCount) {
        this.maxCacheCount = Math.max(maxCacheCount, 1);
        this.cache = new LinkedHashMap<String, DynamicObject>(64) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, DynamicObject> eldest) {
                return size() > BatchQueryDynamicObjectConvertor.this.maxCacheCount;
            }
        };
    }

    private static String key(String entityName, Object pk) {
        return entityName + "|" + pk;
    }

    /**
     * 取一批ID对应的对象; 缓存中没有的ID一次查询后加入缓存. 不存在的ID不在结果中.
     */
    public synchronized Map<Object, DynamicObject> batchLoad(String entityName, Collection<?> pks) {
        Map<Object, DynamicObject> result = new HashMap<>(pks.size());
        List<Object> missing = new ArrayList<>(pks.size());
        for (Object pk : pks) {
            if (pk == null) {
                continue;
            }
            DynamicObject obj = cache.get(key(entityName, pk));
            if (obj != null) {
                result.put(pk, obj);
            } else {
                missing.add(pk);
            }
        }
        if (!missing.isEmpty()) {
            Map<Object, DynamicObject> loaded = BusinessDataServiceHelper.loadFromCache(missing.toArray(), entityName);
            for (Object pk : missing) {
                DynamicObject obj = findLoaded(loaded, pk);
                if (obj != null) {
                    cache.put(key(entityName, pk), obj);
                    result.put(pk, obj);
                }
            }
        }
        return result;
    }

    /**
     * 取一个ID对应的对象, 不存在时为null
     */
    public DynamicObject get(String entityName, Object pk) {
        if (pk == null) {
            return null;
        }
        List<Object> pks = new ArrayList<>(1);
        pks.add(pk);
        return batchLoad(entityName, pks).get(pk);
    }

    /**
     * 查询结果的键可能与传入ID的数值类型不同(如 Integer 与 Long), 按数值再找一次
     */
    private static DynamicObject findLoaded(Map<Object, DynamicObject> loaded, Object pk) {
        DynamicObject obj = loaded.get(pk);
        if (obj != null || !(pk instanceof Number)) {
            return obj;
        }
        long value = ((Number) pk).longValue();
        for (Map.Entry<Object, DynamicObject> entry : loaded.entrySet()) {
            if (entry.getKey() instanceof Number && ((Number) entry.getKey()).longValue() == value) {
                return entry.getValue();
            }
        }
        return null;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
