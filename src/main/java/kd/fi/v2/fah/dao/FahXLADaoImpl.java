/*
 * Reads and clears accounting entry data (headers in t_fah_ae_headers, lines in t_fah_ae_lines)
 * through SqlBuilder and DataSet queries. The result comes back as maps or lists keyed by request
 * ID, bill type and bill ID. The instance methods do the querying. They either return fresh
 * collections or fill collections the caller passes in. The static methods clear cash-flow fields
 * on voucher entries and entry lines in batches. They also classify accounts and cash-flow items
 * for checking. No state is shared between calls apart from the constant SQL fragments.
 */
package kd.fi.v2.fah.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dto.upstream.service.QueryUpStreamXlaResult;
import kd.fi.v2.fah.dto.upstream.xla.QueryUpSteamXlaFieldEnum;
import kd.fi.v2.fah.dto.upstream.xla.QueryUpStreamXlaInputParam;

/**
 * XLA数据库存取层实现类
 *
 */
public class FahXLADaoImpl {

    /**
     * One shared instance; the class keeps no mutable fields, so every caller can use it.
     */
    private static final FahXLADaoImpl instance = new FahXLADaoImpl();

    public static FahXLADaoImpl getInstance() {
        return instance;
    }

    /**
     * These two aliases must match the aliases in QueryUpdateStream_XLA_Template, because
     * buildSelectedString prefixes the selected columns with them.
     */
    public static final String XLA_Header_Tab_Prefix = "xlaheader";
    public static final String XLA_Line_Tab_Prefix = "xlaline";

    private static final String QueryUpdateStream_XLA_Template =
        "select %s from t_fah_ae_lines xlaline inner join t_fah_ae_headers xlaheader on xlaheader.fid = xlaline.fid ";

    /**
     * 清除xlaline核算维度与凭证分录现金流量及核算维度关系的SQL
     */
    private static final String which = "where ";
    /**
     * Each update string ends in "where ", so a caller appends only the fentryid IN condition.
     * Main cash-flow clearing zeroes item, amount and assist group. Supplementary clearing zeroes
     * only item and amount. The entry-line versions also set fautosetcashflow to 'C'.
     */
    private static final String UPDATE_TABLE_IF_M = "update t_fah_voucherEntry_if set fmaincfitemid=0,fmaincfamount=0,fmaincfassgrpid=0 " + which;
    private static final String UPDATE_TABLE_IF_S = "update t_fah_voucherEntry_if set fsuppcfitemid=0,fsuppcfamount=0 " + which;
    private static final String UPDATE_TABLE_AE_LINES_M = "update t_fah_ae_lines set fmaincf_itemid=0,fmaincf_amount=0,fmaincf_assgrpid=0,fautosetcashflow='C' " + which;
    private static final String UPDATE_TABLE_AE_LINES_S = "update t_fah_ae_lines set fsupcf_itemid=0,fsupcf_amount=0,fautosetcashflow='C' " + which;

    /**
     * Builds the comma-separated select list from the requested fields; a null or empty array is
     * rejected before any SQL is built.
     */
    protected String buildSelectedString(QueryUpSteamXlaFieldEnum[] queryFields) {
        if (queryFields == null || queryFields.length == 0) {
            throw new IllegalArgumentException("SQL Query Field Cannot be Null!");
        }
        boolean first = true;
        StringBuilder builder = new StringBuilder();

        for (QueryUpSteamXlaFieldEnum field : queryFields) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            // Picks the table alias from the field's table name. For example, a header field fid
            // followed by a line field famount yields "xlaheader.fid, xlaline.famount".
            switch (field.getTableName()) {
                case "t_fah_ae_headers":
                    builder.append(XLA_Header_Tab_Prefix);
                    break;
                case "t_fah_ae_lines":
                    builder.append(XLA_Line_Tab_Prefix);
                    break;
            }
            builder.append('.').append(field.getDbField());
        }
        return builder.toString();
    }

    /**
     * 根据入参信息获取上游xla分录信息
     *
     * @param inputParam 查询所需信息
     * @return 查询结果
     */
    public QueryUpStreamXlaResult queryUpStreamXla(QueryUpStreamXlaInputParam inputParam) {
        // A null input yields a null result rather than an empty one, so callers must check for
        // null.
        if (inputParam == null) {
            return null;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        QueryUpSteamXlaFieldEnum[] queryFields = inputParam.getQueryXlaFields();
        String selectFields = buildSelectedString(queryFields);
        // Book, rule and line-type IDs are formatted into the SQL text as numbers. Bill type and
        // entry number are bound as parameters. Parent entry IDs go into an IN clause. Only
        // headers with status "4" are read.
        sqlBuilder.append(
                String.format(QueryUpdateStream_XLA_Template, selectFields)
        )
                .append(
                        String.format("where xlaheader.fBookId = %d and xlaheader.fSrc_BillType = ? and xlaheader.fAcctRuleId=%d ",
                                inputParam.getAcctBookId(),
                                inputParam.getAcctRuleId()),
                        inputParam.getParentBillType()
                ).append(
                        String.format("and xlaline.fLineTypeId=%d and xlaline.fSourceEntry=? ",
                                inputParam.getEvtLineTypeId()),
                        inputParam.getParentEntryNum()
                ).appendIn(
                        "and xlaline.fSrc_BillentryId ",
                        inputParam.getParentBillEntryIds().toArray()
                ).append("and xlaheader.fstatus = ?", "4");
        // The result is built from the same field array used for the select list, so its columns
        // line up with the query's column order.
        final QueryUpStreamXlaResult result = new QueryUpStreamXlaResult(queryFields);

        return DB.query(FAHCommonConstant.AI, sqlBuilder, result);
    }

    /**
     * @param requestId 请求ID
     * @return 单据类型->单据ID集合
     */
    public Map<String, Set<Long>> querySuccessTmpEvtBillTypeAndBillIdsMap(long requestId) {
        // Groups bill IDs by bill type from the temporary header table. Rows whose bill type and
        // bill ID appear in t_fah_task_fail_bills for the same request are left out. Repeated bill
        // IDs collapse in the per-type set.
        Map<String, Set<Long>> successTempMap = new HashMap<>(8);
        final SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select a.fsrc_billtype,a.fsrc_billid from t_fah_ae_headers_tmp a where ");
        sqlBuilder.append(" NOT EXISTS (select 1 from t_fah_task_fail_bills b where");
        sqlBuilder.append("b.frequestid =  ? and a.fsrc_billtype = b.fbilltype  and a.fsrc_billid = b.fsrcbillid)", requestId);
        sqlBuilder.append("and a.frequestid = ?", requestId);
        sqlBuilder.append("and a.fstatus = ?", "4");
        // The try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = DB.queryDataSet("FahXLADaoImpl.querySuccessTmpEvtBillTypeAndBillIdsMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fsrc_billtype");
                Long billId = row.getLong("fsrc_billid");
                successTempMap.computeIfAbsent(billType, (k) -> new HashSet<>(8)).add(billId);
            }
        }

        return successTempMap;
    }

    /**
     * @param requestId 请求ID
     * @return 单据类型->单据ID集合
     */
    public Map<String, Set<Long>> queryFinalEvtBillTypeAndBillIdsMap(long requestId) {
        // Same grouping as querySuccessTmpEvtBillTypeAndBillIdsMap, but read from the final header
        // table through FahDB. It also requires voucher status "0", so only headers at that status
        // count.
        Map<String, Set<Long>> successTempMap = new HashMap<>(8);
        final SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select a.fsrc_billtype,a.fsrc_billid from t_fah_ae_headers a where ");
        sqlBuilder.append(" NOT EXISTS (select 1 from t_fah_task_fail_bills b where");
        sqlBuilder.append("b.frequestid =  ? and a.fsrc_billtype = b.fbilltype  and a.fsrc_billid = b.fsrcbillid)", requestId);
        sqlBuilder.append("and a.frequestid = ?", requestId);
        sqlBuilder.append("and a.fstatus = ?", "4");
        sqlBuilder.append("and a.fvoucherstatus = ?", "0");
        try (DataSet dataSet = FahDB.queryDataSet("FahXLADaoImpl.queryFinalEvtBillTypeAndBillIdsMap", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String billType = row.getString("fsrc_billtype");
                Long billId = row.getLong("fsrc_billid");
                successTempMap.computeIfAbsent(billType, (k) -> new HashSet<>(8)).add(billId);
            }
        }

        return successTempMap;
    }

    /**
     * @param requestId   请求ID
     * @param bill2BillId 单据类型->单据ID集合，查询结果会追加到其中
     * @return xlaheaderid
     */
    public List<Long> queryFinalXlaId(long requestId, Map<String, Set<Long>> bill2BillId) {
        // Returns header IDs in row order. It also adds each row's bill ID under its bill type
        // into the caller's map, so the map must be non-null and mutable. Existing entries are
        // kept and extended.
        List<Long> result = new ArrayList<>(16);
        final SqlBuilder sqlBuilder = new SqlBuilder();
        // The join keeps only headers whose source event has create stage "2" and create status
        // "2". Header status must be "4" and voucher status "0" or "9".
        sqlBuilder.append(
                "select a.fid fid,a.fsrc_billtype fsrc_billtype,a.fsrc_billid fsrc_billid from t_fah_ae_headers a inner join t_fah_event_header b on a.fsrceventid = b.fid and a.fstatus='4'" +
                        " and a.fvoucherstatus in ('0','9') and b.fcreatestage = '2' and b.fcreatestatus = '2'"
        );
        sqlBuilder.append("and a.frequestid = ?", requestId);

        try (DataSet dataSet = FahDB.queryDataSet("FahXLADaoImpl.queryFinalXlaId", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                result.add(row.getLong("fid"));
                Set<Long> billIds = bill2BillId.computeIfAbsent(row.getString("fsrc_billtype"), (k) -> new HashSet<>(8));
                billIds.add(row.getLong("fsrc_billid"));
            }
        }
        return result;
    }

    /**
     * @param mergeResultIds 请求ID集合
     * @return 请求ID->单据类型->(单据ID集合, xlaheaderid集合)
     */
    public Map<Long, Map<String, PairTuple<Set<Long>, Set<Long>>>> queryFinalXlaIdV1(Collection<Long> mergeResultIds) {
        //FahRequestId-evt BillType-<srcbillid, xlaheaderid>
        if (CollectionUtils.isEmpty(mergeResultIds)) {
            // An empty or null ID collection returns an immutable empty map without querying, so
            // callers must not add to it.
            return Collections.emptyMap();
        }
        // Builds a nested map: request ID, then bill type, then a pair whose key holds source bill
        // IDs and whose value holds header IDs.
        final Map<Long, Map<String, PairTuple<Set<Long>, Set<Long>>>> requestId2BillTypeAndXlaIds = new HashMap<>(mergeResultIds.size());
        final SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(
                "select a.frequestid, a.fid fid,a.fsrc_billtype fsrc_billtype,a.fsrc_billid fsrc_billid from t_fah_ae_headers a "
        );
        sqlBuilder.append(" inner join t_fah_event_header b on a.fsrceventid = b.fid ");
        sqlBuilder.append(" and a.fstatus='4' and a.fvoucherstatus in ('0','9') " +
                "and b.fcreatestage = '2' and b.fcreatestatus = '2' ");
        // Both the event header and the entry header must belong to one of the given requests.
        sqlBuilder.appendIn(" and b.frequestid ", mergeResultIds.toArray());
        sqlBuilder.appendIn(" and a.frequestid ", mergeResultIds.toArray());
        try (DataSet dataSet = FahDB.queryDataSet("FahXLADaoImpl.queryFinalXlaId", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long requestId = row.getLong("frequestid");
                Long xlaId = row.getLong("fid");
                Long srcBillId = row.getLong("fsrc_billid");
                String billType = row.getString("fsrc_billtype");
                Map<String, PairTuple<Set<Long>, Set<Long>>> billTypeAndXlaIds =
                        requestId2BillTypeAndXlaIds.computeIfAbsent(requestId, k -> new HashMap<>(8));
                // The pair for a bill type is created once per request. For example, two rows for
                // request 7, type X, bills 1 and 2, headers 100 and 101 give 7 → X → ({1,2},
                // {100,101}).
                PairTuple<Set<Long>, Set<Long>> billIdsAndXlaIds = billTypeAndXlaIds.computeIfAbsent(billType, k -> new PairTuple<>(new HashSet<>(8), new HashSet<>(8)));
                billIdsAndXlaIds.getKey().add(srcBillId);
                billIdsAndXlaIds.getValue().add(xlaId);
            }
        }
        return requestId2BillTypeAndXlaIds;
    }

    /**
     * 根据单据类型及单据ID列表获取可删除的xla数据
     *
     * @param billType            单据类型
     * @param srcBillIds          单据ID列表
     * @param notPushXlaId        可删除xla表头ID
     * @param notPushEvtId        删除xla对应事件表ID
     * @param notPushSrcBillId    删除xla的来源单据ID
     * @param notExistsXlaBillId  之前从未生成过的单据ID列表
     * @param pushVchXlaBillId    已推送凭证的单据id
     */
    public void queryCanDeleteXlaBySrcBill(final String billType,
                                           final Collection<Long> srcBillIds,
                                           final Collection<Long> notPushXlaId,
                                           final Collection<Long> notPushEvtId,
                                           final Collection<Long> notPushSrcBillId,
                                           final Collection<Long> notExistsXlaBillId,
                                           final Collection<Long> pushVchXlaBillId) {
        //移除已查询出xla的单据id后,剩余的为不存在xla的单据id
        final Set<Long> srcBillIdSet = new HashSet<>(srcBillIds);
        // Works in batches of 1000 bill IDs, each with its own query. Results go into the caller's
        // collections, which must be mutable. The set copied above shrinks as headers are found.
        for (final List<Long> splitBatch : DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(srcBillIds), 1000)) {
            final SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid,fsrc_billid,fsrceventid,fvoucherstatus from t_fah_ae_headers where ");
            sqlBuilder.append("fstatus = ?", "4");
            sqlBuilder.append("and fsrc_billtype = ?", billType);
            sqlBuilder.appendIn("and fsrc_billid", splitBatch.toArray());
            final Set<Long> hasXlaBillIds = new HashSet<>(16);
            try (DataSet dataSet = FahDB.queryDataSet("FahXLADaoImpl.queryAEVchStatusBySrcBill", FAHCommonConstant.AI, sqlBuilder)) {
                for (Row row : dataSet) {
                    String vchStatus = row.getString("fvoucherstatus");
                    // Voucher status "1" or "2" puts the bill ID into pushVchXlaBillId. Any other
                    // status, including null, puts the header ID, event ID and bill ID into the
                    // not-pushed collections. A bill with several headers can land in both groups.
                    if (!"1".equals(vchStatus)
                        && !"2".equals(vchStatus)) {
                        notPushXlaId.add(row.getLong("fid"));
                        notPushEvtId.add(row.getLong("fsrceventid"));
                        notPushSrcBillId.add(row.getLong("fsrc_billid"));
                    } else {
                        pushVchXlaBillId.add(row.getLong("fsrc_billid"));
                    }
                    hasXlaBillIds.add(row.getLong("fsrc_billid"));
                }
            }
            // Removes bill IDs that have at least one header, so whatever is left after all
            // batches has none. For example, bills {10,11,12} with headers only for 10 and 11
            // leave {12}.
            srcBillIdSet.removeAll(hasXlaBillIds);
        }
        notExistsXlaBillId.addAll(srcBillIdSet);
    }

    /**
     * 清除 xlaline 核算维度与凭证分录现金流量及核算维度关系(主表)
     *
     * @param vchEntryIDAndXlaEntryIdMap 凭证分录ID与xlaline分录ID对应的Map
     * @param clearMainEntryIds          清除数据的凭证分录ID
     */
    public static void clearXLAMainCFAndAsstGrpData(Map<Long, Set<Long>> vchEntryIDAndXlaEntryIdMap,
                                                    Set<Long> clearMainEntryIds) {
        // 在凭证if表根据分录清除现金流量与主体核算维度
        for (Set<Long> splitIds : DapBuildVoucherCommonUtil.splitSet(clearMainEntryIds, 1999)) {
            // Clears the voucher interface entries first, in batches of 1999 IDs; each batch runs
            // as its own statement.
            Object[] idsArray = splitIds.toArray();
            SqlBuilder builder = new SqlBuilder();
            builder.append(UPDATE_TABLE_IF_M).appendIn("fentryid", idsArray);
            DB.execute(FAHCommonConstant.AI, builder);
        }

        // 根据凭证分录清除xlaline主体 现金流量与主体核算维度
        Set<Long> xlaEntryIds = new HashSet<>(clearMainEntryIds.size());
        // Maps voucher entry IDs to entry-line IDs. Voucher entries missing from the map add
        // nothing, and lines shared by several entries are cleared once because they are collected
        // in a set.
        for (Long mainEntryId : clearMainEntryIds) {
            if (vchEntryIDAndXlaEntryIdMap.containsKey(mainEntryId)) {
                xlaEntryIds.addAll(vchEntryIDAndXlaEntryIdMap.get(mainEntryId));
            }
        }
        List<Set<Long>> splitXlaIdSet = DapBuildVoucherCommonUtil.splitSet(xlaEntryIds, 1999);
        for (Set<Long> splitIds : splitXlaIdSet) {
            Object[] idsArray = splitIds.toArray();
            final SqlBuilder builder = new SqlBuilder();
            builder.append(UPDATE_TABLE_AE_LINES_M).appendIn("fentryid", idsArray);
            DB.execute(FAHCommonConstant.AI, builder);
        }
    }

    /**
     * 清除 xlaline 与凭证分录的附表现金流量项目及金额
     *
     * @param vchEntryIDAndXlaEntryIdMap 凭证分录ID与xlaline分录ID对应的Map
     * @param clearSupEntryIds           清除数据的凭证分录ID
     */
    public static void clearXLASupCFData(Map<Long, Set<Long>> vchEntryIDAndXlaEntryIdMap,
                                         Set<Long> clearSupEntryIds) {
        // 在凭证if表根据分录清除附表现金流量
        for (Set<Long> splitIds : DapBuildVoucherCommonUtil.splitSet(clearSupEntryIds, 1999)) {
            // Supplementary counterpart of clearXLAMainCFAndAsstGrpData: the same two-phase order
            // and batch size, but it clears only supplementary item and amount.
            final SqlBuilder builder = new SqlBuilder();
            Object[] idsArray = splitIds.toArray();
            builder.append(UPDATE_TABLE_IF_S).appendIn("fentryid", idsArray);
            DB.execute(FAHCommonConstant.AI, builder);
        }

        // 根据凭证分录清除xlaline附表现金流量
        Set<Long> xlaEntryIds = new HashSet<>(clearSupEntryIds.size());
        // Only entry IDs present in the map contribute line IDs; with none present, no entry-line
        // update runs.
        for (Long entryId : clearSupEntryIds) {
            if (vchEntryIDAndXlaEntryIdMap.containsKey(entryId)) {
                xlaEntryIds.addAll(vchEntryIDAndXlaEntryIdMap.get(entryId));
            }
        }
        List<Set<Long>> splitXlaIdSet = DapBuildVoucherCommonUtil.splitSet(xlaEntryIds, 1999);
        for (Set<Long> splitIds : splitXlaIdSet) {
            Object[] idsArray = splitIds.toArray();
            final SqlBuilder builder = new SqlBuilder();
            builder.append(UPDATE_TABLE_AE_LINES_S).appendIn("fentryid", idsArray);
            DB.execute(FAHCommonConstant.AI, builder);
        }
    }


    /**
     * 查询账户是否现金、银行科目及现金等价物，科目账户类型
     *
     * @param accountIds 科目id集合
     * @return 科目id->[是否现金类, 是否损益类, 是否其他]
     */
    public static Map<Long, boolean[]> queryAccountData(Set<Long> accountIds) {
        // An empty ID set returns an immutable empty map without querying. Each found account maps
        // to three flags, of which exactly one is true.
        if (accountIds.isEmpty()) {
            return Collections.emptyMap();
        }
        final Map<Long, boolean[]> idAndAccountMap = new HashMap<>(accountIds.size());
        final DataSet rows = QueryServiceHelper.queryDataSet(
                FahCheckXLADataDao.class.getName(),
                "bd_accountview",
                "id,iscash,isbank,iscashequivalent,accounttype.accounttype",
                new QFilter("id", "in", accountIds).toArray(),
                null);
        try (DataSet rowsResource = rows) {
            while (rows.hasNext()) {
                final Row row = rows.next();
                final Long accountId = row.getLong("id");
                // Any of the cash, bank or cash-equivalent flags marks the account as cash. The
                // second flag is true when the account type equals "4". The third is true only
                // when neither of the first two is.
                boolean isCash = row.getBoolean("iscash")
                        || row.getBoolean("isbank")
                        || row.getBoolean("iscashequivalent");
                boolean isSunyi = row.get("accounttype.accounttype").equals("4");
                idAndAccountMap.put(accountId, new boolean[]{isCash, isSunyi, !isCash && !isSunyi});
            }
        }
        return idAndAccountMap;
    }

    /**
     * 查询现金流量项目中属于经营活动的项目
     *
     * @param cfItemIds 现金流量项目id集合
     * @return 属于经营活动的现金流量项目id集合
     */
    public static Set<Long> queryCashFlowItemData(Set<Long> cfItemIds) {
        // Returns only the IDs of items flagged isdealactivity; unknown IDs and other items are
        // dropped. An empty input returns an immutable empty set.
        if (cfItemIds.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<Long> result = new HashSet<>(16);
        final QFilter[] filters = new QFilter("id", "in", cfItemIds)
                .and(new QFilter("isdealactivity", "=", true))
                .toArray();
        final DataSet rows = QueryServiceHelper.queryDataSet(
                FahCheckXLADataDao.class.getName(),
                "gl_cashflowitem",
                "id",
                filters,
                null);
        // Closing the DataSet here releases the query even if reading fails.
        try (DataSet rowsResource = rows) {
            while (rows.hasNext()) {
                final Row row = rows.next();
                result.add(row.getLong("id"));
            }
        }
        return result;
    }
}
