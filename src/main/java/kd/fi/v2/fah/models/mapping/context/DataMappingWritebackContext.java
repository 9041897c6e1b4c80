/*
 * Write-back of mapping results: some mapping results must be looked up again in the source bill
 * and the values written into entry rows. Requests are split by source entity key field, so each
 * part queries the source bill once. Registration is synchronized.
 */
package kd.fi.v2.fah.models.mapping.context;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.fi.v2.fah.storage.IReadWritableMulValue;

/**
 * 映射结果的回写上下文: 生成分录时, 部分映射结果需要再从源单回查字段值后写入分录行.
 * 回写请求按源单实体主键分为子上下文, 每个子上下文回查一次源单.
 */
public class DataMappingWritebackContext {

    /**
     * 回查的源单类型
     */
    private final String requeryBillType;

    private final Map<String, DataMappingWritebackSubContext> subContexts = new LinkedHashMap<>(2);

    public DataMappingWritebackContext(String requeryBillType) {
        this.requeryBillType = requeryBillType;
    }

    /**
     * 登记回写: 源单实体主键 pkField 值为 pkValue 的数据的 billField 字段值, 写入数据行的 columnPos 列
     */
    public synchronized void addWritebackField(String pkField, Long pkValue, String billField,
                                               IReadWritableMulValue<Object> dataRowRef, int columnPos, Object outputFieldKey) {
        subContexts.computeIfAbsent(pkField, DataMappingWritebackSubContext::new)
                .addWritebackField(pkValue, billField, dataRowRef, columnPos, outputFieldKey);
    }

    /**
     * 结束登记, 生成各子上下文的回查条件
     */
    public synchronized void completeAndPack() {
        subContexts.values().forEach(DataMappingWritebackSubContext::completeAndPack);
    }

    public Collection<DataMappingWritebackSubContext> getSubContexts() {
        return subContexts.values();
    }

    public String getRequeryBillType() {
        return requeryBillType;
    }
}
