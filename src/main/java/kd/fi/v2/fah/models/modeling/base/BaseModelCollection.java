/*
 * A configuration model that, besides id, number, name and description, holds items by their key in
 * the order added (an item with the same key replaces the old one). Items that know their parent
 * point to this collection when added and are cleared when removed; subclasses can hook into that.
 */
package kd.fi.v2.fah.models.modeling.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

import kd.fi.v2.fah.models.modeling.IHasParentHierarchy;
import kd.fi.v2.fah.storage.IDataItemKey;
import kd.fi.v2.fah.storage.impl.BaseMutableArrayMapStorage;

/**
 * 带数据项集合的配置模型: 在基础属性(主键、编码、名称、描述)之外, 按数据项的键保存一组数据项, 保持加入顺序.
 * 数据项加入或移除时经 updateValueReference / batchUpdateValueReference 维护其上级引用, 子类可在其中追加处理.
 *
 * @param <K> 数据项的键类型
 * @param <V> 数据项类型
 */
public class BaseModelCollection<K, V extends IDataItemKey<K>> extends AbstractBasePropModelCfg<Long, Long> {

    private static final long serialVersionUID = 1L;

    protected BaseMutableArrayMapStorage<K, V> collections = new BaseMutableArrayMapStorage<>();

    public BaseMutableArrayMapStorage<K, V> getCollections() {
        return collections;
    }

    /**
     * 整体替换数据项(如反序列化时), 数据项的上级引用指向本集合
     */
    public void setCollections(BaseMutableArrayMapStorage<K, V> collections) {
        this.collections = collections;
        for (V value : collections) {
            updateValueReference(value, false);
        }
    }

    /**
     * 按加入顺序返回全部数据项; 数组的元素类型取子类声明的数据项类型
     */
    @JsonIgnore
    @JSONField(serialize = false, deserialize = false)
    @SuppressWarnings("unchecked")
    public V[] getValues() {
        V[] values = (V[]) Array.newInstance(getValueClass(), collections.size());
        int i = 0;
        for (V value : collections) {
            values[i++] = value;
        }
        return values;
    }

    public V get(K key) {
        return collections.get(key);
    }

    public int size() {
        return collections.size();
    }

    /**
     * 加入一个数据项, 键相同时替换原数据项
     */
    public void add(V value) {
        collections.add(value);
        updateValueReference(value, false);
    }

    /**
     * 批量加入数据项, 加入后统一维护引用
     */
    public void addAll(Collection<? extends V> values) {
        for (V value : values) {
            collections.add(value);
        }
        batchUpdateValueReference(values.iterator(), false);
    }

    /**
     * 移除全部数据项
     */
    public void clear() {
        BaseMutableArrayMapStorage<K, V> old = collections;
        collections = new BaseMutableArrayMapStorage<>();
        batchUpdateValueReference(old.iterator(), true);
    }

    /**
     * 批量维护数据项的引用, 逐个交给 updateValueReference
     *
     * @param asDelete true 表示数据项被移除
     */
    protected void batchUpdateValueReference(Iterator<? extends V> value, boolean asDelete) {
        while (value.hasNext()) {
            updateValueReference(value.next(), asDelete);
        }
    }

    /**
     * 维护单个数据项的引用: 有上级引用的数据项在加入时指向本集合, 移除时清空
     *
     * @param asDelete true 表示数据项被移除
     */
    @SuppressWarnings("unchecked")
    protected V updateValueReference(V value, boolean asDelete) {
        if (value instanceof IHasParentHierarchy) {
            ((IHasParentHierarchy<Object>) value).setParent(asDelete ? null : this);
        }
        return value;
    }

    /**
     * 子类在继承本类时声明的数据项类型, 取不到时为 Object
     */
    private Class<?> getValueClass() {
        Class<?> clazz = getClass();
        if (clazz == BaseModelCollection.class) {
            return Object.class;
        }
        while (clazz.getSuperclass() != BaseModelCollection.class) {
            clazz = clazz.getSuperclass();
        }
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            if (valueType instanceof Class) {
                return (Class<?>) valueType;
            }
            if (valueType instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) valueType).getRawType();
            }
        }
        return Object.class;
    }
}
