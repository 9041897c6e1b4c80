/*
 * Context shared while values are taken for a batch of rows. Before taking values, handlers record
 * base data ids that need their master data id; once those are filled in by a batch lookup, the
 * master id is read by base data type and id (null when not resolved).
 */
package kd.fi.v2.fah.getvaluehandle;

import java.util.HashMap;
import java.util.Map;

/**
 * 一批数据取值过程中共享的上下文
 * <br>取值前各取值器把需要转换主数据Id的基础资料Id登记到 baseDataTypeIdMasterIdMap(主数据Id先为null),
 * 批量查询补全后, 取值时按 基础资料类型 + Id 读取主数据Id
 */
public class GetValueContext {

    /**
     * 基础资料类型 -> (基础资料Id -> 主数据Id)
     */
    private final Map<String, Map<Long, Long>> baseDataTypeIdMasterIdMap = new HashMap<>(8);

    public Map<String, Map<Long, Long>> getBaseDataTypeIdMasterIdMap() {
        return baseDataTypeIdMasterIdMap;
    }

    /**
     * 登记需要转换主数据Id的基础资料Id
     */
    public void collectBaseDataId(String baseDataType, Long baseDataId) {
        if (baseDataType == null || baseDataId == null || baseDataId == 0L) {
            return;
        }
        baseDataTypeIdMasterIdMap.computeIfAbsent(baseDataType, k -> new HashMap<>(16)).putIfAbsent(baseDataId, null);
    }

    /**
     * 读取已转换的主数据Id, 未转换时返回null
     */
    public Long getMasterId(String baseDataType, Long baseDataId) {
        Map<Long, Long> idMasterIdMap = baseDataTypeIdMasterIdMap.get(baseDataType);
        return idMasterIdMap == null ? null : idMasterIdMap.get(baseDataId);
    }
}
