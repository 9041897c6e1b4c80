/*
 * A mutable key-value pair; both parts can be replaced, together through reset. Two pairs are equal
 * when their keys and values are equal.
 */
package kd.fi.bd.model.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * 键值对, 键与值均可修改; 按键和值比较相等
 */
public class PairTuple<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K key;
    private V value;

    public PairTuple(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    /**
     * 同时替换键和值, 返回本对象
     */
    public PairTuple<K, V> reset(K key, V value) {
        this.key = key;
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PairTuple)) {
            return false;
        }
        PairTuple<?, ?> other = (PairTuple<?, ?>) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "PairTuple{key=" + key + ", value=" + value + '}';
    }
}
