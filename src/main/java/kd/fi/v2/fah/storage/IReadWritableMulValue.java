/*
 * Several values, such as a data row, read and written by position.
 */
package kd.fi.v2.fah.storage;

/**
 * 可按位置读写的多值数据(如一行数据)
 *
 * @param <V> 值类型
 */
public interface IReadWritableMulValue<V> {

    V get(int index);

    void set(int index, V value);
}
