/*
 * Validates one import batch of flexible values and mappings staged in t_fah_flex_val_tmp, where
 * every row carries its fbatchid and Excel row number, and turns each problem into a localized
 * message that cites that row. Each query builds a parameterized SqlBuilder, runs it on the FI
 * route and reads the DataSet inside try-with-resources, so the result set is closed even when
 * reading fails. The methods share no state, and the batch rows must be written before any check
 * is called. One method also switches organization mapping types to custom.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.util.FahUploadDataValUtil;
import kd.fi.v2.fah.utils.StringUtils;

/**
 *  清洗多档位映射数据dao
 *
 */
public class FlexMapValTempDao {

    /**
     * Returns one pair for each staged row whose number already exists in t_fah_flex_valueset
     * under the same value set type. The batch filter sits in the join condition, so only rows of
     * this batch can match, and no matches give an empty list.
     */
    public static List<Object[]> queryDaplicateValset(Long  batchId) {
        List<Object[]> numberList = new LinkedList<>();
        String sql = "select a.fnumber as fnumber,a.fexcelrownum as fexcelrownum from t_fah_flex_val_tmp a "
                + "join t_fah_flex_valueset b on a.fvaltypeid = b.fvaluesettypeid and a.fnumber = b.fnumber " +
                "and a.fbatchid = ?";
        SqlBuilder sb = new SqlBuilder();
        sb.append(sql, new Object[]{batchId});
        try (DataSet queryDataSet = DB.queryDataSet(FahUploadDataValUtil.class.getName(),
                FAHCommonConstant.FI, sb);) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                // Callers read the pair by position: index 0 is the Integer Excel row number and
                // index 1 is the String value number.
                Object[] numbers = new Object[2];
                Row row = iterator.next();
                numbers[0] = row.getInteger("fexcelrownum");
                numbers[1] = row.getString("fnumber");
                numberList.add(numbers);
            }
        }
        return numberList;
    }

    public static List<String> queryDupValSetsTemp(Long  batchId) {
        List<String> errorInfos = new LinkedList<>();
        // Grouping by fnumber gives one message per repeated number rather than per row, so a
        // number on three rows is reported once.
        String sql = "SELECT fnumber, COUNT(fnumber) FROM t_fah_flex_val_tmp where fbatchid = ? GROUP BY fnumber HAVING COUNT(*) > 1";
        SqlBuilder sb = new SqlBuilder();
        sb.append(sql, new Object[]{batchId});
        try (DataSet queryDataSet = DB.queryDataSet(FahUploadDataValUtil.class.getName(),
                FAHCommonConstant.FI, sb);) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                errorInfos.add(String.format(ResManager.loadKDString("Excel中值编码“%1$s”重复，请检查。",
                        "FlexMapValTempDao_0", "fi-ai-business", new Object[0]),row.getString("fnumber")));
            }
        }
        return errorInfos;
    }

    public static List<String> queryDateEffectTemp(Long  batchId) {
        // The empty set passed here leaves the two-argument version with no row numbers to record
        // for the caller.
        return queryDateEffectTemp(batchId,new HashSet<>(0));
    }

    public static List<String> queryDateEffectTemp(Long  batchId,Set<Integer> skipExcelNum) {
        // Messages are gathered in a HashSet, so the returned list follows no particular row
        // order.
        Set<String> errorInfos = new HashSet<>();
        // Picks batch rows whose effective date is later than their expiry date.
        String sql = "SELECT fexcelrownum FROM t_fah_flex_val_tmp where fbatchid = ? and feffectdate > fexpiredate ";
        SqlBuilder sb = new SqlBuilder();
        sb.append(sql, new Object[]{batchId});
        try (DataSet queryDataSet = DB.queryDataSet(FahUploadDataValUtil.class.getName(),
                FAHCommonConstant.FI, sb);) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Integer excelRowNum = row.getInteger("fexcelrownum");
                if(skipExcelNum != null){
                    skipExcelNum.add(excelRowNum);
                }
                errorInfos.add(String.format(ResManager.loadKDString("第“%1$d”行，“结束日期”不能早于“开始日期”，导入时将跳过。",
                        "FlexMapValTempDao_1", "fi-ai-business", new Object[0]),excelRowNum));
            }
        }
        // The set is copied into a new LinkedList so callers get the same List type as the other
        // checks.
        return new LinkedList<>(errorInfos);
    }

    /**
     * Emits one message for every batch row that has an empty value number or an empty value name,
     * in the order the DataSet returns the rows.
     */
    public static List<String> queryNumberAndName(Long  batchId) {
        List<String> errorInfos = new LinkedList<>();
        String sql = "SELECT fnumber, fname, fexcelrownum FROM t_fah_flex_val_tmp where fbatchid = ? ";
        SqlBuilder sb = new SqlBuilder();
        sb.append(sql, new Object[]{batchId});
        try (DataSet queryDataSet = DB.queryDataSet(FahUploadDataValUtil.class.getName(),
                FAHCommonConstant.FI, sb);) {
            Iterator<Row> iterator = queryDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                if (StringUtils.isEmpty(row.getString("fnumber")) || StringUtils.isEmpty(row.getString("fname"))) {
                    errorInfos.add(String.format(ResManager.loadKDString("第“%1$d”行，“值编码”或“值名称”为空，请检查。",
                            "FlexMapValTempDao_2", "fi-ai-business", new Object[0]),row.getInteger("fexcelrownum")));
                }
            }
        }
        return errorInfos;
    }
    /**
     * 将指定组织下的映射类型标记为自定义
     * @param flexTypeId
     * @param personalOrgIdSet
     */
    public static void updatePersonalCustomStatus(long flexTypeId, Set<Long> personalOrgIdSet) {
        // With no organization ids the method returns at once, and no update statement is built or
        // run.
        if (!personalOrgIdSet.isEmpty()) {
            SqlBuilder sb = new SqlBuilder();
            // Only rows still marked '0' are switched to 1, so calling again with the same ids
            // changes nothing further.
            sb.append("update t_fah_valmap_type_org set fiscustom = 1 where fmaptypeid = ? and fiscustom = '0' ", new Object[]{flexTypeId});
            sb.appendIn("and fownorgid ", personalOrgIdSet.toArray());
            DB.execute(FAHCommonConstant.FI, sb);
        }
    }

    /**
     * 查询导入数据中重复的(根据所有字段)
     * @param batchId batchId
     * @return List<String>
     */
    public static List<String> queryImportDataRepeat(Long batchId, String orgNumber) {
        // Selects rows of mapping value type '1' for this batch and owner organization whose
        // fhashcode occurs more than once among those same rows. orgNumber is bound to fownorgid
        // in both the outer query and the subquery.
        List<String> errorInfos = new LinkedList<>();
        SqlBuilder sb = new SqlBuilder();
        sb.append("select a.fexcelrownum,a.fhashcode from t_fah_flex_val_tmp a "
                        + "where a.fbatchid = ? and a.fmapvaluetype = '1' and a.fownorgid=?  ",
                new Object[]{batchId, orgNumber});
        sb.append("  and a.fhashcode in (select fhashcode from t_fah_flex_val_tmp t "
                        + "where t.fbatchid = ? and t.fmapvaluetype = '1' and t.fownorgid =? ",
                new Object[]{batchId, orgNumber});
        sb.append("group by t.fhashcode having count(1) > 1 )", new Object[0]);
        // Grouping row numbers by hash turns each duplicate set into one message, e.g. rows 3, 7
        // and 9 sharing a hash give "3,7,9".
        Map<Long, List<String>> hashCodeMap = new HashMap<>();

        try (DataSet queryDataSet = FahDB.queryDataSet(FahUploadDataValUtil.class.getName(), FAHCommonConstant.FI, sb)) {
            for (Row row : queryDataSet) {
                hashCodeMap.computeIfAbsent(row.getLong("fhashcode"), k -> new ArrayList<>())
                        .add(String.valueOf(row.getInteger("fexcelrownum")));
            }
        }

        for (List<String> repeatList : hashCodeMap.values()) {
            errorInfos.add(String.format(ResManager.loadKDString("Excel中第“%1$s”行数据重复，请检查。",
                    "FlexMapValTempDao_3", "fi-ai-business", new Object[0]),
                    String.join(",", repeatList)));
        }
        return errorInfos;
    }

    /**
     *  查询导入的数据与内部数据重复的数据
     * @param flexTypeId flexTypeId
     * @param orgId orgId
     * @param hashInputMap hashInputMap
     * @return List<String>
     */
    public static List<String> queryWithInnerDataRepeat(long flexTypeId, long orgId,
            Map<Long, Integer> hashInputMap) {
        // hashInputMap maps each input row's hash to its Excel row number. The query returns
        // stored mapping values of this type and organization whose hash is among those keys.
        List<String> errorInfos = new LinkedList<>();
        SqlBuilder sb = new SqlBuilder();
        sb.append("select fhashcode from t_fah_flex_mapval where fmaptypeid = ?", new Object[]{flexTypeId})
                .append(" and fownorgid = ? ", new Object[]{orgId})
                .appendIn(" and fhashcode ", hashInputMap.keySet().toArray());
        // A set is used so that a hash stored several times in the system still produces only one
        // message.
        Set<Long> hashCodeSet = new HashSet<>(hashInputMap.size());
        try (DataSet queryDataSet = FahDB.queryDataSet(FahUploadDataValUtil.class.getName(),
                FAHCommonConstant.FI, sb)) {
            for (Row row : queryDataSet) {
                hashCodeSet.add(row.getLong("fhashcode"));
            }
        }

        // Each matching hash is mapped back to the input row recorded for it in hashInputMap, so
        // the message cites the Excel row the caller supplied.
        for (Long hash : hashCodeSet) {
            errorInfos.add(String.format(ResManager.loadKDString("第“%1$d”行与系统中的现有数据重复，请检查。",
                    "FlexMapValTempDao_4", "fi-ai-business", new Object[0]),
                    hashInputMap.get(hash)));
        }
        return errorInfos;
    }

}
