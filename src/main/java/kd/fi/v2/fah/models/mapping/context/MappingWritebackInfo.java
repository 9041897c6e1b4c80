/*
 * One data row waiting for write-back, with its write-back fields grouped by column position.
 */
package kd.fi.v2.fah.models.mapping.context;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import kd.fi.v2.fah.storage.IReadWritableMulValue;

/**
 * 一个待回写的数据行, 及按列位置分组的回写字段
 */
public class MappingWritebackInfo {

    /**
     * The same row object is the key of its MappingWritebackDataRowCollection entry, so write-back
     * fields for it reach the row through this reference.
     */
    private final IReadWritableMulValue<Object> writebackDataRowRef;

    /**
     * 列位置(相对) -> 写入该列的字段
     */
    private final Map<Integer, LinkedList<MappingWritebackFieldInfo>> writebackFieldGrps = new LinkedHashMap<>(4);

    /**
     * Used as MappingWritebackInfo::new in computeIfAbsent, so each distinct row object gets one
     * info, created on its first registration.
     */
    public MappingWritebackInfo(IReadWritableMulValue<Object> writebackDataRowRef) {
        this.writebackDataRowRef = writebackDataRowRef;
    }

    /**
     * Several fields may target one column, such as several keys of an assistant-item map; they
     * are appended in call order, and the LinkedHashMap keeps columns in first-seen order. Calls
     * (3,a), (3,b), (1,c) give {3:[a,b], 1:[c]}.
     */
    public void addWritebackField(int columnPos, MappingWritebackFieldInfo fieldInfo) {
        writebackFieldGrps.computeIfAbsent(columnPos, k -> new LinkedList<>()).add(fieldInfo);
    }

    public IReadWritableMulValue<Object> getWritebackDataRowRef() {
        return writebackDataRowRef;
    }

    public Map<Integer, LinkedList<MappingWritebackFieldInfo>> getWritebackFieldGrps() {
        return writebackFieldGrps;
    }
}
