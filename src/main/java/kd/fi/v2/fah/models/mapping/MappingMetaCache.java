/*
 * Loads the structure metadata of a value mapping (the mapping, its organizations, structure and
 * structure fields) and caches it per mapping id in the current thread. An unknown mapping gives
 * null.
 */
package kd.fi.v2.fah.models.mapping;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.models.flex.FlexFieldCfg;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;

/**
 * 业财数据映射的映射结构元数据, 按映射ID在当前线程内缓存. 元数据取自业财数据映射(t_fah_valmap_type)、
 * 其适用组织(t_fah_valmap_type_org)、映射结构(t_fah_valmap_struc)和映射结构字段(t_fah_flex_struc).
 */
public class MappingMetaCache {

    /**
     * Key of the per-thread map from mapping id to its loaded metadata.
     */
    private static final String CACHE_KEY = "MappingMetaCache.getMappingMetaCached";

    private MappingMetaCache() {
    }

    /**
     * 业财数据映射的映射结构元数据; 映射不存在时为 null(不缓存)
     */
    public static MappingStructureMeta getMappingMetaCached(Long mappingTypeId) {
        // The map is created on first use in the current thread and reused by later calls in that
        // thread, so each mapping is read from the database at most once per thread while the map
        // holds it.
        Map<Long, MappingStructureMeta> cache = ThreadCache.get(CACHE_KEY, HashMap::new);
        // HashMap.computeIfAbsent stores nothing when the loader returns null, so an unknown or
        // null id is queried again on every call.
        return cache.computeIfAbsent(mappingTypeId, MappingMetaCache::loadMappingMeta);
    }

    /**
     * Runs up to four queries in order: the mapping row, its organizations, the structure flag and
     * the structure fields. The last three use the structure id or the meta built by the first.
     */
    private static MappingStructureMeta loadMappingMeta(Long mappingTypeId) {
        if (mappingTypeId == null) {
            return null;
        }
        MappingStructureMeta meta = null;
        // Taken from the mapping row and used as the key of the structure and field queries.
        Long strucId = null;
        try (DataSet ds = DB.queryDataSet(MappingMetaCache.class.getName(), FAHCommonConstant.FI,
                "select fid, fnumber, fname, fdescription, forgid, fstrucid, fenable from t_fah_valmap_type where fid = ?",
                new Object[]{mappingTypeId})) {
            // Only the first matching row is read.
            if (ds.hasNext()) {
                Row row = ds.next();
                meta = new MappingStructureMeta();
                meta.setId(row.getLong("fid"));
                meta.setTypeId(row.getLong("fid"));
                meta.setNumber(row.getString("fnumber"));
                meta.setName(row.getString("fname"));
                meta.setDescription(row.getString("fdescription"));
                meta.setOrgId(row.getLong("forgid"));
                // Only the text "1" enables the mapping; null or any other value leaves it
                // disabled.
                meta.setEnable("1".equals(row.getString("fenable")));
                strucId = row.getLong("fstrucid");
            }
        }
        // Without a mapping row nothing else is queried and the caller gets null.
        if (meta == null) {
            return null;
        }
        try (DataSet ds = DB.queryDataSet(MappingMetaCache.class.getName(), FAHCommonConstant.FI,
                "select fownorgid from t_fah_valmap_type_org where fmaptypeid = ?", new Object[]{mappingTypeId})) {
            // Each organization row is appended; duplicates are kept.
            for (Row row : ds) {
                meta.getEnabledOrgIdList().add(row.getLong("fownorgid"));
            }
        }
        try (DataSet ds = DB.queryDataSet(MappingMetaCache.class.getName(), FAHCommonConstant.FI,
                "select foutentityfield from t_fah_valmap_struc where fid = ?", new Object[]{strucId})) {
            // If no structure row exists, the reprocess flag is not set.
            if (ds.hasNext()) {
                meta.setNeedReprocessMapResult("1".equals(ds.next().getString("foutentityfield")));
            }
        }
        try (DataSet ds = DB.queryDataSet(MappingMetaCache.class.getName(), FAHCommonConstant.FI,
                "select fentryid, fattnum, fattname, fdescription, fattdatatype, frefentity, freftypeid, freffieldnum, "
                        + "fflexfieldnum, fseq, ffieldusagetype, fbilltype from t_fah_flex_struc where fid = ? "
                        + "order by ffieldusagetype, fseq",
                new Object[]{strucId})) {
            // Rows arrive ordered by usage type, then sequence, so meta.add receives the fields in
            // that order.
            for (Row row : ds) {
                FlexFieldCfg fieldCfg = new FlexFieldCfg();
                fieldCfg.setId(row.getLong("fentryid"));
                fieldCfg.setNumber(row.getString("fattnum"));
                fieldCfg.setName(row.getString("fattname"));
                fieldCfg.setDescription(row.getString("fdescription"));
                // The type code is trimmed before the enum lookup, so surrounding blanks do not
                // change the match.
                fieldCfg.setDataType(DataValueTypeEnum.getEnum(trim(row.getString("fattdatatype"))));
                fieldCfg.setRefBaseProp(trim(row.getString("frefentity")));
                fieldCfg.setRefTypeId(row.getLong("freftypeid"));
                fieldCfg.setRefFieldNum(trim(row.getString("freffieldnum")));
                fieldCfg.setDbFieldNum(trim(row.getString("fflexfieldnum")));
                Integer seq = row.getInteger("fseq");
                fieldCfg.setSeq(seq);
                // The read position equals the sequence, or -1 when the sequence is null.
                fieldCfg.setReadPos(seq == null ? -1 : seq);
                Integer usageType = row.getInteger("ffieldusagetype");
                // A null usage type is stored as 0.
                fieldCfg.setFieldUsageType(usageType == null ? 0 : usageType);
                fieldCfg.setRequeryBillType(trim(row.getString("fbilltype")));
                meta.add(fieldCfg);
            }
        }
        return meta;
    }

    private static String trim(String text) {
        // Null-safe trim used for every text column of the field rows.
        return text == null ? null : text.trim();
    }
}
