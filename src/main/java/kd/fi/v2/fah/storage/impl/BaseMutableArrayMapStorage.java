/*
 * A storage keeping data items in the order added, with an index by each item's key; adding an item
 * whose key is present replaces it in place. In JSON it is an array of items, and the index is
 * rebuilt after reading.
 */
package kd.fi.v2.fah.storage.impl;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import kd.fi.v2.fah.storage.IDataItemKey;

/**
 * 可变的数组+键索引存储: 数据项按加入顺序保存在数组中, 同时按数据项的键建立位置索引.
 * 键相同的数据项加入时替换原位置上的数据项. JSON 中以数据项数组的形式出现, 读入后重建索引.
 *
 * @param <K> 数据项的键类型
 * @param <V> 数据项类型
 */
@JSONType(serializer = BaseMutableArrayMapStorage.JsonCodec.class, deserializer = BaseMutableArrayMapStorage.JsonCodec.class)
public class BaseMutableArrayMapStorage<K, V extends IDataItemKey<K>> implements Iterable<V>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Items in insertion order; no method here removes items, so positions recorded in keyIndex
     * stay valid.
     */
    protected final List<V> dataItems;

    /**
     * Maps each key to its position in dataItems; add and rebuildIndex keep it in step.
     */
    protected final Map<K, Integer> keyIndex;

    public BaseMutableArrayMapStorage() {
        this(8);
    }

    public BaseMutableArrayMapStorage(int initCapacity) {
        dataItems = new ArrayList<>(initCapacity);
        keyIndex = new HashMap<>(initCapacity);
    }

    /**
     * 加入数据项, 键已存在时在原位置替换
     */
    public void add(V value) {
        // The key is read once, when the item is added; if it changes later the index is stale
        // until rebuildIndex runs. A null key is allowed by HashMap and counts as one key.
        K key = value.getItemKey();
        Integer pos = keyIndex.get(key);
        if (pos == null) {
            keyIndex.put(key, dataItems.size());
            dataItems.add(value);
        } else {
            // Replacing keeps the position and the size; the old item is dropped.
            dataItems.set(pos, value);
        }
    }

    public void batchAdd(Collection<? extends V> values) {
        // A null batch is ignored. For duplicate keys within a batch the last item wins, at the
        // first item's position.
        if (values == null) {
            return;
        }
        for (V value : values) {
            add(value);
        }
    }

    /**
     * Unknown keys give null.
     */
    public V get(K key) {
        Integer pos = keyIndex.get(key);
        return pos == null ? null : dataItems.get(pos);
    }

    public boolean containsKey(K key) {
        return keyIndex.containsKey(key);
    }

    public int size() {
        return dataItems.size();
    }

    public boolean isEmpty() {
        return dataItems.isEmpty();
    }

    @Override
    public Iterator<V> iterator() {
        // The read-only wrapper makes remove on the iterator throw UnsupportedOperationException.
        return Collections.unmodifiableList(dataItems).iterator();
    }

    /**
     * 按加入顺序的只读数据项集合
     */
    public Collection<V> toCollection() {
        // A live view, so later adds show through it.
        return Collections.unmodifiableList(dataItems);
    }

    /**
     * 从 startPos 位置起按数据项当前的键重建索引(如数据项的键在加入后被修改, 或反序列化之后)
     */
    public void rebuildIndex(int startPos) {
        // A negative start is treated as 0.
        int from = Math.max(startPos, 0);
        // Entries pointing at positions from onward are dropped and then re-put from the items'
        // current keys. If two items now share a key, the later position wins.
        keyIndex.values().removeIf(pos -> pos >= from);
        for (int i = from; i < dataItems.size(); i++) {
            keyIndex.put(dataItems.get(i).getItemKey(), i);
        }
    }

    @Override
    public String toString() {
        return dataItems.toString();
    }

    /**
     * fastjson 读写: 写出数据项数组; 读入时数据项类型取声明类型的第二个类型参数
     */
    public static class JsonCodec implements ObjectSerializer, ObjectDeserializer {

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
                throws IOException {
            if (object == null) {
                serializer.writeNull();
                return;
            }
            // Only the item array is written; the key index is rebuilt from the items when read.
            serializer.write(((BaseMutableArrayMapStorage<?, ?>) object).dataItems);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            // A JSON null gives null, and the lexer is advanced past it.
            if (parser.lexer.token() == JSONToken.NULL) {
                parser.lexer.nextToken(JSONToken.COMMA);
                return null;
            }
            Type itemType = Object.class;
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                // The item type comes from V only when it is a class or a parameterized type;
                // otherwise items are parsed as Object.
                if (args.length == 2 && (args[1] instanceof Class || args[1] instanceof ParameterizedType)) {
                    itemType = args[1];
                }
            }
            List<Object> items = new ArrayList<>();
            parser.parseArray(itemType, items);
            // Capacity is at least 8, the same as the default constructor.
            BaseMutableArrayMapStorage storage = new BaseMutableArrayMapStorage(Math.max(items.size(), 8));
            for (Object item : items) {
                // Going through add means items with duplicate keys collapse, just as they do in
                // add.
                storage.add((IDataItemKey) item);
            }
            return (T) storage;
        }

        @Override
        public int getFastMatchToken() {
            // The value is expected to start with a JSON array.
            return JSONToken.LBRACKET;
        }
    }
}
