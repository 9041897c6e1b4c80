/*
 * Reads and maintains the rows that link source bills to generated vouchers, across the legacy
 * t_ai_daptracker table and the newer t_fah_evt_tracker table. Most lookups UNION both tables so
 * that callers see one bill-to-voucher mapping, then fold the rows into maps keyed by bill id or
 * bill type. Deletion removes business vouchers (sub-entries, entries, headers) inside a sharding
 * hint bounded by their booked dates, and then removes the legacy tracker entries and headers.
 * queryXlaIds, queryEvtIds and queryBillEntryIds form a chain: bill ids to accounting header ids,
 * to event ids, to source entry ids. The insert and delete helpers at the end rebuild
 * event-tracker rows directly from t_fah_ae_headers and t_fah_ae_lines.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.v2.fah.constant.FormConstant;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * @Description 凭证生成追踪表处理类，兼容旧的凭证追踪表
 */
public class FahAiTrackerDao {
    /**
     * Used only for the closing info lines of the delete and update methods.
     */
    private static final Log logger = LogFactory.getLog(FahAiTrackerDao.class);

    /**
     * 查询已生成凭证的单据ID，不包含冲销凭证
     *
     * @param billType  单据类型标识
     * @param billIds   单据id集合
     */
    public static Set<Long> checkHasBuildVoucher(String billType, Collection<Long> billIds) {
        // Passing false drops reversal rows, so the key set holds the bill ids that have at least
        // one non-reversal voucher in either tracker table.
        Map<Long, Set<Long>> voucherIdAndBillIdsByTracker = FahAiTrackerDao.getBillIdAndVoucherIdsByTracker(billType, billIds, false);
        return voucherIdAndBillIdsByTracker.keySet();
    }

    /**
     * 查询单据ID与凭证ID的对应关系，包含冲销凭证
     *
     * @param billType  单据类型标识
     * @param billIds   单据id集合
     */
    public static Map<Long, Set<Long>> getBillIdAndVoucherIdsByTracker(String billType, Collection<Long> billIds) {
        // Passing true keeps reversal rows, so reversal voucher ids appear in each bill's voucher
        // set.
        return FahAiTrackerDao.getBillIdAndVoucherIdsByTracker(billType, billIds, true);
    }

    /**
     * 从凭证追踪表和事件追踪表查询单据ID与凭证ID的对应关系
     *
     * @param billType  单据类型标识
     * @param billIds   单据id集合
     * @param containsReverseVch  是否包含反向冲销凭证
     */
    private static Map<Long, Set<Long>> getBillIdAndVoucherIdsByTracker(String billType, Collection<Long> billIds, boolean containsReverseVch) {
        SqlBuilder sql = new SqlBuilder();
        // The first half reads the legacy tracker and the second half reads the event tracker;
        // UNION removes a (bill id, voucher id) pair that appears in both.
        sql.append("select FSOURCEBILLID fSrcBillId, FVOUCHERID fGlVchId from t_ai_daptracker where");
        sql.appendIn(" FSOURCEBILLID ", billIds.toArray());
        sql.append(" and fbilltype =?", billType);
        if (!containsReverseVch) {
            // The reversal filter is added to both halves or to neither, so the two sources stay
            // consistent.
            sql.append("and freverseflag =?", EventReverseStatusEnum.DEFAULT.getCode());
        }
        // Only the legacy half excludes a voucher id of zero; the event-tracker half is filtered
        // by status instead.
        sql.append(" and fvoucherid != 0 ");
        sql.append(" union ");
        sql.append(" select distinct FSRC_BILLID fSrcBillId, FGL_HEADER_ID fGlVchId from t_fah_evt_tracker where");
        sql.appendIn(" fsrc_billid ", billIds.toArray());
        sql.append(" and fsrc_billtype =?", billType);
        sql.append(" and fstatus =?", "4");
        // Event-tracker rows count only with status "4" and source system type "0" or "1".
        sql.appendIn(" and fsrc_systype ", Arrays.asList("0", "1"));
        if (!containsReverseVch) {
            sql.append("and freverseflag =?", EventReverseStatusEnum.DEFAULT.getCode());
        }
        Map<Long, Set<Long>> fahAndAiTrackerMap = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getVoucherIdAndBillIdsByTracker", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Rows are grouped by bill id into sets, so repeated vouchers collapse. For
                // example, rows (10,100), (10,101) and (11,100) give {10:{100,101}, 11:{100}}.
                fahAndAiTrackerMap.computeIfAbsent(row.getLong("fSrcBillId"), k -> new HashSet<>()).add(row.getLong("fGlVchId"));
            }
        }
        return fahAndAiTrackerMap;
    }

    /**
     * Groups the bills that produced one voucher by bill type. The voucher column is selected only
     * to match the UNION shape and is never read.
     */
    public static Map<String, Set<Long>> getBillTypeAndIdsByVoucherId(Long voucherId) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fbilltype fbilltype, fsourcebillid fSrcBillId, FVOUCHERID fGlVchId from t_ai_daptracker where");
        sql.append(" FVOUCHERID =?", voucherId);
        sql.append(" union ");
        sql.append(" select distinct fsrc_billtype fbilltype, FSRC_BILLID fSrcBillId, FGL_HEADER_ID fGlVchId from t_fah_evt_tracker where");
        sql.append(" FGL_HEADER_ID =?", voucherId);
        // The status filter applies only to the event-tracker half; the legacy half matches on
        // voucher id alone.
        sql.append(" and fstatus =?", "4");

        Map<String, Set<Long>> billTypeAndBillIdMap = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getVoucherIdByFahAndAiTracker", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billTypeAndBillIdMap.computeIfAbsent(row.getString("fbilltype"), k -> new HashSet<>()).add(row.getLong("fSrcBillId"));
            }
        }
        return billTypeAndBillIdMap;
    }

    /**
     * Same grouping as the single-voucher version but for many vouchers. Because only type and
     * bill id are selected, UNION merges a bill that is linked to several of the given vouchers
     * into one row.
     */
    public static Map<String, Set<Long>> getBillTypeAndIdsByVoucherIdSet(Collection<Long> vchIds) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fbilltype fbilltype, fsourcebillid fSrcBillId from t_ai_daptracker where");
        sql.appendIn(" FVOUCHERID ", vchIds.toArray());
        sql.append(" union ");
        sql.append(" select distinct fsrc_billtype fbilltype, FSRC_BILLID fSrcBillId from t_fah_evt_tracker where");
        sql.appendIn(" FGL_HEADER_ID ", vchIds.toArray());
        sql.append(" and fstatus =?", "4");

        Map<String, Set<Long>> billTypeAndBillIdMap = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getBillTypeAndIdsByVoucherIdSet", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billTypeAndBillIdMap.computeIfAbsent(row.getString("fbilltype"), k -> new HashSet<>()).add(row.getLong("fSrcBillId"));
            }
        }
        return billTypeAndBillIdMap;
    }

    /**
     * Returns [billId, voucherId] pairs per bill type for the given vouchers. An empty billType
     * skips the type filter in both halves, so all types are returned.
     */
    public static Map<String, List<Long[]>> getBillToVchRelationDtoByVchIDSet(String billType, Collection<Long> vchIds) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fbilltype fbilltype, fsourcebillid fSrcBillId, FVOUCHERID fGlVchId from t_ai_daptracker where");
        sql.appendIn(" FVOUCHERID ", vchIds.toArray());
        if (StringUtils.isNotEmptyEx(billType)) {
            sql.append(" and fbilltype =?", billType);
        }
        sql.append(" union ");
        sql.append(" select distinct fsrc_billtype fbilltype, FSRC_BILLID fSrcBillId, FGL_HEADER_ID fGlVchId from t_fah_evt_tracker where");
        sql.appendIn(" FGL_HEADER_ID ", vchIds.toArray());
        if (StringUtils.isNotEmptyEx(billType)) {
            sql.append(" and fsrc_billtype =?", billType);
        }
        // Appended after the optional type filter, so it always applies to the event-tracker half
        // only.
        sql.append(" and fstatus =?", "4");

        Map<String, List<Long[]>> billTInfoMap = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getBillToVchRelationDtoByVchIDSet", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Each Long[] holds the bill id at index 0 and the voucher id at index 1. The list
                // keeps one entry per distinct pair left after the UNION.
                billTInfoMap.computeIfAbsent(row.getString("fbilltype"), k -> new ArrayList<>()).add(new Long[]{row.getLong("fSrcBillId"), row.getLong("fGlVchId")});
            }
        }
        return billTInfoMap;
    }


    /**
     * Reverse direction of the method above: the starting point is bill ids instead of voucher
     * ids, with the same [billId, voucherId] pair layout. Reversal rows are not filtered out here.
     */
    public static Map<String, List<Long[]>> getBillToVchReDtoByBillTypeAndIds(String billType, Collection<Long> billIds) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fbilltype fbilltype, fsourcebillid fSrcBillId, FVOUCHERID fGlVchId from t_ai_daptracker where");
        sql.appendIn(" FSOURCEBILLID ", billIds.toArray());
        if (StringUtils.isNotEmptyEx(billType)) {
            sql.append(" and fbilltype =?", billType);
        }
        sql.append(" and fvoucherid != 0 ");
        sql.append(" union ");
        sql.append(" select distinct fsrc_billtype fbilltype, FSRC_BILLID fSrcBillId, FGL_HEADER_ID fGlVchId from t_fah_evt_tracker where");
        sql.appendIn(" fsrc_billid ", billIds.toArray());
        if (StringUtils.isNotEmptyEx(billType)) {
            sql.append(" and fsrc_billtype =?", billType);
        }
        sql.append(" and fstatus =?", "4");
        // The source system type filter appears here but not in the voucher-keyed lookups above.
        sql.appendIn(" and fsrc_systype ", Arrays.asList("0","1"));

        Map<String, List<Long[]>> billTInfoMap = new HashMap<>();
        try (DataSet dataSet = DB.queryDataSet("DapVoucherUtil.getBillToVchReDtoByBillTypeAndIds", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                billTInfoMap.computeIfAbsent(row.getString("fbilltype"), k -> new ArrayList<>()).add(new Long[]{row.getLong("fSrcBillId"), row.getLong("fGlVchId")});
            }
        }
        return billTInfoMap;
    }


    /**
     *
     * @param orgId 组织ID，可为空
     * @param voucherIds 凭证ID集合
     */
    public static void deleteDapTrackerAndBizVch(Long orgId, Collection<Long> voucherIds) {
        // 删除凭证追踪表数据
        String traEntrySql = "delete from t_ai_daptrackerentry where fid in (select fid from t_ai_daptracker where %1$s )";
        // %1$s is filled with colTraName. The entry delete finds its rows through a subquery on
        // t_ai_daptracker, so it must run before the header delete at the end; otherwise the
        // subquery would match nothing.
        String traSql = "delete from t_ai_daptracker where %1$s ";
        // One parameter row per voucher id, shaped to match the placeholders in colTraName.
        List<Object[]> params = new ArrayList<>(voucherIds.size());
        String colTraName = "fvoucherid = ?";
        // 指定组织时，按组织和凭证ID删除
        if(null == orgId){
            for (Long voucherId : voucherIds) {
                params.add(new Object[]{voucherId});
            }
        } else {
            // With an org, each row carries both values. For example, org 5 and vouchers {100,101}
            // give [5,100] and [5,101].
            colTraName = "forgid = ? and fvoucherid = ?";
            for (Long voucherId : voucherIds) {
                params.add(new Object[]{orgId,voucherId});
            }
        }
        // 获取业务凭证的id和记账日期
        Map<Long, Date> voucherIdAndBookedDateMap = queryBizVoucherIdAndBookedDate(voucherIds, orgId);
        // Business vouchers are found through fglvoucherid, scoped by org when one is given. When
        // none match, the business deletes are skipped but the tracker deletes below still run.
        if(!voucherIdAndBookedDateMap.isEmpty()){
            Object[] bizIDs = voucherIdAndBookedDateMap.keySet().toArray();
            // Entry ids are needed because sub-entries are keyed by fentryid and not by the
            // voucher id.
            List<Long> entryIds = queryBizVchEntryIdById(bizIDs);
            boolean hasEntry = !entryIds.isEmpty();
            SqlBuilder bizSubSb = null;
            SqlBuilder bizEntrySb = null;
            // Both child delete builders exist only when entries were found. The same flag guards
            // their execution inside the hint block.
            if (hasEntry) {
                bizSubSb = new SqlBuilder();
                bizEntrySb = new SqlBuilder();
                bizSubSb.append("delete from t_ai_bizvouchersubentry where ")
                    .appendIn("fentryid", entryIds.toArray());
                bizEntrySb.append("delete from t_ai_bizvoucherentry where")
                    .appendIn("fid", bizIDs);
            }
            SqlBuilder bizSb = new SqlBuilder();
            bizSb.append("delete from t_ai_bizvoucher where")
                .appendIn("fid", bizIDs);

            Collection<Date> bookedDates = voucherIdAndBookedDateMap.values();
            // The map is non-empty at this point, so both max and min have a value.
            Date maxDate = bookedDates.stream().max(Date::compareTo).get();
            Date minDate = bookedDates.stream().min(Date::compareTo).get();
            // 按记账日期范围定位业务凭证分片
            HintCondition hintDateMin = new HintCondition("Fbookeddate", FilterType.ge, minDate);
            // The two hints bound Fbookeddate to the span of the collected dates. Vouchers booked
            // on days D1 < D2 < D3 give the range [D1, D3], which covers every row to delete.
            HintCondition hintDateMax = new HintCondition("Fbookeddate", FilterType.le, maxDate);
            // try-with-resources closes the hint context, so the date hint applies only to the
            // three deletes inside the block. Children go first: sub-entries, then entries, then
            // headers.
            try(ShardingHintContext ctx = ShardingHintContext.createAndSet("t_ai_bizvoucher", new HintCondition[]{hintDateMin, hintDateMax}).prepareShardingIndex()){
                if(hasEntry){
                    DB.execute(FAHCommonConstant.AI, bizSubSb);
                    DB.execute(FAHCommonConstant.AI, bizEntrySb);
                }
                DB.execute(FAHCommonConstant.AI, bizSb);
            }
        }
        // 删除dap相关的
        DB.executeBatch(FAHCommonConstant.AI, String.format(traEntrySql, colTraName), params);
        // Runs after the entry delete above, because that statement locates its rows through these
        // headers.
        DB.executeBatch(FAHCommonConstant.AI, String.format(traSql, colTraName), params);
        logger.info("FahAiTrackerDao.deleteDapTrackerAndBizVch end......");
    }

    /**
     * Returns every entry id under the given business voucher ids. Callers must pass a non-empty
     * array; deleteDapTrackerAndBizVch calls it only when the map has keys.
     */
    static List<Long> queryBizVchEntryIdById(Object[] bizIDs) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fentryid from t_ai_bizvoucherentry where ")
            .appendIn("fid", bizIDs);
        return DB.query(FormConstant.AI, sql,r->{
            List<Long> list = new ArrayList<>(8);
            while (r.next()){
                list.add(r.getLong("fentryid"));
            }
            return list;
        });
    }

    /**
     * Maps business voucher id to booked date. The optional org filter mirrors the org scoping of
     * the tracker delete.
     */
    static Map<Long, Date> queryBizVoucherIdAndBookedDate(Collection<Long> voucherIds, Long orgId) {
        SqlBuilder sb = new SqlBuilder();
        sb.append("select fid,fbookeddate from t_ai_bizvoucher where ");
        sb.appendIn("fglvoucherid", voucherIds.toArray());
        if(orgId != null){
            sb.append(" and forgid = ?", orgId);
        }
        return DB.query(FormConstant.AI, sb, r -> {
            Map<Long, Date> map = new HashMap<>(voucherIds.size());
            while (r.next()){
                map.put(r.getLong("fid"), r.getDate("fbookeddate"));
            }
            return map;
        });
    }

    //更新业务凭证和凭证追踪表
    public static void updateBizVchAndTrackerByVchId(List<Object[]> dapParams)  {
        //更新业务凭证表期间与日期
        String bizVoucherSql = "update t_ai_bizvoucher set fperiodid = ?,fbookeddate = ?,fbizdate = ? where fglvoucherid = ?";
        // Each dapParams row is [periodId, bookedDate, bizDate, glVoucherId], matching the
        // placeholder order of bizVoucherSql.
        DB.executeBatch(FAHCommonConstant.AI, bizVoucherSql, dapParams);
        List<Object[]> trackerList = new ArrayList<>(dapParams.size());
        for (Object[] param : dapParams) {
            // The tracker update reuses index 0 (period) and index 3 (voucher id). For example,
            // [p, d1, d2, 100] becomes [p, 100].
            trackerList.add(new Object[]{param[0],param[3]});
        }
        String dapSql = "update t_ai_daptracker set fperiodid = ? where fvoucherid = ?";
        DB.executeBatch(FAHCommonConstant.AI, dapSql, trackerList);
        logger.info("FahAiTrackerDao.updateBizVchAndTrackerByVchId end......");
    }

    /**
     * 根据单据ID,返回有凭证的单据ID
     */
    public static Set<Long> queryFahTrackerBillIds(String billType, Set<Long> billIds) {
        // Reads only the event tracker, not the legacy table. It keeps rows with status "4" that
        // are not reversals, and returns a bill id once however many vouchers it has.
        Set<Long> hasVoucherBillIds = new HashSet<>(billIds.size());
        SqlBuilder sql = new SqlBuilder();
        sql.append("select distinct fsrc_billid billid from t_fah_evt_tracker");
        sql.append(" where fsrc_billtype = ? ", billType);
        sql.append(" and fstatus = ?", "4");
        sql.append(" and fReverseFlag = ?", EventReverseStatusEnum.DEFAULT.getCode());
        sql.appendIn(" and fsrc_billid ", billIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("queryFahTrackerBillIds", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long billId = row.getLong("billid");
                hasVoucherBillIds.add(billId);
            }
        }
        return hasVoucherBillIds;
    }

    /**
     * 根据业务单据类型和单据ID，查询单据生成的原始凭证ID
     */
    public static Set<Long> queryXlaIds(String billType, Collection<Long> billIds) {

        // An empty bill type or bill id collection returns an empty set without building any SQL.
        if (StringUtils.isEmpty(billType)) {
            return Collections.emptySet();
        }
        if (CollectionUtils.isEmpty(billIds)) {
            return Collections.emptySet();
        }

        SqlBuilder tracker_sql = new SqlBuilder();
        tracker_sql.append("select fxla_header_id from t_fah_evt_tracker ");
        tracker_sql.append(" where fstatus = ?", "4");
        tracker_sql.append(" and freverseflag = ?", EventReverseStatusEnum.DEFAULT.getCode());
        tracker_sql.append(" and fsrc_billtype = ?", billType);
        // Status "4" and the non-reversal flag restrict the result to headers of vouchers that are
        // current for the bill.
        tracker_sql.appendIn(" and fsrc_billid", billIds.toArray());

        Set<Long> xlaIds = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet("queryXlaIds", FAHCommonConstant.AI, tracker_sql)) {
            // DataSet is iterable, so each Row is read directly. The set removes duplicate header
            // ids.
            for (Row row : dataSet) {
                Long xlaId = row.getLong("fxla_header_id");
                xlaIds.add(xlaId);
            }
        }
        return xlaIds;
    }

    /**
     * 根据原始凭证ID，查询事件ID
     */
    public static Set<Long> queryEvtIds(Set<Long> xlaIds) {
        // Second step of the chain: header ids from queryXlaIds map to their source event ids
        // through t_fah_ae_headers.
        if (CollectionUtils.isEmpty(xlaIds)) {
            return Collections.emptySet();
        }
        SqlBuilder tracker_sql = new SqlBuilder();
        tracker_sql.append("select fsrceventid from t_fah_ae_headers ");
        // The IN clause is appended right after the table name, so it supplies the whole where
        // condition.
        tracker_sql.appendIn(" where fid", xlaIds.toArray());

        Set<Long> evtIds = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet("queryEvtIds", FAHCommonConstant.AI, tracker_sql)) {
            for (Row row : dataSet) {
                Long evtId = row.getLong("fsrceventid");
                evtIds.add(evtId);
            }
        }
        return evtIds;
    }



    /**
     * 根据事件中分录编号与事件ID，查询事件中的分录ID
     */
    public static Set<Long> queryBillEntryIds(Set<Long> evtIds, String billEntryNum) {
        // Last step of the chain. Only events whose fsourceentry equals billEntryNum contribute,
        // and an empty entry number or empty event set returns an empty set.
        if (StringUtils.isEmpty(billEntryNum)) {
            return Collections.emptySet();
        }
        if (CollectionUtils.isEmpty(evtIds)) {
            return Collections.emptySet();
        }

        SqlBuilder tracker_sql = new SqlBuilder();
        tracker_sql.append("select fsourceentryid from t_fah_event_header ");
        // The entry-number filter comes first so that appendIn can continue with " and fid".
        tracker_sql.append(" where fsourceentry = ? ", billEntryNum);
        tracker_sql.appendIn(" and fid", evtIds.toArray());

        Set<Long> billEntryIds = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet("queryBillEntryIds", FAHCommonConstant.AI, tracker_sql)) {
            for (Row row : dataSet) {
                Long evtId = row.getLong("fsourceentryid");
                billEntryIds.add(evtId);
            }
        }
        return billEntryIds;
    }

    /**
     * An empty list returns true without touching the database. INSERT_TRACKER_SQL ends with
     * "where ", so the appended IN on fid forms its condition.
     */
    public static boolean insertTrackerHeaderByAeHeaderIdList(List<Long> eaHeaderIdList) {
        if (eaHeaderIdList.isEmpty()) return true;
        SqlBuilder sqlTrackerBuilder = new SqlBuilder();
        // The header insert copies fid into both fid and fxla_header_id, and fsrc_billid into both
        // fsrc_billid and fgl_header_id. It sets reverse flag '0', system type '1', status '4' and
        // push batch 1.
        sqlTrackerBuilder.append(INSERT_TRACKER_SQL);
        sqlTrackerBuilder.appendIn("fid", eaHeaderIdList.toArray());
        return FahDB.execute(FAHCommonConstant.FAH, sqlTrackerBuilder);
    }

    public static boolean insertTrackerLineByAeLineIdList(List<Long> eaLineIdList) {
        if (eaLineIdList.isEmpty()) return true;
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(INSERT_TRACKER_EN_SQL);
        // The column is qualified as lines.fentryid because INSERT_TRACKER_EN_SQL joins lines with
        // headers and both have an fid column.
        sqlBuilder.appendIn("lines.fentryid", eaLineIdList.toArray());
        return FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);
    }

    //原样插入数据
    private static final String INSERT_TRACKER_SQL = "INSERT INTO t_fah_evt_tracker(fid,fsrc_billtype,fsrc_billid,fxla_header_id," +
            "fgl_header_id,freverseflag,fsrc_systype,frequestid,fstatus,fpushbatchno) " +
            "select fid,fsrc_billtype,fsrc_billid,fid,fsrc_billid,'0','1',frequestid,'4',1 from t_fah_ae_headers where ";

    /**
     * Produces one tracker-entry row per accounting line. The line's entry id serves as both fid
     * and fxla_line_id, the bill type is the literal 'gl_voucher', and the header's fsrc_billid
     * fills both fsrc_billid and fgl_header_id.
     */
    private static final String INSERT_TRACKER_EN_SQL = "INSERT INTO t_fah_evt_tracker_en(fid,fsrc_billtype,fsrc_billid,fsourceentry,fsrc_billentryid," +
            "fxla_header_id,fxla_line_id,fgl_header_id,fgl_line_id,freverseflag,frequestid) " +
            "select lines.fentryid ,'gl_voucher',eaheader.fsrc_billid ,lines.fsourceentry,lines.fsrc_billentryid,lines.fid,lines.fentryid,eaheader.fsrc_billid ," +
            "lines.fsrc_billentryid,'0',lines.frequestid " +
            "from t_fah_ae_lines lines " +
            "inner join t_fah_ae_headers eaheader on eaheader.fid = lines.fid where ";

    /**
     * Removes only t_fah_evt_tracker_en rows, matched by fxla_header_id. Rows that
     * insertTrackerHeaderByAeHeaderIdList wrote to t_fah_evt_tracker are not deleted here. An
     * empty list returns true with no statement.
     */
    public static boolean deleteByAeHeaderIdList(List<Long> aeHeaderIdList) {
        if (aeHeaderIdList.isEmpty()) return true;
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_fah_evt_tracker_en where ");
        sqlBuilder.appendIn(" fxla_header_id", aeHeaderIdList.toArray());
        return FahDB.execute(FAHCommonConstant.FAH, sqlBuilder);
    }
}
