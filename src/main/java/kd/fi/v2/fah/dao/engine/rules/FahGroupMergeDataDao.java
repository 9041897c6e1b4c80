/*
 * Reads and writes the data of entry merging into vouchers: the valid entry headers of a request
 * (leaving out the bills that failed or were skipped), interface voucher headers and lines and
 * their line counts, the batched results of a second merge, and checks of whether entries map one
 * to one onto vouchers.
 */
package kd.fi.v2.fah.dao.engine.rules;

import java.math.BigDecimal;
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
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.models.voucher.FahGLVoucher;
import kd.fi.v2.fah.models.voucher.FahGLVoucherEntry;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

/**
 * 分录合并(生成凭证)所用数据的读取
 */
public class FahGroupMergeDataDao {

    /**
     * 参与合并的分录头状态: 新建、处理中、挂起、完成
     */
    static final Object[] Valid_XLA_Status = new Object[]{TaskStatusEnum.NEW.getCodeStringValue(),
            TaskStatusEnum.PROCESSING.getCodeStringValue(), TaskStatusEnum.SUSPENSED.getCodeStringValue(),
            TaskStatusEnum.COMPLETED.getCodeStringValue()};

    /**
     * Private constructor; the class holds only static members.
     */
    private FahGroupMergeDataDao() {
    }

    /**
     * 指定分录头(xlaPks 为 null 时为全部分录头)中属于本次请求的有效分录头ID: 状态有效, 且源单不在本次请求的失败单据
     * (冲销时为跳过单据)中. isFromTempTable 为 true 时读预览用的临时分录头表
     */
    public static List<Long> getCurrRequestXLAData(Long requestId, Collection<Long> xlaPks, boolean isFromTempTable,
                                                   EventReverseStatusEnum reverseStatus) {
        // The list's capacity follows xlaPks when given. A null xlaPks means no filter on header
        // ids, while an empty one means nothing to look up.
        List<Long> result = new ArrayList<>(xlaPks == null ? 16 : xlaPks.size());
        // && binds tighter than ||, so this reads requestId == null || (xlaPks != null &&
        // xlaPks.isEmpty()). A null xlaPks does not return early.
        if (requestId == null || xlaPks != null && xlaPks.isEmpty()) {
            return result;
        }
        // Only these fixed table names are concatenated into the SQL. Request and id values go in
        // as bound parameters.
        String headerTable = isFromTempTable ? "t_fah_ae_headers_tmp" : "t_fah_ae_headers";
        // Only REVERSE_EVENT uses the skip-bill table. Any other status, null included, excludes
        // the failed bills.
        String excludedBillTable = EventReverseStatusEnum.REVERSE_EVENT == reverseStatus ? "t_fah_task_skip_bills" : "t_fah_task_fail_bills";
        SqlBuilder sql = new SqlBuilder();
        sql.append("select A.fid from " + headerTable + " A where ");
        sql.appendIn("A.fstatus", Valid_XLA_Status);
        sql.append(" and A.frequestid = ?", requestId);
        // The subquery binds the same requestId, so only bills excluded in this request are left
        // out.
        sql.append(" and A.fsrc_billid not in (select B.fsrcbillid from " + excludedBillTable + " B where B.frequestid = ?)", requestId);
        if (xlaPks != null) {
            sql.appendIn(" and A.fid", xlaPks.toArray());
        }
        // This query runs on the FAH route, while the other reads here use FI.
        try (DataSet dataSet = DB.queryDataSet("FahGroupMergeDataDao.getCurrRequestXLAData", FAHCommonConstant.FAH, sql)) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fid"));
            }
        }
        return result;
    }

    /**
     * 读取接口凭证头(t_fah_voucher_if), 按凭证ID排序; 同时把每张凭证头的 {组织, 期间} 记入 headKeyValueCache
     */
    public static List<FahGLVoucher> loadFahVoucherHead(List<Long> voucherIds, Map<Long, Object[]> headKeyValueCache) {
        // voucherIds must not be null, since size() is called before the empty check.
        List<FahGLVoucher> result = new ArrayList<>(voucherIds.size());
        if (voucherIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid,fnumber,fbookid,fbooktypeid,forgid,fperiodid,ftypeid,floccurrency,fbillstatus,fdescription,"
                + "fvdescription,fbizdate,fbookeddate,fcreatorid,fcreatetime,fmodifierid,fmodifytime,fattachments,"
                + "fsourcebilltype,fsourcebillid,fsourcesys,fsourcetype,fextfields,fdebitlocamount,fcreditlocamount "
                + "from t_fah_voucher_if where");
        sql.appendIn("fid", voucherIds.toArray());
        // Ordering by fid makes the returned list follow voucher id order whatever the input
        // order.
        sql.append(" order by fid");
        try (DataSet dataSet = DB.queryDataSet("FahGroupMergeDataDao.loadFahVoucherHead", FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                FahGLVoucher vch = new FahGLVoucher();
                vch.setId(row.getLong("fid"));
                // The str, id and amount helpers turn nulls into "", 0L and BigDecimal.ZERO, so
                // those setters never get null. Date columns are passed as read and may be null.
                vch.setNumber(str(row, "fnumber"));
                vch.setBookId(id(row, "fbookid"));
                vch.setBooktypeId(id(row, "fbooktypeid"));
                vch.setOrgId(id(row, "forgid"));
                vch.setPeriodId(id(row, "fperiodid"));
                vch.setVchTypeId(id(row, "ftypeid"));
                vch.setLocalcur(id(row, "floccurrency"));
                vch.setBillStatus(str(row, "fbillstatus"));
                vch.setDescription(str(row, "fdescription"));
                vch.setVdescription(str(row, "fvdescription"));
                vch.setBizDate(row.getDate("fbizdate"));
                vch.setBookedDate(row.getDate("fbookeddate"));
                vch.setCreatorId(id(row, "fcreatorid"));
                vch.setCreateTime(row.getDate("fcreatetime"));
                vch.setModifierId(id(row, "fmodifierid"));
                vch.setModifyTime(row.getDate("fmodifytime"));
                Integer attachment = row.getInteger("fattachments");
                // A null attachment count becomes 0.
                vch.setAttachment(attachment == null ? 0 : attachment);
                vch.setSourceBill(str(row, "fsourcebilltype"));
                vch.setSourceBillId(id(row, "fsourcebillid"));
                vch.setSourceSys(str(row, "fsourcesys"));
                vch.setSourceType(str(row, "fsourcetype"));
                vch.setExtFields(str(row, "fextfields"));
                vch.setDebitlocamount(amount(row, "fdebitlocamount"));
                vch.setCreditlocamount(amount(row, "fcreditlocamount"));
                // headKeyValueCache is filled as a side effect with {orgId, periodId} per voucher.
                // A missing org or period is stored as 0L, and an existing entry for the same id
                // is overwritten.
                headKeyValueCache.put(vch.getId(), new Object[]{vch.getOrgId(), vch.getPeriodId()});
                result.add(vch);
            }
        }
        return result;
    }

    /**
     * 读取接口凭证的分录(t_fah_voucherentry_if), 按凭证ID、分录序号排序
     */
    public static List<FahGLVoucherEntry> loadFahVoucherEntry(List<Long> voucherIds) {
        List<FahGLVoucherEntry> result = new ArrayList<>(16);
        if (voucherIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fentryid,fid,faccountid,fcurrencyid,flocalexchangerate,fmeasureunitid,fassgrpid,foriginaldebit,"
                + "foriginalcredit,flocaldebit,flocalcredit,fquantity,fprice,fseq,fdescription,fentrydc,fmaincfitemid,"
                + "fmaincfassgrpid,fsuppcfitemid,fsuppcfamount,fmaincfamount,fexpiredate,fbusinessnum,forgid,fperiodid,"
                + "fgrpkeyhash,flinetypeid,fismerge,fcomassist1id,fcomassist2id,fextfields,fsortkey1,fsortkey2,"
                + "fsummarystage,febizdate from t_fah_voucherentry_if where");
        sql.appendIn("fid", voucherIds.toArray());
        // Ordering by fid then fseq keeps each voucher's lines together and in sequence order.
        sql.append(" order by fid,fseq");
        try (DataSet dataSet = DB.queryDataSet("FahGroupMergeDataDao.loadFahVoucherEntry", FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                FahGLVoucherEntry entry = new FahGLVoucherEntry();
                entry.setEntryId(row.getLong("fentryid"));
                entry.setId(row.getLong("fid"));
                entry.setAccountId(id(row, "faccountid"));
                entry.setOriCurrencyId(id(row, "fcurrencyid"));
                entry.setLocalExchangeRate(amount(row, "flocalexchangerate"));
                entry.setUnitId(id(row, "fmeasureunitid"));
                entry.setAssgrpId(id(row, "fassgrpid"));
                entry.setOriginalDebit(amount(row, "foriginaldebit"));
                entry.setOriginalCredit(amount(row, "foriginalcredit"));
                entry.setLocalDebit(amount(row, "flocaldebit"));
                entry.setLocalCredit(amount(row, "flocalcredit"));
                entry.setQty(amount(row, "fquantity"));
                entry.setPrice(amount(row, "fprice"));
                Integer seq = row.getInteger("fseq");
                entry.setSeq(seq == null ? 0 : seq);
                entry.setDescription(str(row, "fdescription"));
                String dc = row.getString("fentrydc");
                // fentrydc is trimmed and parsed as an int, so " 1 " gives 1. Null or blank gives
                // 0, and a non-numeric value throws NumberFormatException.
                entry.setDcDirectory(dc == null || dc.trim().isEmpty() ? 0 : Integer.parseInt(dc.trim()));
                entry.setMaincfitemID(id(row, "fmaincfitemid"));
                entry.setMaincfassgrp(id(row, "fmaincfassgrpid"));
                entry.setSupcfitemID(id(row, "fsuppcfitemid"));
                entry.setSupcfamount(amount(row, "fsuppcfamount"));
                entry.setMaincfamount(amount(row, "fmaincfamount"));
                entry.setExpireDate(row.getDate("fexpiredate"));
                entry.setBusinessNum(str(row, "fbusinessnum"));
                entry.setOrgId(id(row, "forgid"));
                entry.setPeriodId(id(row, "fperiodid"));
                entry.setGrpKeyHash(id(row, "fgrpkeyhash"));
                entry.setLineTypeId(id(row, "flinetypeid"));
                // Only the exact string "1" sets merge; "0", null and any other value give false.
                entry.setMerge("1".equals(row.getString("fismerge")));
                entry.setComAssist1ID(id(row, "fcomassist1id"));
                entry.setComAssist2ID(id(row, "fcomassist2id"));
                // Unlike the other string columns, fextfields is passed through as read, so it may
                // be null.
                entry.setExtFields(row.getString("fextfields"));
                entry.setSortKey1(str(row, "fsortkey1"));
                entry.setSortKey2(str(row, "fsortkey2"));
                entry.setSummaryStage(str(row, "fsummarystage"));
                entry.seteBizDate(row.getDate("febizdate"));
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * 各接口凭证的分录行数; 没有分录的凭证不在结果中
     *
     * @param needMergeIds 合并后保留的凭证ID -> 该组的全部凭证ID
     */
    public static Map<Long, Integer> getIntertableEntrySize(Map<Long, List<Long>> needMergeIds) {
        Set<Long> voucherIds = new HashSet<>(16);
        // All group lists are flattened into one set, which drops duplicates. A key is counted
        // only when it also appears in some list.
        needMergeIds.values().forEach(voucherIds::addAll);
        Map<Long, Integer> result = new HashMap<>(voucherIds.size());
        if (voucherIds.isEmpty()) {
            return result;
        }
        SqlBuilder sql = new SqlBuilder();
        // Lines are counted per voucher with group by. A voucher with no lines produces no row.
        sql.append("select fid, count(1) fcnt from t_fah_voucherentry_if where");
        sql.appendIn("fid", voucherIds.toArray());
        sql.append(" group by fid");
        try (DataSet dataSet = DB.queryDataSet("FahGroupMergeDataDao.getIntertableEntrySize", FAHCommonConstant.FI, sql)) {
            for (Row row : dataSet) {
                // Example: voucher 10 with 3 lines and voucher 11 with none give {10: 3}.
                result.put(row.getLong("fid"), row.getInteger("fcnt"));
            }
        }
        return result;
    }

    /**
     * 写入凭证再次合并的结果, 依次为:
     * 1. entryMoveParams [目标凭证ID, 来源凭证ID]: 来源凭证的分录整体移到目标凭证;
     * 2. 删除 deleteVoucherIds 中凭证的原分录, 再写入 voucherLine 中合并后的分录;
     * 3. headUpdateParams [本位币借方, 本位币贷方, 制单人, 附件数, 记账日期, 业务日期, 凭证ID]: 更新保留的凭证头,
     *    同时删除被合并掉的凭证 deleteInterfaceIds 的凭证头及其剩余分录. 没有凭证头更新时(合并中途的写入)不删除.
     */
    public static void updateBatchData(BaseInsertSqlBuilder voucherLine, Set<Long> deleteVoucherIds, List<Object[]> headUpdateParams,
                                       List<Object[]> entryMoveParams, Set<Long> deleteInterfaceIds) {
        // Each move parameter is [target, source], matching "set fid = ? where fid = ?", so all of
        // the source's lines are re-pointed to the target. This runs before the deletes and
        // inserts that follow.
        if (!entryMoveParams.isEmpty()) {
            DB.executeBatch(FAHCommonConstant.FI, "update t_fah_voucherentry_if set fid = ? where fid = ?", entryMoveParams);
        }
        // The delete runs before the insert, so merged lines inserted under a voucher in
        // deleteVoucherIds are not removed by it.
        if (!deleteVoucherIds.isEmpty()) {
            SqlBuilder sql = new SqlBuilder();
            sql.append("delete from t_fah_voucherentry_if where");
            sql.appendIn("fid", deleteVoucherIds.toArray());
            DB.execute(FAHCommonConstant.FI, sql);
        }
        // The insert runs only when the builder holds rows, and its route is set to FI first.
        if (voucherLine.getRowCnt() > 0) {
            voucherLine.setDbRoute(FAHCommonConstant.FI);
            FahBaseDaoImpl.doInsertEx(voucherLine);
        }
        // Without head updates the method returns here, so deleteInterfaceIds is not applied even
        // when it is non-empty.
        if (headUpdateParams.isEmpty()) {
            return;
        }
        // Each parameter array must hold seven values in the order of the placeholders, with the
        // voucher id last.
        DB.executeBatch(FAHCommonConstant.FI, "update t_fah_voucher_if set fdebitlocamount = ?, fcreditlocamount = ?, "
                + "fcreatorid = ?, fattachments = ?, fbookeddate = ?, fbizdate = ? where fid = ?", headUpdateParams);
        // For merged-away vouchers, remaining lines are deleted before the heads.
        if (!deleteInterfaceIds.isEmpty()) {
            SqlBuilder sql = new SqlBuilder();
            sql.append("delete from t_fah_voucherentry_if where");
            sql.appendIn("fid", deleteInterfaceIds.toArray());
            DB.execute(FAHCommonConstant.FI, sql);
            sql = new SqlBuilder();
            sql.append("delete from t_fah_voucher_if where");
            sql.appendIn("fid", deleteInterfaceIds.toArray());
            DB.execute(FAHCommonConstant.FI, sql);
        }
    }

    /**
     * 这些分录头是否都是一对一生成凭证的: 没有按汇总(或二次汇总)的合并规则生成凭证的分录头
     */
    public static boolean queryAndCheckOneToOneMerge(Set<Long> xlaIds) {
        // An empty set counts as one-to-one and needs no query.
        if (xlaIds.isEmpty()) {
            return true;
        }
        SqlBuilder sql = new SqlBuilder();
        // This counts headers whose merge rule has a summary type other than "0". A header whose
        // fmergeruleid matches no rule is dropped by the inner join and does not count.
        sql.append("select count(1) fcnt from t_fah_ae_headers h inner join t_fah_xla_merge_rule r on r.fid = h.fmergeruleid "
                + "where r.fsummarytype <> ? and", "0");
        sql.appendIn("h.fid", xlaIds.toArray());
        // The result is true only when a count row exists and it is 0.
        return DB.query(FAHCommonConstant.FI, sql, rs -> rs.next() && rs.getInt(1) == 0);
    }

    /**
     * 这些分录头的来源单据是否都只生成了一张凭证: 同一请求中没有同一来源单据的其他分录头
     */
    public static boolean queryAndCheckOneBillToOneVoucher(Set<Long> xlaIds) {
        if (xlaIds.isEmpty()) {
            return true;
        }
        SqlBuilder sql = new SqlBuilder();
        // The self-join pairs each given header with any other header of the same bill in the same
        // request, and the other header need not be in xlaIds. Example: headers 1 and 2 from bill
        // B in one request give a count of at least 1, so the result is false.
        sql.append("select count(1) fcnt from t_fah_ae_headers a inner join t_fah_ae_headers b "
                + "on b.fsrc_billid = a.fsrc_billid and b.frequestid = a.frequestid and b.fid <> a.fid where");
        sql.appendIn("a.fid", xlaIds.toArray());
        return DB.query(FAHCommonConstant.FI, sql, rs -> rs.next() && rs.getInt(1) == 0);
    }

    /**
     * These helpers read a column and replace null with 0L, "" or BigDecimal.ZERO.
     */
    private static Long id(Row row, String field) {
        Long value = row.getLong(field);
        return value == null ? 0L : value;
    }

    private static String str(Row row, String field) {
        String value = row.getString(field);
        return value == null ? "" : value;
    }

    private static BigDecimal amount(Row row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }
}
