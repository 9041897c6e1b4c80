/*
 * Reads enabled mapping data rows (t_fah_flex_mapval): condition rows grouped by input hash, target
 * rows by organization group and row number. Full data is cached per mapping in the current thread;
 * lookups by hash or row number go to the database uncached. Values are converted by field type,
 * blanks become null, and target values marked as bill fields stay text.
 */
package kd.fi.v2.fah.models.mapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.MappingValueType;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.flex.FlexFieldGrpCfg;
import kd.fi.v2.fah.models.mapping.impl.ArrayDataValueSetImpl;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;

/**
 * 映射数据(t_fah_flex_mapval)的读取: 映射条件行按输入值哈希(fhashcode)分组, 映射目标行按组织分组和行序号存取.
 * 全量数据按映射ID在当前线程内缓存; 按哈希或行序号从数据库读取的数据不缓存. 只读取启用的行.
 * 行中各字段的值按字段的值类型转换: 基础资料、辅助资料、值集为ID(Long), 核算维度能转为数值时为ID, 科目和现金流量项目为编码,
 * 空白文本为 null; 映射目标中标记为单据字段(foutparamtypebitmap)的值保留文本.
 */
public class MappingDataCache {

    /**
     * Each thread-cache key holds a map from mapping id to that mapping's loaded rows.
     */
    private static final String IN_CACHE_KEY = "MappingDataCache.getMappingInCache";

    private static final String OUT_CACHE_KEY = "MappingDataCache.getMappingOutCache";

    private MappingDataCache() {
    }

    /**
     * 映射的全部映射条件行: 哈希 -> 该哈希的各行
     */
    public static Map<Long, List<ArrayDataValueSetImpl<Object>>> getMappingInCache(Long mapTypeId) {
        // The map is created on the first use in this thread. computeIfAbsent loads each mapping
        // once, and an empty result for a missing meta is cached too.
        Map<Long, Map<Long, List<ArrayDataValueSetImpl<Object>>>> cache = ThreadCache.get(IN_CACHE_KEY, HashMap::new);
        return cache.computeIfAbsent(mapTypeId, k -> loadMappingIn(mapTypeId, null));
    }

    /**
     * 从数据库读取哈希为 hashCode 的映射条件行: 哈希 -> 各行
     */
    public static Map<Long, List<ArrayDataValueSetImpl<Object>>> getMappingInByDB(Long mapTypeId, Long hashCode) {
        // This bypasses the thread cache: it neither reads nor fills it.
        return loadMappingIn(mapTypeId, hashCode);
    }

    /**
     * 映射的全部映射目标行: 组织分组 -> (行序号 -> 行)
     */
    public static Map<Long, Map<Integer, MappingOutputValueSet>> getMappingOutCache(Long mapTypeId) {
        Map<Long, Map<Long, Map<Integer, MappingOutputValueSet>>> cache = ThreadCache.get(OUT_CACHE_KEY, HashMap::new);
        return cache.computeIfAbsent(mapTypeId, k -> loadMappingOut(mapTypeId, null, null));
    }

    /**
     * 从数据库读取行序号为 outValueSetSN、组织分组为 outValueSetOrg 或映射创建组织 mapTypeOrgId 的映射目标行:
     * 组织分组 -> (行序号 -> 行)
     */
    public static Map<Long, Map<Integer, MappingOutputValueSet>> getMappingOutByDB(Integer outValueSetSN,
            Long outValueSetOrg, Long mapTypeId, Long mapTypeOrgId) {
        // Both org ids go into one IN filter, so the result can hold rows of both groups for that
        // serial number.
        return loadMappingOut(mapTypeId, outValueSetSN, new Object[]{outValueSetOrg, mapTypeOrgId});
    }

    /**
     * 清除当前线程缓存的该映射的数据(映射数据变更后调用)
     */
    public static void removeCache(Long mapTypeId) {
        // Both maps are checked for null, since nothing may have been cached yet in this thread.
        // Only this thread's cache is cleared.
        Map<Long, ?> inCache = ThreadCache.get(IN_CACHE_KEY);
        if (inCache != null) {
            inCache.remove(mapTypeId);
        }
        Map<Long, ?> outCache = ThreadCache.get(OUT_CACHE_KEY);
        if (outCache != null) {
            outCache.remove(mapTypeId);
        }
    }

    private static Map<Long, List<ArrayDataValueSetImpl<Object>>> loadMappingIn(Long mapTypeId, Long hashCode) {
        MappingStructureMeta meta = MappingMetaCache.getMappingMetaCached(mapTypeId);
        if (meta == null) {
            // The empty input result is the immutable Collections.emptyMap. loadMappingOut returns
            // a new mutable HashMap instead.
            return Collections.emptyMap();
        }
        FlexFieldGrpCfg fields = meta.getInputParamMeta();
        SqlBuilder sql = buildSelect(fields, mapTypeId, MappingValueType.INPUT);
        // A null hash means a full load of all enabled condition rows of the mapping.
        if (hashCode != null) {
            sql.append(" and fhashcode = ?", hashCode);
        }
        Map<Long, List<ArrayDataValueSetImpl<Object>>> result = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet(MappingDataCache.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : ds) {
                Object[] values = readValues(row, fields, 0);
                ArrayDataValueSetImpl<Object> valueSet = new ArrayDataValueSetImpl<>(meta, values,
                        row.getInteger("fserialnumber"), row.getLong("fgroupid"), row.getDate("feffectdate"),
                        row.getDate("fexpiredate"));
                // Several rows can share one hash, for example with different org groups or date
                // ranges, so each hash maps to a list.
                result.computeIfAbsent(row.getLong("fhashcode"), k -> new ArrayList<>(2)).add(valueSet);
            }
        }
        return result;
    }

    private static Map<Long, Map<Integer, MappingOutputValueSet>> loadMappingOut(Long mapTypeId, Integer serialNumber,
                                                                                 Object[] orgGroupIds) {
        MappingStructureMeta meta = MappingMetaCache.getMappingMetaCached(mapTypeId);
        if (meta == null) {
            return new HashMap<>(1);
        }
        FlexFieldGrpCfg fields = meta.getOutputParamMeta();
        SqlBuilder sql = buildSelect(fields, mapTypeId, MappingValueType.OUTPUT);
        // The serial and org filters are added together, only when a serial number is given;
        // otherwise orgGroupIds is ignored.
        if (serialNumber != null) {
            sql.append(" and fserialnumber = ?", serialNumber);
            sql.appendIn(" and fgroupid", orgGroupIds);
        }
        Map<Long, Map<Integer, MappingOutputValueSet>> result = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet(MappingDataCache.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : ds) {
                Integer bitmap = row.getInteger("foutparamtypebitmap");
                // A null bitmap counts as 0, so every value is converted by its type.
                Object[] values = readValues(row, fields, bitmap == null ? 0 : bitmap);
                Integer sn = row.getInteger("fserialnumber");
                Long orgGroupId = row.getLong("fgroupid");
                // Within one org group, a later row with the same serial number replaces the
                // earlier one.
                result.computeIfAbsent(orgGroupId, k -> new HashMap<>(16))
                        .put(sn, new MappingOutputValueSet(meta, values, sn, orgGroupId));
            }
        }
        return result;
    }

    private static SqlBuilder buildSelect(FlexFieldGrpCfg fields, Long mapTypeId, MappingValueType valueType) {
        StringBuilder columns = new StringBuilder(
                "select fserialnumber, fgroupid, feffectdate, fexpiredate, fhashcode, foutparamtypebitmap");
        for (FlexFieldCfg fieldCfg : fields) {
            // Each field's column name is put into the SQL text as is, in the group's iteration
            // order, after the six fixed columns.
            columns.append(", ").append(fieldCfg.getDbFieldNum());
        }
        columns.append(" from t_fah_flex_mapval where fmaptypeid = ? and fmapvaluetype = ? and fenable = '1'");
        SqlBuilder sql = new SqlBuilder();
        // The mapping id and the value-type code, as a string, are bound as parameters. Only rows
        // with fenable '1' are read.
        sql.append(columns.toString(), mapTypeId, String.valueOf(valueType.getCode()));
        return sql;
    }

    /**
     * 按字段序号取出一行中各字段的值; redirectBitmap 中序号对应的位为1的字段保留文本
     */
    private static Object[] readValues(Row row, FlexFieldGrpCfg fields, int redirectBitmap) {
        // Values are indexed by seq, so seqs must run from 0 to size-1. A field outside that range
        // is skipped and its slot stays null. Every field needs a seq, because it is unboxed to an
        // int.
        Object[] values = new Object[fields.size()];
        for (FlexFieldCfg fieldCfg : fields) {
            int seq = fieldCfg.getSeq();
            if (seq < 0 || seq >= values.length) {
                continue;
            }
            Object raw = row.get(fieldCfg.getDbFieldNum());
            // Only seqs 0 to 31 can be kept as text, since the bitmap is an int. Example: bitmap 5
            // (binary 101) keeps seq 0 and seq 2 as text.
            boolean redirect = seq < 32 && (redirectBitmap & (1 << seq)) != 0;
            values[seq] = redirect ? blankToNull(ObjectConverterFactory.getString(raw))
                    : convertValue(raw, fieldCfg.getDataType());
        }
        return values;
    }

    private static Object convertValue(Object raw, DataValueTypeEnum dataType) {
        // Blank text becomes null before the type is looked at, so the cases below never see it.
        if (raw instanceof String && ((String) raw).trim().isEmpty()) {
            return null;
        }
        if (raw == null || dataType == null) {
            return raw;
        }
        switch (dataType) {
            case BaseProp:
            case AssistProp:
            case FahValueSet:
            case Entry:
            case Kingdee_AcctAssistDim:
                // Id types give a Long when the value parses, otherwise trimmed text. Example:
                // "123" gives 123L, while "A01" stays "A01".
                return ObjectConverterFactory.getLong(raw, null) == null ? raw.toString().trim()
                        : ObjectConverterFactory.getLong(raw);
            case Int32:
            case Int:
                // Values that do not parse as Integer or BigDecimal are returned unchanged.
                return ObjectConverterFactory.getInteger(raw, null) == null ? raw : ObjectConverterFactory.getInteger(raw);
            case Decimal:
            case Amount:
                BigDecimal number = ObjectConverterFactory.getBigDecimal(raw, null);
                return number == null ? raw : number;
            case Date:
                // Non-Date values go through the enum's own convert, with the raw value also
                // passed as the second argument.
                return raw instanceof Date ? raw : dataType.convert(raw, raw);
            default:
                // Any other type becomes trimmed text.
                return raw.toString().trim();
        }
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
