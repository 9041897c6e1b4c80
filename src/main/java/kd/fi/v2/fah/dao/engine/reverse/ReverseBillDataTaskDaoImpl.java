/*
 * Data work of reversal tasks: finds the bills a reversal request failed on, split by whether they
 * already have a GL voucher; saves the links between reversing and original vouchers; and rolls
 * back the reversal entries of failed bills in a new transaction, restoring the original entries
 * and marking the reversing events deleted.
 */
package kd.fi.v2.fah.dao.engine.reverse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.FahDataDeleteStatusEnum;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;

/**
 * 冲销(反向事件)任务的数据处理: 失败单据查询、冲销凭证关系保存、失败单据冲销分录回退
 */
public class ReverseBillDataTaskDaoImpl {

    /**
     * 原分录被冲销后的冲销状态
     */
    private static final String REVERSED_STATUS = "2";

    /**
     * Private constructor, so the class cannot be instantiated; every member is static.
     */
    private ReverseBillDataTaskDaoImpl() {
    }

    /**
     * 冲销请求中处理失败的单据, 按是否已有总账凭证拆分.
     * isException 为真时取请求的全部单据(t_fah_task_batch_en), 否则取请求的失败单据(t_fah_task_fail_bills).
     *
     * @return key: 单据类型 -> 有总账凭证的单据ID; value: 单据类型 -> 没有总账凭证的单据ID
     */
    public static PairTuple<Map<String, Set<Long>>, Map<String, Set<Long>>> queryFailBillTypeAndBillIdsMap(long requestId, boolean isException) {
        // Each bill type found is checked once for voucher-bearing bills. An empty result here
        // gives two empty maps.
        Map<String, Set<Long>> failBills = isException ? queryRequestBillsInfo(requestId) : getFailBillsInfo(requestId);
        Map<String, Set<Long>> hasVchMap = new HashMap<>(8);
        Map<String, Set<Long>> noVchMap = new HashMap<>(8);
        for (Map.Entry<String, Set<Long>> entry : failBills.entrySet()) {
            String billType = entry.getKey();
            // One voucher query runs per distinct bill type, so the number of queries grows with
            // the number of bill types in the request.
            Set<Long> hasVchBillIds = queryHasGLVoucherBillIds(billType, entry.getValue());
            // Every bill id lands in exactly one of the two maps. Example: type X with bills {1,
            // 2, 3}, of which only 2 has a voucher, gives hasVchMap {X: [2]} and noVchMap {X: [1,
            // 3]}. A type appears only in the maps where it has at least one bill.
            for (Long billId : entry.getValue()) {
                (hasVchBillIds.contains(billId) ? hasVchMap : noVchMap)
                        .computeIfAbsent(billType, k -> new HashSet<>(16)).add(billId);
            }
        }
        // The first element of the pair holds the bills with a voucher; the second holds the bills
        // without one.
        return new PairTuple<>(hasVchMap, noVchMap);
    }

    /**
     * 请求的失败单据: 单据类型 -> 单据ID
     */
    public static Map<String, Set<Long>> getFailBillsInfo(long requestId) {
        Map<String, Set<Long>> result = new HashMap<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Rows are grouped by fbilltype in the result, so one request can yield several bill
        // types, each with its own id set.
        sqlBuilder.append("select distinct fbilltype, fsrcbillid from t_fah_task_fail_bills where frequestid = ?", requestId);
        // Try-with-resources closes the DataSet even when reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("ReverseBillDataTaskDaoImpl.getFailBillsInfo", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getString("fbilltype"), k -> new HashSet<>(16)).add(row.getLong("fsrcbillid"));
            }
        }
        return result;
    }

    /**
     * 保存冲销凭证与原凭证的关系(t_gl_reverserelation): 原凭证为源, 新凭证为目标
     *
     * @param reverseVchIdMap 新凭证ID -> 原凭证ID
     * @param reverseWay      冲销方式
     */
    public static void saveGlReverseRelation(Map<Long, Long> reverseVchIdMap, String reverseWay) {
        // A null or empty map returns before any ids are generated, so no ids are consumed and no
        // statement runs.
        if (reverseVchIdMap == null || reverseVchIdMap.isEmpty()) {
            return;
        }
        // One id is generated per map entry up front. The index walks this array in the map's
        // iteration order, so with 3 entries the rows get ids[0], ids[1] and ids[2].
        long[] ids = DB.genLongIds("t_gl_reverserelation", reverseVchIdMap.size());
        List<Object[]> params = new ArrayList<>(reverseVchIdMap.size());
        int index = 0;
        for (Map.Entry<Long, Long> entry : reverseVchIdMap.entrySet()) {
            // The map value (the original voucher) becomes the source and the key (the new
            // voucher) becomes the target. Every row gets the same reverseWay.
            params.add(new Object[]{ids[index++], entry.getValue(), entry.getKey(), reverseWay});
        }
        // All rows go in one batch on the FI route. No transaction is opened here.
        DB.executeBatch(FAHCommonConstant.FI,
                "insert into t_gl_reverserelation (fid, fsrcentityid, ftargentityid, freverseway) values (?,?,?,?)", params);
    }

    /**
     * 回退请求中推送失败单据的冲销数据: 删除请求生成的冲销分录, 原分录恢复为未冲销, 冲销事件标记为删除
     */
    public static void rebackCurrTaskXla(long requestId, String billType, Collection<Long> failBillIds) {
        // Empty input returns at once, with nothing read or changed.
        if (CollectionUtils.isEmpty(failBillIds)) {
            return;
        }
        // These sets collect the reversing header ids to delete, the original header ids
        // (frelateid) to restore, and the source event ids to mark deleted. Sets drop duplicates
        // when several headers share an original or an event.
        Set<Long> reverseXlaIds = new HashSet<>(16);
        Set<Long> srcXlaIds = new HashSet<>(16);
        Set<Long> reverseEvtIds = new HashSet<>(16);
        SqlBuilder selectSql = new SqlBuilder();
        selectSql.append("select fid, frelateid, fsrceventid from t_fah_ae_headers where frequestid = ?", requestId);
        selectSql.append(" and fsrc_billtype = ?", billType);
        // Only headers that are reversing entries of this request, bill type and failed bills are
        // picked. The original entries of those bills are changed only through their status.
        selectSql.append(" and freversestatus = ?", EventReverseStatusEnum.REVERSE_EVENT.getCode());
        selectSql.appendIn(" and fsrc_billid", failBillIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("ReverseBillDataTaskDaoImpl.rebackCurrTaskXla", FAHCommonConstant.AI, selectSql)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                reverseXlaIds.add(row.getLong("fid"));
                Long relateId = row.getLong("frelateid");
                // Null or zero relate ids are skipped, so no restore is issued for a header
                // without an original.
                if (relateId != null && relateId != 0L) {
                    srcXlaIds.add(relateId);
                }
                Long evtId = row.getLong("fsrceventid");
                if (evtId != null && evtId != 0L) {
                    reverseEvtIds.add(evtId);
                }
            }
        }
        // With no reversing header found, no transaction is opened and nothing is written.
        if (reverseXlaIds.isEmpty()) {
            return;
        }
        // requiresNew runs the four statements in their own transaction, independent of any
        // transaction the caller holds. They commit or roll back together.
        try (TXHandle h = TX.requiresNew("rebackCurrTaskXla")) {
            try {
                if (!srcXlaIds.isEmpty()) {
                    SqlBuilder restoreSql = new SqlBuilder();
                    // An original is reset only while it still carries REVERSED_STATUS, so an
                    // original whose status has changed since keeps it.
                    restoreSql.append("update t_fah_ae_headers set freversestatus = ?", EventReverseStatusEnum.DEFAULT.getCode());
                    restoreSql.append(" where freversestatus = ?", REVERSED_STATUS);
                    restoreSql.appendIn(" and fid", srcXlaIds.toArray());
                    DB.execute(FAHCommonConstant.AI, restoreSql);
                }
                // Lines are removed before their headers, and both are selected by the reversing
                // header ids.
                SqlBuilder deleteLineSql = new SqlBuilder();
                deleteLineSql.appendIn("delete from t_fah_ae_lines where fid", reverseXlaIds.toArray());
                DB.execute(FAHCommonConstant.AI, deleteLineSql);
                SqlBuilder deleteHeadSql = new SqlBuilder();
                deleteHeadSql.appendIn("delete from t_fah_ae_headers where fid", reverseXlaIds.toArray());
                DB.execute(FAHCommonConstant.AI, deleteHeadSql);
                if (!reverseEvtIds.isEmpty()) {
                    SqlBuilder deleteEvtSql = new SqlBuilder();
                    // Reversing events are not removed; their fstatus is set to the deleted
                    // status.
                    deleteEvtSql.append("update t_fah_event_header set fstatus = ?", FahDataDeleteStatusEnum.Deleted.get());
                    deleteEvtSql.appendIn(" where fid", reverseEvtIds.toArray());
                    DB.execute(FAHCommonConstant.AI, deleteEvtSql);
                }
            } catch (Exception e) {
                // The transaction is marked for rollback before rethrowing, so closing the handle
                // undoes every statement already run. The caller still gets the exception.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 请求处理的全部单据: 单据类型 -> 单据ID
     */
    private static Map<String, Set<Long>> queryRequestBillsInfo(long requestId) {
        Map<String, Set<Long>> result = new HashMap<>(8);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The bill type comes from the batch head and the bill id from its entries, joined on fid.
        // distinct removes bills listed in several batches.
        sqlBuilder.append("select distinct b.fbilltype, e.fsrcbillid from t_fah_task_batch b ");
        sqlBuilder.append("inner join t_fah_task_batch_en e on e.fid = b.fid where b.frequestid = ?", requestId);
        try (DataSet dataSet = DB.queryDataSet("ReverseBillDataTaskDaoImpl.queryRequestBillsInfo", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getString("fbilltype"), k -> new HashSet<>(16)).add(row.getLong("fsrcbillid"));
            }
        }
        return result;
    }

    /**
     * 有未冲销的有效总账凭证的单据
     */
    private static Set<Long> queryHasGLVoucherBillIds(String billType, Collection<Long> billIds) {
        // Empty input returns an empty set without a query, so every such bill counts as having no
        // voucher.
        Set<Long> result = new HashSet<>(16);
        if (CollectionUtils.isEmpty(billIds)) {
            return result;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select distinct trk.fsrc_billid from t_fah_evt_tracker trk ");
        // The inner join keeps only tracker rows whose fgl_header_id matches an existing row in
        // t_gl_voucher.
        sqlBuilder.append("inner join t_gl_voucher vch on vch.fid = trk.fgl_header_id where trk.fsrc_billtype = ?", billType);
        sqlBuilder.append(" and trk.fstatus = ?", "4");
        // Only tracker rows with status "4" and the DEFAULT reverse flag count. A bill whose
        // tracked vouchers are all flagged otherwise is treated as having no voucher.
        sqlBuilder.append(" and trk.freverseflag = ?", EventReverseStatusEnum.DEFAULT.getCode());
        sqlBuilder.appendIn(" and trk.fsrc_billid", billIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("ReverseBillDataTaskDaoImpl.queryHasGLVoucherBillIds", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fsrc_billid"));
            }
        }
        return result;
    }
}
