/*
 * Tests the merge of XLA entries 96301 to 96304 of request 96000 into interface vouchers and
 * voucher entries on the "fah" route. Entries that share a merge rule and booked date are merged
 * into one voucher, and an entry without a rule is copied one-to-one. The bill-to-voucher mapping
 * is also recorded. The seed is reloaded before each test and the request's cache is dropped after
 * it. REQUEST_ID, merge, runSeed and rows are package-visible because the preview and push tests
 * in this package reuse them; the push tests run merge to prepare their data.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.MulBatchXLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

public class MulBatchXLAMergeToVoucherSubTaskTest {

    /**
     * Shared with PushVoucherSubTaskTest, which imports it statically and pushes the vouchers this
     * merge creates.
     */
    static final long REQUEST_ID = 96000L;

    /**
     * Unlike the other test classes here, these helpers query the "fah" route.
     */
    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        runSeed("src/test/resources/seed/vch_merge.sql");
    }

    @After
    public void cleanUp() {
        // The cache is only removed after a test, so each test's merge must run on a cache that
        // the previous test's cleanUp already removed.
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
    }

    @Test
    public void mergesTheHeadsAndLinesOfOneBookedDateAndConvertsEntriesWithoutRuleOneToOne() throws Exception {
        // All three tests merge the same four XLA ids, and only their seed changes differ.
        FahSimpleTaskResult result = merge();

        assertTrue(result.isSuccess());
        // bills 96101 and 96102 (booked 2024-01-10) share one voucher, bill 96104 of the same rule
        // but booked 2024-01-20 gets its own, the entry without rule 96303 is copied as it is
        assertEquals(Arrays.asList("96301|150|150|2", "96303|30|30|0", "96304|70|70|2"), rows(
                "select fid, fdebitlocamount, fcreditlocamount, fsummarystage from t_fah_voucher_if"
                        + " where frequestid = 96000 order by fid"));
        // 96302's entries do not appear under their own id; they are merged into voucher 96301,
        // with debit lines marked 1 and credit lines marked -1.
        assertEquals(Arrays.asList("96301|1122|150|0|1", "96301|6001|0|150|-1", "96303|1122|30|0|1", "96303|6001|0|30|-1",
                "96304|1122|70|0|1", "96304|6001|0|70|-1"), rows(
                "select fid, faccountid, flocaldebit, flocalcredit, fentrydc from t_fah_voucherentry_if"
                        + " where fid in (96301, 96302, 96303, 96304) order by fid, faccountid"));
        // Maps each source bill to the interface voucher it went into.
        assertEquals(Arrays.asList("96101|96301", "96102|96301", "96104|96304"), rows(
                "select fsrcrecid, fvchid from t_fah_mergegrp_btov_tmp where frequestid = 96000 order by fsrcrecid"));
    }

    @Test
    public void aDisabledRuleIsReportedAndTheOtherRulesStillMerge() throws Exception {
        // Rule 96002 is inserted disabled (fenable '0'), and the next update moves entry 96304
        // onto it.
        DB.execute(ROUTE, "insert into t_fah_xla_merge_rule (fid, fnumber, fname, fenable, fsummarytype, fpasstogl)"
                + " values (96002, 'MR-96002', 'Disabled', '0', '1', '1')");
        DB.execute(ROUTE, "update t_fah_ae_headers set fmergeruleid = 96002 where fid = 96304");

        FahSimpleTaskResult<?> result = merge();

        // The error names the rule that failed to load, and 96304 produces no voucher while 96301
        // and 96303 still do.
        assertEquals("Merge Rule 96002 loading failed!", result.getErrors().get(0).errorMsg);
        assertEquals(Arrays.asList("96301|150", "96303|30"), rows(
                "select fid, fdebitlocamount from t_fah_voucher_if where frequestid = 96000 order by fid"));
    }

    @Test
    public void aBillWhoseEntriesGoToTwoVouchersIsMappedToBoth() throws Exception {
        // bill 96101 is booked again on 2024-01-20 by the XLA entry 96304
        DB.execute(ROUTE, "update t_fah_ae_headers set fsrc_billid = 96101 where fid = 96304");

        assertTrue(merge().isSuccess());
        // Ordered by both columns, because bill 96101 now has one mapping row for each voucher it
        // went into.
        assertEquals(Arrays.asList("96101|96301", "96101|96304", "96102|96301"), rows(
                "select fsrcrecid, fvchid from t_fah_mergegrp_btov_tmp where frequestid = 96000 order by fsrcrecid, fvchid"));
    }

    /**
     * Merges one request on its own: the request to merge is only itself, and its task id maps to
     * the four XLA ids. The raw result is returned so callers can read success or errors.
     */
    static FahSimpleTaskResult merge() throws Exception {
        MulBatchXLAMergeToVoucherSubTaskInputParam param = new MulBatchXLAMergeToVoucherSubTaskInputParam();
        param.setRequestId(REQUEST_ID);
        param.setNeedMergeRequestTaskIds(Collections.singletonList(REQUEST_ID));
        param.setTaskId2XlaIds(Collections.singletonMap(REQUEST_ID, new HashSet<>(Arrays.asList(96301L, 96302L, 96303L, 96304L))));
        return FahDataProcessTaskFactory.getInstance().executeTask(param);
    }

    /**
     * Kept as a package-level entry point so the other voucher tests seed through this class.
     */
    static void runSeed(String file) throws Exception {
        runScripts(file);
    }

    /** Each row as its columns joined by "|", decimals without trailing zeros. */
    static List<String> rows(String sql) {
        // Column values are joined with "|" and decimals are normalised. For example,
        // 150.0000000000 becomes "150", because toPlainString keeps the plain digits that
        // stripTrailingZeros would otherwise print as "1.5E+2". A SQL null is appended as "null".
        return DB.query(ROUTE, sql, rs -> {
            List<String> rows = new ArrayList<>();
            int columnCnt = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columnCnt; i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof java.math.BigDecimal) {
                        value = ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString();
                    }
                    // Adds a separator before every column but the first.
                    row.append(i > 1 ? "|" : "").append(value);
                }
                rows.add(row.toString());
            }
            return rows;
        });
    }
}
