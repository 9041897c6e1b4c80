/*
 * System run parameters, read from the system properties of the same name. get reads afresh every
 * time; getCache keeps the first non-null value for the life of the process. Blank values fall
 * back to the given default.
 */
package kd.fi.ai.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统运行参数: 按参数名读取同名的系统属性(如 fah.dataexcetebatchsize).
 * get 每次重新读取; getCache 读到的非空值在进程内缓存, 之后不再读取.
 */
public class SysParamConfig {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private SysParamConfig() {
    }

    /**
     * 参数值, 未配置时为null
     */
    public static String get(String key) {
        return System.getProperty(key);
    }

    /**
     * 参数值, 未配置或为空时取默认值
     */
    public static String get(String key, String defaultValue) {
        String value = get(key);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }

    public static String getCache(String key) {
        String value = CACHE.get(key);
        if (value == null) {
            value = get(key);
            if (value != null) {
                CACHE.put(key, value);
            }
        }
        return value;
    }

    public static String getCache(String key, String defaultValue) {
        String value = getCache(key);
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
