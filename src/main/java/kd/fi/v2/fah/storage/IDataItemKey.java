/*
 * A data item that can be stored and found by its key.
 */
package kd.fi.v2.fah.storage;

/**
 * 可按键存取的数据项
 *
 * @param <K> 键类型
 */
public interface IDataItemKey<K> {

    /**
     * 数据项在存储中的键
     */
    K getItemKey();
}
