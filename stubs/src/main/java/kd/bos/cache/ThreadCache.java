/*
 * Stand-in for the host platform's per-thread cache: a map held by the current thread.
 */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ThreadCache {

    private static final ThreadLocal<Map<Object, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key) {
        return (T) CACHE.get().get(key);
    }

    /** The cached value, computed by the supplier and kept when the key is new. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, Supplier<?> supplier) {
        Map<Object, Object> map = CACHE.get();
        if (map.containsKey(key)) {
            return (T) map.get(key);
        }
        Object value = supplier.get();
        map.put(key, value);
        return (T) value;
    }

    public static void put(Object key, Object value) {
        CACHE.get().put(key, value);
    }

    public static boolean exists(Object key) {
        return CACHE.get().containsKey(key);
    }

    public static void remove(Object key) {
        CACHE.get().remove(key);
    }

    public static void clear() {
        CACHE.get().clear();
    }
}
