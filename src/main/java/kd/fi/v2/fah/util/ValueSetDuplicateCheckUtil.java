/*
 * Finds duplicate mapping data: enabled input rows of the same organisation with the same hash
 * whose effective ranges overlap (a missing date means no bound). The result gives, per
 * organisation, the groups of serial numbers of rows that duplicate each other.
 */
package kd.fi.v2.fah.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.MappingValueType;

/**
 * 映射数据的重复检查: 同一适用组织下, 映射条件(输入)的哈希相同且生效区间重叠的启用行视为重复
 */
public class ValueSetDuplicateCheckUtil {

    /**
     * 检查映射类型的重复数据
     *
     * @return Key=适用组织ID, Value=重复的行组(每组为互相重复的行的序号), 没有重复时为空Map
     */
    public static Map<Long, List<Set<Integer>>> checkDuplicate(long flexTypeId) {
        // Only enabled input rows are read. The ordering puts the rows of each (organisation,
        // hash) group in effect-date order, and serial numbers are then added to each set in that
        // order.
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fownorgid, fhashcode, fserialnumber, feffectdate, fexpiredate from t_fah_flex_mapval"
                + " where fmaptypeid = ? and fmapvaluetype = ? and fenable = '1'", flexTypeId, String.valueOf(MappingValueType.INPUT.getCode()));
        sql.append(" order by fownorgid, fhashcode, feffectdate, fserialnumber");
        // Key=(组织ID, 哈希), Value=行: [序号, 生效日期, 失效日期]
        Map<List<Object>, List<Object[]>> grpRows = new LinkedHashMap<>(64);
        try (DataSet dataSet = DB.queryDataSet(ValueSetDuplicateCheckUtil.class.getName(), FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                // The key is a two-element List. Lists compare by their elements, so rows with the
                // same organisation and hash share one group. The LinkedHashMap keeps the query
                // order.
                List<Object> key = new ArrayList<>(2);
                key.add(row.getLong("fownorgid"));
                key.add(row.getLong("fhashcode"));
                grpRows.computeIfAbsent(key, k -> new ArrayList<>(2))
                        .add(new Object[]{row.getInteger("fserialnumber"), row.getDate("feffectdate"), row.getDate("fexpiredate")});
            }
        }
        Map<Long, List<Set<Integer>>> result = new HashMap<>(4);
        for (Map.Entry<List<Object>, List<Object[]>> entry : grpRows.entrySet()) {
            List<Object[]> rows = entry.getValue();
            // A group with one row cannot hold a duplicate.
            if (rows.size() < 2) {
                continue;
            }
            Set<Integer> duplicates = new LinkedHashSet<>(4);
            // Each pair in the group is compared. Rows join one set if they overlap any other row:
            // when A overlaps B and B overlaps C, but A does not overlap C, the result is still
            // the single set {A, B, C}.
            for (int i = 0; i < rows.size(); i++) {
                for (int j = i + 1; j < rows.size(); j++) {
                    if (isOverlap(rows.get(i), rows.get(j))) {
                        duplicates.add((Integer) rows.get(i)[0]);
                        duplicates.add((Integer) rows.get(j)[0]);
                    }
                }
            }
            if (!duplicates.isEmpty()) {
                // The organisation id is element 0 of the key. Each organisation gets one list,
                // with one set per hash group that has overlaps.
                result.computeIfAbsent((Long) entry.getKey().get(0), k -> new ArrayList<>(2)).add(duplicates);
            }
        }
        return result;
    }

    /**
     * 两行的生效区间 [生效日期, 失效日期] 是否重叠, 空日期表示不限
     */
    protected static boolean isOverlap(Object[] row1, Object[] row2) {
        Date start1 = (Date) row1[1];
        Date end1 = (Date) row1[2];
        Date start2 = (Date) row2[1];
        Date end2 = (Date) row2[2];
        // The bounds are inclusive, because a start equal to the other end is not "after" it. A
        // row ending on day 10 and one starting on day 10 overlap; a row starting on day 11 does
        // not.
        boolean startsBeforeEnd2 = start1 == null || end2 == null || !start1.after(end2);
        boolean startsBeforeEnd1 = start2 == null || end1 == null || !start2.after(end1);
        return startsBeforeEnd2 && startsBeforeEnd1;
    }
}
