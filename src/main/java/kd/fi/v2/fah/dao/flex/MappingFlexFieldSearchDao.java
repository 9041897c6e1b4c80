/*
 * Queries mapping structures: the structure meta by structure id, or by mapping id with the
 * mapping's id, creating org and applicable orgs added (null when missing), and the multi-language
 * names of structure fields as JSON per field.
 */
package kd.fi.v2.fah.dao.flex;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.BaseFlexFieldDao;
import kd.fi.v2.fah.models.mapping.impl.MappingStructureMeta;

/**
 * 映射结构查询
 */
public class MappingFlexFieldSearchDao {

    /**
     * 映射结构元数据: id 为业财数据映射ID(byMappingTypeId 为 true, 结果带映射的ID、创建组织与适用组织)或映射结构ID;
     * 不存在时返回null
     */
    public static MappingStructureMeta queryValueMapStructure(long id, boolean byMappingTypeId) {
        // Looking up by structure id returns the meta as loaded, with no mapping id, creating org
        // or applicable orgs set on it.
        if (!byMappingTypeId) {
            return BaseFlexFieldDao.loadMappingStructureMeta(id);
        }
        Long strucId = null;
        Long orgId = null;
        try (DataSet dataSet = DB.queryDataSet(MappingFlexFieldSearchDao.class.getName(), FAHCommonConstant.FI,
                "select fstrucid, forgid from t_fah_valmap_type where fid = ?", new Object[]{id})) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                strucId = row.getLong("fstrucid");
                orgId = row.getLong("forgid");
            }
        }
        // A missing mapping row leaves strucId null; that case and a missing structure both return
        // null before the org query runs.
        MappingStructureMeta meta = strucId == null ? null : BaseFlexFieldDao.loadMappingStructureMeta(strucId);
        if (meta == null) {
            return null;
        }
        meta.setTypeId(id);
        meta.setOrgId(orgId);
        try (DataSet dataSet = DB.queryDataSet(MappingFlexFieldSearchDao.class.getName(), FAHCommonConstant.FI,
                "select fownorgid from t_fah_valmap_type_org where fmaptypeid = ?", new Object[]{id})) {
            for (Row row : dataSet) {
                // Each row of the mapping's org table is appended to the meta's enabled org list,
                // with no duplicate check.
                meta.getEnabledOrgIdList().add(row.getLong("fownorgid"));
            }
        }
        return meta;
    }

    /**
     * 结构字段的多语言名称: 字段ID -> JSON(语言编码 -> 名称), 取自 t_fah_flex_struc_l
     */
    public Map<Long, String> queryMultiLangAttNames(List<Long> strucIds) {
        Map<Long, String> result = new HashMap<>(16);
        // A null or empty id list returns an empty map without querying the database.
        if (strucIds == null || strucIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select l.fentryid, l.flocaleid, l.fattname from t_fah_flex_struc_l l "
                + "inner join t_fah_flex_struc s on s.fentryid = l.fentryid where");
        sql.appendIn("s.fid", strucIds.toArray());
        Map<Long, Map<String, String>> names = new HashMap<>(16);
        try (DataSet dataSet = DB.queryDataSet(MappingFlexFieldSearchDao.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                // Rows are grouped by field entry id (column 0) into locale (column 1) to name
                // (column 2). LinkedHashMap keeps the row order, and a repeated locale for the
                // same entry keeps the last name. Example: entry 7 with two locale rows ends as
                // one key, 7, mapped to two locale-name pairs.
                names.computeIfAbsent(row.getLong(0), k -> new LinkedHashMap<>(4)).put(row.getString(1), row.getString(2));
            }
        }
        // Each entry's locale map becomes one JSON object string, so the result holds one string
        // per field entry.
        names.forEach((entryId, localeNames) -> result.put(entryId, JSON.toJSONString(localeNames)));
        return result;
    }
}
