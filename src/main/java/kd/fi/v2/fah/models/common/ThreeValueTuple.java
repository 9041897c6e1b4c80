/*
 * A three-element tuple of key, type and value, compared by all three, so it can serve as a map
 * key.
 */
package kd.fi.v2.fah.models.common;

import kd.bos.dataentity.ThreeTuple;

/**
 * 三元组: 键、类型、值; 按三个元素比较相等, 可作为Map的键
 */
public class ThreeValueTuple<K, T, V> extends ThreeTuple<K, T, V> {

    private static final long serialVersionUID = 1L;

    public ThreeValueTuple(K key, T type, V value) {
        super(key, type, value);
    }

    public K getKey() {
        return item1;
    }

    public T getType() {
        return item2;
    }

    public V getValue() {
        return item3;
    }
}
