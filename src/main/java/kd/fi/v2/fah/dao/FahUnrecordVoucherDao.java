/*
 * Queries, on the AI route, the links between interface vouchers in t_fah_voucher_if, their source
 * bills, the temporary tracker and accounting-header tables, and general-ledger vouchers. Each
 * method builds one SqlBuilder statement with IN lists from the caller's ids and runs it. It then
 * folds the rows into a set, or into a map keyed by a header id, line id or bill type. Several
 * methods filter by fRequestId, which scopes the temporary-table rows to one run. These lookups
 * chain together: bill ids and types found from vouchers can be passed to
 * queryIfVoucherBySrcBillId or queryFailBills.
 */
package kd.fi.v2.fah.dao;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.utils.StringUtils;

/**
 * @Description: 未记账凭证（凭证）服务
 */
public class FahUnrecordVoucherDao {

    /**
     * 查询凭证ID对应的事件ID
     *
     * @param voucherPks
     * @param isPreview
     * @return
     */
    public static Set<Long> queryEventByVoucherId(Set<Long> voucherPks, String isPreview) {
        // The nested selects walk from voucher to event. GL header ids are looked up in the
        // tracker table, then its XLA header ids in the temporary accounting headers, whose
        // fSrcEventId must be an event header fid.
        String sql = "select tm.fid from t_fah_event_header tm where tm.fid in" +
                " (select t1.fSrcEventId from t_fah_ae_headers_tmp t1" +
                " where t1.fid in (select t2.fXLA_Header_Id from t_fah_evt_tracker_tmp t2 where ";
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(sql);
        sqlBuilder.appendIn("t2.fGL_Header_Id", voucherPks.toArray());
        sqlBuilder.append("))");
        // The preview filter is applied only when isPreview is non-empty; otherwise events are
        // returned whatever their preview flag.
        if (StringUtils.isNotEmpty(isPreview)) {
            sqlBuilder.append("and tm.fispreview = ?", new Object[]{isPreview});
        }
        Set<Long> result = new HashSet<>();
        try (DataSet dataSet = DB.queryDataSet(FahUnrecordVoucherDao.class.getSimpleName() + ".queryEventByVoucherId",
                FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fid"));
            }
        }
        return result;
    }


    /**
     * 通过凭证 id 查询 源单据 id
     *
     * @param vchpks
     * @return
     */
    public static Set<Long> querySrcBillIdByIfVoucherId(Collection<Long> vchpks) {
        SqlBuilder sb = new SqlBuilder();
        // The result is a set, so vouchers that share a source bill give that bill id once.
        sb.appendIn("select fsourcebillid from t_fah_voucher_if where fid", vchpks.toArray());
        Set<Long> result = new HashSet<>(1);
        try (DataSet dataSet = DB.queryDataSet("querySrcBillIdByIfVoucherId", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fsourcebillid"));
            }
        }
        return result;
    }

    /**
     * 判断凭证对应的源单是否存在状态为 4 的 xla 头
     *
     * @param vchPks
     * @return
     */
    public static boolean existXlaByVchId(Collection<Long> vchPks) {
        SqlBuilder sb = new SqlBuilder();
        // Headers are matched to vouchers on both source bill id and bill type. The method returns
        // true as soon as any matching header has fstatus '4'.
        sb.append("select 1 from t_fah_ae_headers a join t_fah_voucher_if b on a.fsrc_billid=b.fsourcebillid and a.fsrc_billtype=b.fsourcebilltype  where", new Object[0])
                .appendIn(" b.fid ", vchPks.toArray())
                .append(" and a.fstatus = ? ", new Object[]{"4"});
        try (DataSet dataSet = DB.queryDataSet("existXlaByVchId", FAHCommonConstant.AI, sb)) {
            return dataSet.hasNext();
        }
    }


    /**
     * 用于查询 凭证 跟 xla 的关系
     *
     * @param requestId
     * @param ifVoucherPks
     * @return
     */
    public static Map<Long, Set<Long>> queryVoucherIdAndXlaIdMap(Long requestId, Set<Long> ifVoucherPks) {
        SqlBuilder sb = new SqlBuilder();
        // Groups each GL header id with all XLA header ids tracked for it in this request; a
        // voucher with no tracker row is absent from the map.
        sb.append("select fGL_Header_Id, fXLA_Header_Id from t_fah_evt_tracker_tmp where fRequestId = ? ", new Object[]{requestId});
        sb.appendIn("and fGL_Header_Id ", ifVoucherPks.toArray());
        Map<Long, Set<Long>> result = new HashMap<>(1);
        try (DataSet dataSet = DB.queryDataSet("queryVoucherIdAndXlaIdMap", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getLong("fGL_Header_Id"), o -> new HashSet<>(1))
                        .add(row.getLong("fXLA_Header_Id"));
            }
        }
        return result;
    }

    /**
     * 用于查询 凭证分录 跟 xla 分录 的关系
     *
     * @param requestId
     * @param ifVoucherPks
     * @return
     */
    public static Map<Long, Set<Long>> queryVchEntryIDAndXlaEntryIdMap(Long requestId, Set<Long> ifVoucherPks) {
        SqlBuilder sb = new SqlBuilder();
        // The filter uses voucher header ids, but the map is keyed by GL line id, with each line's
        // tracked XLA line ids as values.
        sb.append("select fGL_Line_Id, fXLA_Line_Id from t_fah_evt_tracker_en_tmp where fRequestId = ?", new Object[]{requestId});
        sb.appendIn("and fGL_Header_Id ", ifVoucherPks.toArray());
        Map<Long, Set<Long>> result = new HashMap<>(1);
        try (DataSet dataSet = DB.queryDataSet("queryVchEntryIDAndXlaEntryIdMap", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getLong("fGL_Line_Id"), o -> new HashSet<>(1))
                        .add(row.getLong("fXLA_Line_Id"));
            }
        }
        return result;
    }

    public static Map<String, Set<Long>> querySrcBillTypeByIfVchId(Set<Long> ifVoucherPks) {
        SqlBuilder sb = new SqlBuilder();
        // Groups source bill ids by bill type, in the shape that queryIfVoucherBySrcBillId and
        // queryFailBills take as input.
        sb.appendIn("select fSourcebillId,fSourcebillType from t_fah_voucher_if where fid ", ifVoucherPks.toArray());
        Map<String, Set<Long>> result = new HashMap<>(1);
        try (DataSet dataSet = DB.queryDataSet("querySrcBillTypeByIfVchId", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getString("fSourcebillType"), o -> new HashSet<>(1))
                        .add(row.getLong("fSourcebillId"));
            }
        }
        return result;
    }

    /**
     * @param requestId
     * @param param     为 map 源单据类型 ： 源单据 id
     * @return
     */
    public static Map<String, Set<Long>> queryIfVoucherBySrcBillId(Long requestId, Map<String, Set<Long>> param) {
        SqlBuilder sb = new SqlBuilder();
        int index = 1;
        // Builds one bracketed clause per bill type, joined by OR. For two types this reads
        // "fRequestId = ? and ( (type = ? and id in (...)) or (type = ? and id in (...)) )".
        sb.append("select fid,fSourcebillType from t_fah_voucher_if where fRequestId = ? and (", new Object[]{requestId});
        for (Map.Entry<String, Set<Long>> entry : param.entrySet()) {
            sb.append(" (fSourcebillType = ? ", new Object[]{entry.getKey()})
                    .appendIn(" and fsourcebillid ", entry.getValue().toArray())
                    .append(")", new Object[0]);
            // index counts the clauses written so far, so " or " goes between clauses but never
            // after the last one.
            if (index < param.size()) {
                sb.append(" or ", new Object[0]);
            }
            index++;
        }
        sb.append(")", new Object[0]);
        Map<String, Set<Long>> result = new HashMap<>(1);
        try (DataSet dataSet = DB.queryDataSet("queryIfVoucherBySrcBillId", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // The result is keyed by source bill type and holds the interface voucher ids of
                // this request for those bills.
                result.computeIfAbsent(row.getString("fSourcebillType"), o -> new HashSet<>(1))
                        .add(row.getLong("fid"));
            }
        }
        return result;
    }

    public static Map<String, Set<Long>> queryFailBills(Long requestId, Map<String, Set<Long>> param) {
        SqlBuilder sb = new SqlBuilder();
        int index = 1;
        // Uses the same per-type OR clauses as queryIfVoucherBySrcBillId, but on the failed-bills
        // table. It returns the subset of the given bills that are recorded as failed for the
        // request, grouped by bill type.
        sb.append("select fbilltype, fsrcbillid from t_fah_task_fail_bills where fRequestId = ? and (", new Object[]{requestId});
        for (Map.Entry<String, Set<Long>> entry : param.entrySet()) {
            sb.append(" (fbilltype = ? ", new Object[]{entry.getKey()})
                    .appendIn(" and fsrcbillid ", entry.getValue().toArray())
                    .append(")", new Object[0]);
            if (index < param.size()) {
                sb.append(" or ", new Object[0]);
            }
            index++;
        }
        sb.append(")", new Object[0]);
        Map<String, Set<Long>> result = new HashMap<>(1);
        try (DataSet dataSet = DB.queryDataSet("queryFailBills", FAHCommonConstant.AI, sb);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.computeIfAbsent(row.getString("fbilltype"), o -> new HashSet<>(1))
                        .add(row.getLong("fsrcbillid"));
            }
        }
        return result;
    }


    /**
     * 通过中间表凭证 pks 判断存不存在正式凭证，存在则返回 number 编码，否则证明未生成
     *
     * @param ifVchPks
     * @return
     */
    public static Set<String> existGlVoucher(Set<Long> ifVchPks) {
        SqlBuilder sql = new SqlBuilder();
        // The inner join keeps only interface vouchers whose fid also exists in t_gl_voucher. An
        // empty result means none of the given vouchers has a formal voucher yet.
        sql.appendIn("select tf.fnumber from t_fah_voucher_if tf join t_gl_voucher tg on tf.fid = tg.fid where tg.fid ", ifVchPks.toArray());
        Set<String> result = new HashSet<>(8);
        try (DataSet dataSet = DB.queryDataSet("kd.fi.v2.fah.dao.FahUnrecordVoucherDao.existGlVoucher", FAHCommonConstant.AI, sql)) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getString("fnumber"));
            }
        }
        return result;
    }
}
