/*
 * Tests the reversal of request 709900's general-ledger vouchers against the "ai" database seeded
 * from vch_reverse_request.sql. One test runs it through the task factory's executeTask. Another
 * builds the ReverseGLSubTask itself and calls doTaskJob, so it can install a tracker callback.
 * Both of these end in assertReversed, which checks the resulting vouchers, reverse relations, XLA
 * headers, XLA lines and event headers by their seeded ids. A third test shows that reverse mode
 * "b" creates no reversing rows. The request's shared cache service is dropped before seeding and
 * after each test, so no cached task state carries from one test to the next.
 */
package kd.fi.v2.fah.task.subtask;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.reverse.ReverseGLSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

public class ReverseGLSubTaskTest {

    /**
     * Every query in this class goes through this route, as rows has no route parameter.
     */
    private static final DBRoute AI = DBRoute.of("ai");

    /**
     * Must match the frequestid used in the seed script and in the literal 709900 of the SQL
     * below.
     */
    private static final long REQUEST_ID = 709900L;

    @Before
    public void seed() throws Exception {
        // Dropped before the seed runs, so the task builds a fresh cache service over the reseeded
        // rows rather than reusing one left by an earlier test in the same JVM.
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
        runScripts("src/test/resources/seed/vch_reverse_request.sql");
    }

    @After
    public void cleanUp() {
        // Only the service-path test sets this property, and clearing it here keeps the next test
        // on the default selection.
        System.clearProperty("fah.getNewMergeAndPushServiceType");
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
    }

    @Test
    public void reversesTheRequestsVouchersThroughTheMergeAndPushSubtasks() throws Exception {
        // Goes through the factory end to end, so the returned result must echo the request id
        // given in param.
        FahSimpleTaskResult result = FahDataProcessTaskFactory.getInstance().executeTask(param("1"));

        assertEquals(REQUEST_ID, result.getRequestId());
        assertReversed();
    }

    @Test
    public void servicePathReversesAlikeAndRunsTheTrackerCallback() throws Exception {
        // The property is set before buildTaskInstance runs, so the task instance is created with
        // this setting.
        System.setProperty("fah.getNewMergeAndPushServiceType", "false");
        // The test builds the task instead of calling executeTask so it can set the callback
        // before doTaskJob; the cast relies on the factory mapping this param type to
        // ReverseGLSubTask.
        ReverseGLSubTask task = (ReverseGLSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(param("1"));
        AtomicInteger callbacks = new AtomicInteger();
        task.setReverseEvtXlaTrackerFunc(callbacks::incrementAndGet);

        task.doTaskJob();

        // The callback must run exactly once for the whole request, not once per voucher.
        assertEquals(1, callbacks.get());
        assertReversed();
    }

    @Test
    public void reverseModeBLeavesEverythingAsItWas() throws Exception {
        ReverseGLSubTaskInputParam param = param("1");
        // The only difference from the other tests is mode "b"; reverse way stays "1".
        param.setReverseMode("b");

        FahDataProcessTaskFactory.getInstance().executeTask(param);

        assertTrue(rows("select fid from t_fah_voucher_if where frequestid = 709900").isEmpty());
        assertTrue(rows("select fid from t_gl_voucher where fsourcebilltype = 'gl_voucher' and fsourcebillid = 709301").isEmpty());
        // All four seeded XLA headers of the request are still there.
        assertEquals(4, rows("select fid from t_fah_ae_headers where frequestid = 709900").size());
    }

    /** The outcome of the reversal of request 709900, whichever path ran it. */
    private static void assertReversed() {
        // 709501: one reversing voucher that points back at the original voucher 709301
        List<String> vouchers = rows("select fid || '|' || fsourcebilltype || '|' || fsourcebillid || '|' || fdebitlocamount"
                + " from t_gl_voucher where fid <> 709301 and fsourcebillid in (709301, 709501, 709502, 709503, 709504)");
        // Exactly one new voucher points back at 709301, and its debit amount is negative.
        assertEquals(Arrays.asList("709111|gl_voucher|709301|-100.0000000000"), vouchers);
        assertEquals(Arrays.asList("709301|709111"), rows("select fsrcentityid || '|' || ftargentityid from t_gl_reverserelation"
                + " where fsrcentityid = 709301"));
        // The reversing voucher 709111 carries two entry rows.
        assertEquals(2, rows("select fentryid from t_gl_voucherentry where fid = 709111").size());
        // 709502 never reached the general ledger: its reversing voucher is held back (status 9)
        assertEquals(Arrays.asList("9"), rows("select fstatus from t_fah_voucher_if where fid = 709112"));
        // 709502 and the failed 709503 are undone: reversing XLA gone, originals not reversed, events deleted
        assertEquals(Arrays.asList("709101|2", "709102|0", "709103|0", "709104|2", "709111|1", "709114|1"),
                rows("select fid || '|' || freversestatus from t_fah_ae_headers where fid between 709101 and 709114 order by fid"));
        assertTrue(rows("select fentryid from t_fah_ae_lines where fid in (709112, 709113)").isEmpty());
        // Events 709212 and 709213 end with status 9, and 709211 and 709214 end with status 4.
        assertEquals(Arrays.asList("709211|4", "709212|9", "709213|9", "709214|4"),
                rows("select fid || '|' || fstatus from t_fah_event_header where fid between 709211 and 709214 order by fid"));
    }

    /**
     * Builds the input that every test uses, so only reverseWay varies per call, and all calls
     * pass "1".
     */
    private static ReverseGLSubTaskInputParam param(String reverseWay) {
        ReverseGLSubTaskInputParam param = new ReverseGLSubTaskInputParam();
        param.setRequestId(REQUEST_ID);
        param.setBillType("fah_demo_bill");
        param.setReverseWay(reverseWay);
        return param;
    }

    /**
     * Reads only the first column as a string, which is why the queries above join several columns
     * into one with "||".
     */
    private static List<String> rows(String sql) {
        return DB.query(AI, sql, rs -> {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        });
    }
}
