/*
 * Measures how far posted general ledger vouchers and the rows of t_fah_uj_main diverge over a
 * rolling window. The window runs from the first day of the month two months back to the last
 * second of the current month, in the server's default time zone. The voucher side is read through
 * the gl_voucher entity, filtered on booked date, ispost true and sourcetype not '4'. The other
 * side is raw SQL on the FI route, restricted to fsrc_billtype 'gl_voucher', fseq = 1 and
 * fdeleted_flag_ck = '0'. Both sides use the same date bounds, so the totals, the per-org and
 * per-month differences, and the per-org drill-down to unmatched ids stay comparable. All methods
 * are static and share no state.
 */
package kd.fi.v2.fah.dao.query.voucher;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;

public class SyncGLVchStatisticBoardDaoImpl {
    /**
     * get gl_voucher data count
     *
     * @return gl_voucher data
     */
    public static PairTuple<Integer, BigDecimal> getVoucherCount() {
        // Stays (0, 0) when the query yields no row.
        PairTuple<Integer, BigDecimal> result = new PairTuple<>(0, BigDecimal.ZERO);
        // first day of the month two months ago
        LocalDate firstMonthStart = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        // For example, when run in month 5 the window starts on day 1 of month 3 at 00:00:00, so
        // three whole calendar months are covered.
        Date startDate = Date.from(firstMonthStart.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Last day of the current month
        LocalDate lastDayOfCurrentMonth = LocalDate.now().withDayOfMonth(YearMonth.from(LocalDate.now()).lengthOfMonth());
        // The upper bound is inclusive and is taken at 23:59:59 on the month's last day in the
        // system default time zone.
        Date endDate = Date.from(lastDayOfCurrentMonth.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        List<QFilter> filters = new ArrayList<>(10);
        filters.add(new QFilter("bookeddate", ">=", startDate));
        filters.add(new QFilter("bookeddate", "<=", endDate));
        filters.add(new QFilter("ispost", "=", Boolean.TRUE));
        filters.add(new QFilter("sourcetype", "!=", "4"));
        // An aggregate without grouping yields a single row. The sum is null when nothing matches,
        // which is why the value read below falls back to zero.
        DataSet dataSet = QueryServiceHelper.queryDataSet("glmanualvoucherfahsyncevent.getVoucherCount",
                "gl_voucher", "count(1) datacount,sum(debitlocamount) debitlocamount", filters.toArray(new QFilter[filters.size()]), null);
        try {
            if (dataSet != null && dataSet.hasNext()) {
                Row row = dataSet.next();
                Integer datacount = ObjectConverterFactory.getInteger(row.getInteger("datacount"), 0);
                BigDecimal debitlocamount = ObjectConverterFactory.getBigDecimal(row.getBigDecimal("debitlocamount"), BigDecimal.ZERO);
                // reset stores the count and the debit total as the result that is returned.
                result = result.reset(datacount, debitlocamount);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return result;
    }

    /**
     * get gl_voucher data count by fah
     *
     * @return t_fah_uj_main data
     */
    public static PairTuple<Integer, BigDecimal> getFahVoucherCount() {
        // Uses the same window as getVoucherCount but reads t_fah_uj_main, counting only rows with
        // fseq = 1 and fdeleted_flag_ck = '0'.
        PairTuple<Integer, BigDecimal> result = new PairTuple<>(0, BigDecimal.ZERO);
        // first day of the month two months ago
        LocalDate firstMonthStart = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        Date startDate = Date.from(firstMonthStart.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Last day of the current month
        LocalDate lastDayOfCurrentMonth = LocalDate.now().withDayOfMonth(YearMonth.from(LocalDate.now()).lengthOfMonth());
        Date endDate = Date.from(lastDayOfCurrentMonth.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select count(1) datacount, sum(floc_debitamt) floc_debitamt from t_fah_uj_main ", new Object[0]);
        sqlBuilder.append("where fbookeddate >= ?", new Object[]{startDate});
        sqlBuilder.append("and fbookeddate <= ?", new Object[]{endDate});
        sqlBuilder.append("and fsrc_billtype = 'gl_voucher' ", new Object[0]);
        sqlBuilder.append("and fseq = 1 ", new Object[0]);
        sqlBuilder.append("and fdeleted_flag_ck = '0' ", new Object[0]);
        DataSet dataSet = DB.queryDataSet("algokey", FAHCommonConstant.FI, sqlBuilder);
        try {
            if (dataSet != null && dataSet.hasNext()) {
                Row row = dataSet.next();
                Integer datacount = ObjectConverterFactory.getInteger(row.getInteger("datacount"), 0);
                BigDecimal flocDebitamt = ObjectConverterFactory.getBigDecimal(row.getBigDecimal("floc_debitamt"), BigDecimal.ZERO);
                // A missing count falls back to 0 and a null sum to BigDecimal.ZERO, so callers
                // always receive non-null values.
                result = result.reset(datacount, flocDebitamt);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return result;
    }

    /**
     * If there is a data request task
     *
     * @return exist flag
     */
    public static Boolean existRequestTask() {
        // Returns true as soon as one matching task row exists. top 1 keeps the query from reading
        // past the first hit.
        Boolean isExist = false;
        // first day of the month two months ago
        LocalDate firstMonthStart = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        Date startDate = Date.from(firstMonthStart.atStartOfDay(ZoneId.systemDefault()).toInstant());
        SqlBuilder sqlBuilderRequestTask = new SqlBuilder();
        sqlBuilderRequestTask.append(" select top 1 fid from t_fah_request_task ", new Object[0]);
        sqlBuilderRequestTask.append(" where ftasktype in ('A', 'B') ", new Object[0]);
        // There is no date column filter here. Instead fid is compared with the smallest id of the
        // window's first day, which limits the search to tasks whose ids come from that day or
        // later.
        sqlBuilderRequestTask.append(" and fstatus in ('0', '2', '3', '5', '8') and fid > ? ", new Object[]{ID.getIDRangeOfDay(startDate).getMinId()});
        DataSet queryDataSet = DB.queryDataSet("kd.fi.vla.fah.dao.FahInitBalanceDao", FAHCommonConstant.FI, sqlBuilderRequestTask);
        try {
            if (queryDataSet != null && queryDataSet.hasNext()) {
                isExist = true;
            }
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }
        return isExist;
    }

    /**
     * @return diff of gl voucher
     * column: org bookeddateym datacount fahdatacount subtractfahcount debitlocamount floc_debitamt subtractfahdebitlocamou
     */
    public static DataSet getVoucherFahDiscrepancyByOrg() {
        // first day of the month two months ago
        LocalDate firstMonthStart = LocalDate.now().minusMonths(2).withDayOfMonth(1);
        Date startDate = Date.from(firstMonthStart.atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Last day of the current month
        LocalDate lastDayOfCurrentMonth = LocalDate.now().withDayOfMonth(YearMonth.from(LocalDate.now()).lengthOfMonth());
        Date endDate = Date.from(lastDayOfCurrentMonth.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        // These are the same four voucher filters used by getVoucherCount, so the grouped totals
        // here add up to that method's figures.
        List<QFilter> filters = new ArrayList<>(10);
        filters.add(new QFilter("bookeddate", ">=", startDate));
        filters.add(new QFilter("bookeddate", "<=", endDate));
        filters.add(new QFilter("ispost", "=", Boolean.TRUE));
        filters.add(new QFilter("sourcetype", "!=", "4"));
        // t_fah_uj_main build sql
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(" select ", new Object[0]);
        // Builds a month key of year, '-', month, '-01' without zero padding, e.g. month 5 gives
        // '-5-01'. The voucher side builds the same shape with CONCAT, so the two keys can be
        // equal in the join below.
        sqlBuilder.append(" YEAR(fbookeddate)||'-'||MONTH(fbookeddate)||'-01' as fbookeddateym, ", new Object[0]);
        // The literal 1 per row is what the later count turns into the number of rows per org and
        // month.
        sqlBuilder.append(" forgid,1 fahdatacount, floc_debitamt ", new Object[0]);
        sqlBuilder.append(" from t_fah_uj_main ", new Object[0]);
        sqlBuilder.append(" where fbookeddate >= ? ", new Object[]{startDate});
        sqlBuilder.append(" and fbookeddate <= ? ", new Object[]{endDate});
        sqlBuilder.append(" and fsrc_billtype = 'gl_voucher' ", new Object[0]);
        sqlBuilder.append(" and fseq = 1 ", new Object[0]);
        sqlBuilder.append(" and fdeleted_flag_ck = '0' ", new Object[0]);
        DataSet voucherDataSet = QueryServiceHelper.queryDataSet("glmanualvoucherfahsyncevent.getVoucherCount",
                "gl_voucher", "CONCAT(CONCAT(CONCAT(YEAR(bookeddate), '-'),MONTH(bookeddate)),'-01') as bookeddateym,"
                        + " org, 1 datacount, debitlocamount", filters.toArray(new QFilter[filters.size()]), null);
        try {
            DataSet fahDataSet = DB.queryDataSet("algokey", FAHCommonConstant.FI, sqlBuilder);
            try {
                // Each side is grouped by month key and org, giving one row per pair with a row
                // count and a debit total.
                DataSet voucherDataSetGroupBy = voucherDataSet.groupBy(new String[]{"bookeddateym", "org"}).count("datacount").sum("debitlocamount").finish();
                DataSet fahDataSetGroupBy = fahDataSet.groupBy(new String[]{"fbookeddateym", "forgid"}).count("fahdatacount").sum("floc_debitamt").finish();
                // A FULL join keeps org and month pairs that exist on only one side, leaving the
                // other side's columns null until the next select fills them with the key or 0.
                DataSet resultDataSet = voucherDataSetGroupBy.join(fahDataSetGroupBy, JoinType.FULL).on("bookeddateym", "fbookeddateym").on("org", "forgid").
                        select(new String[]{"bookeddateym", "org", "datacount", "debitlocamount"},
                                new String[]{"fbookeddateym", "forgid", "fahdatacount", "floc_debitamt"}).finish();
                // turn null to 0
                resultDataSet = resultDataSet.select(new String[]{
                        "case when fbookeddateym is null then TO_DATE(bookeddateym,'yyyy-MM-dd') else TO_DATE(fbookeddateym,'yyyy-MM-dd') end bookeddateym",
                        "case when forgid is null then org else forgid end org",
                        "case when datacount is null then 0 else datacount end datacount",
                        "case when debitlocamount is null then 0 else debitlocamount end debitlocamount ",
                        "case when fahdatacount is null then 0 else fahdatacount end fahdatacount",
                        "case when floc_debitamt is null then 0 else floc_debitamt end floc_debitamt"
                });
                // Adds the count and amount differences and keeps only pairs where either one is
                // non-zero. For example, 12 vouchers against 10 rows with equal amounts gives
                // subtractfahcount 2, and the row is kept; equal counts and amounts drop it.
                resultDataSet = resultDataSet.select(new String[]{
                        "bookeddateym", "org", "datacount", "debitlocamount",
                        "fahdatacount", "floc_debitamt",
                        "datacount - fahdatacount as subtractfahcount",
                        "debitlocamount - floc_debitamt as subtractfahdebitlocamou"}).filter("subtractfahcount <> 0 or subtractfahdebitlocamou <> 0");
                return resultDataSet;
            } catch (RuntimeException e) {
                if (fahDataSet != null) {
                    fahDataSet.close();
                }
                throw e;
            }
        } catch (RuntimeException e) {
            if (voucherDataSet != null) {
                voucherDataSet.close();
            }
            throw e;
        }
    }

    /**
     * Differential processing to retrieve the id of gl_voucher and fgl_header_id
     *
     * @param orgId orgId
     * @param bookeddateym bookeddateym
     * @return the first list holds gl_voucher ids that have no fgl_header_id in t_fah_uj_main,
     * the second list holds fgl_header_id values of t_fah_uj_main that have no id in gl_voucher
     */
    public static List<List<Long>> getNeedSyncVoucherIds(Long orgId, Date bookeddateym){
        // The two lists are created up front, so the caller always gets two lists, both empty when
        // neither side has data.
        List<List<Long>> result = new ArrayList<>(2);
        result.add(new ArrayList<>(10));
        result.add(new ArrayList<>(10));
        // Only the month of bookeddateym matters: any day in it selects the same window from day 1
        // at 00:00:00 to the last day at 23:59:59.
        LocalDate localDate = bookeddateym.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate firstDayOfMonth = localDate.withDayOfMonth(1);
        // Get the identity of the current month
        YearMonth yearMonth = YearMonth.from(localDate);
        // Get current month end date
        LocalDate lastDayOfMonth = yearMonth.atEndOfMonth();
        Date startDate = Date.from(firstDayOfMonth.atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date endDate = Date.from(lastDayOfMonth.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        List<QFilter> filters = new ArrayList<>(10);
        filters.add(new QFilter("bookeddate", ">=", startDate));
        filters.add(new QFilter("bookeddate", "<=", endDate));
        filters.add(new QFilter("ispost", "=", Boolean.TRUE));
        filters.add(new QFilter("sourcetype", "!=", "4"));
        // The org filter narrows this to the single org and month pair that the discrepancy report
        // flagged.
        filters.add(new QFilter("org", "=", orgId));
        // t_fah_uj_main build sql
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(" select distinct ", new Object[0]);
        sqlBuilder.append(" fgl_header_id ", new Object[0]);
        sqlBuilder.append(" from t_fah_uj_main ", new Object[0]);
        sqlBuilder.append(" where fbookeddate >= ? ", new Object[]{startDate});
        sqlBuilder.append(" and fbookeddate <= ? ", new Object[]{endDate});
        sqlBuilder.append(" and fsrc_billtype = 'gl_voucher' ", new Object[0]);
        sqlBuilder.append(" and fseq = 1 ", new Object[0]);
        sqlBuilder.append(" and fdeleted_flag_ck = '0' ", new Object[0]);
        sqlBuilder.append(" and forgid = " + orgId, new Object[0]);
        DataSet voucherDataSet = QueryServiceHelper.queryDataSet("glmanualvoucherfahsyncevent.getVoucherCount",
                "gl_voucher", "id ", filters.toArray(new QFilter[filters.size()]), null);
        try {
            DataSet fahDataSet = DB.queryDataSet("algokey", FAHCommonConstant.FI, sqlBuilder);
            try {
                // Filter data only for inconsistent data
                if (voucherDataSet.hasNext() && fahDataSet.hasNext()) {
                    DataSet resultDataSet = voucherDataSet.join(fahDataSet, JoinType.FULL).on("id", "fgl_header_id")
                            .select(new String[]{"id"}, new String[]{"fgl_header_id"}).finish();
                    // Rows matched on both sides are dropped, so only ids missing on one side
                    // stay.
                    resultDataSet = resultDataSet.filter("id is null or fgl_header_id is null");
                    try {
                        while (resultDataSet != null && resultDataSet.hasNext()) {
                            Row next = resultDataSet.next();
                            // A null in column 0 means the row came only from t_fah_uj_main. For
                            // example, voucher ids {1, 2} against fgl_header_id {2, 3} join to (1,
                            // null), (2, 2) and (null, 3), which gives [[1], [3]].
                            if (next.get(0) == null) {
                                result.get(1).add(next.getLong(1));
                            } else {
                                result.get(0).add(next.getLong(0));
                            }
                        }
                    } finally {
                        if (resultDataSet != null) {
                            resultDataSet.close();
                        }
                    }
                } else if (voucherDataSet.hasNext()) {
                    // Only gl_voucher data exist
                    while (voucherDataSet.hasNext()) {
                        Row next = voucherDataSet.next();
                        // Column 0 is the single id column requested from gl_voucher.
                        result.get(0).add(next.getLong(0));
                    }
                } else if (fahDataSet.hasNext()){
                    // Only t_fah_uj_main data exist
                    while (fahDataSet.hasNext()) {
                        Row next = fahDataSet.next();
                        // Column 0 is fgl_header_id, which is already distinct because of the
                        // select distinct.
                        result.get(1).add(next.getLong(0));
                    }
                }
                return result;
            } finally {
                if (fahDataSet != null) {
                    fahDataSet.close();
                }
            }
        } finally {
            if (voucherDataSet != null) {
                voucherDataSet.close();
            }
        }
    }
}
