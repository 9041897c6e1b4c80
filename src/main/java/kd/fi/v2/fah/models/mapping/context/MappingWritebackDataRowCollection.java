/*
 * All data rows that get values written back from the same source record, each told apart by
 * identity, with its write-back fields.
 */
package kd.fi.v2.fah.models.mapping.context;

import java.util.IdentityHashMap;
import java.util.Map;

import kd.fi.v2.fah.storage.IReadWritableMulValue;

/**
 * 同一源单数据(同一主键)需回写的全部数据行
 */
public class MappingWritebackDataRowCollection {

    /**
     * 数据行(按引用区分) -> 该行的回写信息
     */
    private final Map<IReadWritableMulValue<Object>, MappingWritebackInfo> writebackDataRowRef = new IdentityHashMap<>(4);

    public MappingWritebackInfo getOrAddRow(IReadWritableMulValue<Object> dataRowRef) {
        return writebackDataRowRef.computeIfAbsent(dataRowRef, MappingWritebackInfo::new);
    }

    public Map<IReadWritableMulValue<Object>, MappingWritebackInfo> getWritebackDataRowRef() {
        return writebackDataRowRef;
    }
}
