/*
 * Same-name transfer: for a bill type configured with an entry (system parameter
 * fah.evt.sameNameTransfer. plus the bill type), bills that already have vouchers may still build
 * events for new rows of that entry. It finds such bills: those with entry rows that have no event.
 */
package kd.fi.v2.fah.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.util.CollectionUtils;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.FahEventHeadStatusEnum;
import kd.fi.v2.fah.datasource.IQueryDataSource;
import kd.fi.v2.fah.datasource.QueryDataSourceFactory;

/**
 * 同名传递: 单据类型配置了同名传递的分录(系统参数 fah.evt.sameNameTransfer.单据类型 = 分录标识)时, 已生成凭证的单据
 * 中该分录新增的行(还没有生成事件)可以继续生成事件. 这些单据称为同名传递单据.
 */
public class FahEvtSameNameTransferUtils {

    /**
     * The full parameter key is this prefix followed directly by the bill type, with no separator
     * added.
     */
    public static final String SameNameTransfer_Param_Prefix = "fah.evt.sameNameTransfer.";

    /**
     * 单据类型同名传递的分录, 未配置时为 null
     */
    public static String getSameNameTransferEntryNum(String billType) {
        // A value that is only whitespace counts as not configured, and a configured value is
        // trimmed, so padding around the entry number in the parameter does not reach the entry
        // lookup.
        String entryNum = SysParamConfig.get(SameNameTransfer_Param_Prefix + billType);
        return StringUtils.isBlank(entryNum) ? null : entryNum.trim();
    }

    /**
     * 已生成凭证的单据中, 同名传递分录有新行的单据
     *
     * @return (同名传递分录, 单据ID); 单据类型未配置同名传递或没有这样的单据时返回 null
     */
    public static PairTuple<String, Collection<Long>> checkSameNameTransfer(String billType, Collection<Long> hasVchBillIds) {
        // Null or empty bill ids return null before any parameter read or query, so no IN clause
        // is built from an empty list.
        if (CollectionUtils.isEmpty(hasVchBillIds)) {
            return null;
        }
        String entryNum = getSameNameTransferEntryNum(billType);
        if (entryNum == null) {
            return null;
        }
        // Both queries cover the whole bill id set. A bill qualifies when at least one of its
        // entry rows is missing from the event set. For example, bill 10 with rows {1,2} and
        // events for {1} qualifies through row 2, while bill 11 with rows {3} and events for {3}
        // does not.
        Map<Long, Set<Long>> billEntryIds = queryBillEntryIds(billType, entryNum, hasVchBillIds);
        Set<Long> evtEntryIds = queryEntryIdsWithEvent(billType, entryNum, hasVchBillIds);
        Set<Long> transferBillIds = new HashSet<>(8);
        billEntryIds.forEach((billId, entryIds) -> {
            for (Long entryId : entryIds) {
                if (!evtEntryIds.contains(entryId)) {
                    transferBillIds.add(billId);
                    // One row without an event is enough for the bill, so the remaining rows are
                    // not checked.
                    break;
                }
            }
        });
        // Callers get null rather than an empty pair, so a single null check covers "not
        // configured", "no input" and "nothing new".
        return transferBillIds.isEmpty() ? null : new PairTuple<>(entryNum, transferBillIds);
    }

    /**
     * 单据 -> 该分录的行ID
     */
    public static Map<Long, Set<Long>> queryBillEntryIds(String billType, String entryNum, Collection<Long> billIds) {
        Map<Long, Set<Long>> result = new HashMap<>(billIds.size());
        IQueryDataSource dataSource = QueryDataSourceFactory.getQueryDataSource(billType);
        String pkField = dataSource.getMainEntityPK();
        String entryPkField = dataSource.getEntryEntityPK(entryNum);
        // The main and entry primary keys are aliased to fbillid and fentryid so the rows can be
        // read by fixed names. Try-with-resources closes the DataSet even if reading fails.
        try (DataSet dataSet = dataSource.queryDataFromSelector(billIds, pkField + " fbillid," + entryPkField + " fentryid", null, -1)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long entryId = row.getLong("fentryid");
                // Rows whose entry id is null or 0 are skipped. A bill with only such rows gets no
                // map entry and can never qualify.
                if (entryId != null && entryId != 0L) {
                    result.computeIfAbsent(row.getLong("fbillid"), k -> new HashSet<>(8)).add(entryId);
                }
            }
        }
        return result;
    }

    /**
     * 单据该分录中已生成事件(未删除、未失败)的行ID
     */
    public static Set<Long> queryEntryIdsWithEvent(String billType, String entryNum, Collection<Long> billIds) {
        Set<Long> result = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Each value is bound through a SqlBuilder parameter rather than concatenated into the
        // text.
        sqlBuilder.append("select fsourceentryid from t_fah_event_header where fsrc_billtype = ?", billType);
        sqlBuilder.append(" and fsourceentry = ?", entryNum);
        sqlBuilder.append(" and fstatus = ?", "4");
        sqlBuilder.append(" and fcreatestatus <> ?", FahEventHeadStatusEnum.FAIL.getStatus());
        sqlBuilder.appendIn(" and fsrc_billid", billIds.toArray());
        try (DataSet dataSet = DB.queryDataSet("FahEvtSameNameTransferUtils.queryEntryIdsWithEvent", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                // Entry ids from all the given bills go into one set. checkSameNameTransfer
                // matches rows by entry id alone, without the bill id.
                result.add(dataSet.next().getLong("fsourceentryid"));
            }
        }
        return result;
    }
}
