/*
 * Decides per mapping whether its data is cached whole: it keeps the count of input rows of each
 * mapping, and a mapping at or below the fah.mapping.cache.maxrowcnt parameter (default 5000) is
 * cached. After a change the count is taken again and the cached data of the mapping is dropped.
 */
package kd.fi.v2.fah.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.models.mapping.MappingDataCache;

/**
 * 值集与映射数据的公共处理: 记录各业财数据映射的映射条件行数, 行数不超过系统参数 fah.mapping.cache.maxrowcnt
 * (默认 5000)的映射整体缓存后查找, 否则每次按输入值哈希从数据库读取
 */
public class ValueSetAndMappingutil {

    /**
     * 映射ID -> 映射条件行数
     */
    private static final Map<Long, Long> MAP_COUNT_CACHE = new ConcurrentHashMap<>();

    private ValueSetAndMappingutil() {
    }

    /**
     * 该映射的数据是否整体缓存后查找
     */
    public static boolean checkMapCountCacheConfig(Long mapTypeId) {
        if (mapTypeId == null) {
            return false;
        }
        long maxRowCnt;
        try {
            maxRowCnt = Long.parseLong(SysParamConfig.getCache("fah.mapping.cache.maxrowcnt", "5000"));
        } catch (NumberFormatException e) {
            maxRowCnt = 5000L;
        }
        return MAP_COUNT_CACHE.computeIfAbsent(mapTypeId, ValueSetAndMappingutil::queryMapCount) <= maxRowCnt;
    }

    /**
     * 映射数据变更后重新统计行数, 并清除当前线程缓存的该映射数据
     */
    public static void updateMapCountCache(Long mapTypeId) {
        if (mapTypeId == null) {
            return;
        }
        MAP_COUNT_CACHE.put(mapTypeId, queryMapCount(mapTypeId));
        MappingDataCache.removeCache(mapTypeId);
    }

    private static long queryMapCount(Long mapTypeId) {
        try (DataSet ds = DB.queryDataSet(ValueSetAndMappingutil.class.getName(), FAHCommonConstant.FI,
                "select count(1) as fcnt from t_fah_flex_mapval where fmaptypeid = ? and fmapvaluetype = ?",
                new Object[]{mapTypeId, String.valueOf(MappingValueType.INPUT.getCode())})) {
            Long cnt = ds.hasNext() ? ds.next().getLong("fcnt") : null;
            return cnt == null ? 0L : cnt;
        }
    }
}
