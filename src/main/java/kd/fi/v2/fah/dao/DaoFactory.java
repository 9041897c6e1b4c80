/*
 * Shared instances of stateless DAOs: one per DAO class, created through its no-argument
 * constructor on first use.
 */
package kd.fi.v2.fah.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 无状态 DAO 的共享实例: 每个 DAO 类一个实例, 首次取用时以无参构造创建
 */
public class DaoFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private DaoFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> daoClass) {
        return (T) INSTANCES.computeIfAbsent(daoClass, clazz -> {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create DAO " + clazz.getName(), e);
            }
        });
    }
}
