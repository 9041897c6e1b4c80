/*
 * Tests pushing request 96000's merged interface vouchers into the general ledger. Before each
 * test the merge seed is loaded and the merge subtask is run, so push starts from the vouchers the
 * merge test checks. Then the pushed vouchers, their entries, statuses and numbers are checked,
 * along with the platform's bill-to-voucher links and the XLA-to-voucher tracker rows. Further
 * tests cover an unbalanced voucher that is refused, tracking after the second merge, and line
 * numbering across data-loader pages.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import static kd.fi.v2.fah.task.subtask.voucher.MulBatchXLAMergeToVoucherSubTaskTest.REQUEST_ID;
import static kd.fi.v2.fah.task.subtask.voucher.MulBatchXLAMergeToVoucherSubTaskTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;

public class PushVoucherSubTaskTest {

    @Before
    public void seedAndMerge() throws Exception {
        MulBatchXLAMergeToVoucherSubTaskTest.runSeed("src/test/resources/seed/vch_merge.sql");
        MulBatchXLAMergeToVoucherSubTaskTest.merge();
    }

    @After
    public void cleanUp() {
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
    }

    @Test
    public void savesAndSubmitsTheVouchersAndTracksEachEntryToItsVoucher() throws Exception {
        assertTrue(push().isSuccess());

        assertEquals(Arrays.asList("96301|96100|150|150", "96303|96100|30|30", "96304|96100|70|70"), rows(
                "select fid, forgid, fdebitlocamount, fcreditlocamount from t_gl_voucher where fid in (96301, 96303, 96304) order by fid"));
        // Three distinct numbers, each with the "gl_voucher-" prefix, so every voucher received
        // its own number.
        List<String> numbers = rows("select fnumber from t_gl_voucher where fid in (96301, 96303, 96304)");
        assertEquals(3, new HashSet<>(numbers).size());
        assertTrue(numbers.stream().allMatch(number -> number.startsWith("gl_voucher-")));
        assertEquals(Arrays.asList("96301|1122|150|0", "96301|6001|0|150", "96303|1122|30|0", "96303|6001|0|30",
                "96304|1122|70|0", "96304|6001|0|70"), rows(
                "select fid, faccountid, flocaldebit, flocalcredit from t_gl_voucherentry where fid in (96301, 96303, 96304) order by fid, faccountid"));
        // submitted, with the lines as the push wrote them
        assertEquals(Arrays.asList("96301|B|1|96100|202401", "96303|B|1|96100|202401", "96304|B|1|96100|202401"), rows(
                "select v.fid, v.fbillstatus, min(e.flocalexchangerate), min(e.forgid), min(e.fperiodid) from t_gl_voucher v"
                + " join t_gl_voucherentry e on e.fid = v.fid"
                + " where v.fid in (96301, 96303, 96304) group by v.fid, v.fbillstatus order by v.fid"));
        // debit lines first
        assertEquals(Arrays.asList("96301|1|1122", "96301|2|6001"), rows("select fid, fseq, faccountid from t_gl_voucherentry where fid = 96301 order by fseq"));
        // the platform's bill-to-voucher links carry the voucher's organisation
        assertEquals(Arrays.asList("96101|96301|96100", "96102|96301|96100", "96103|96303|96100", "96104|96304|96100"), rows(
                "select fsourcebillid, fvoucherid, forgid from t_ai_daptracker where fvoucherid in (96301, 96303, 96304) order by fsourcebillid"));
        // each XLA entry and line points to the voucher (line) it ended in
        assertEquals(Arrays.asList("96301|96101|96301", "96302|96102|96301", "96303|96103|96303", "96304|96104|96304"), rows(
                "select fxla_header_id, fsrc_billid, fgl_header_id from t_fah_evt_tracker where frequestid = 96000 order by fxla_header_id"));
        assertEquals(Arrays.asList("96321|96301|96311", "96322|96301|96312"), rows(
                "select fxla_line_id, fgl_header_id, fgl_line_id from t_fah_evt_tracker_en where frequestid = 96000 and fxla_header_id = 96302 order by fxla_line_id"));
        // All four XLA headers of the request are marked with voucher status 1.
        assertEquals(Arrays.asList("1", "1", "1", "1"), rows("select fvoucherstatus from t_fah_ae_headers where frequestid = 96000"));
        // Every event header ends at create stage 3 with create status 2.
        assertEquals(Arrays.asList("3|2", "3|2", "3|2", "3|2"), rows(
                "select fcreatestage, fcreatestatus from t_fah_event_header where frequestid = 96000"));
    }

    @Test
    public void anUnbalancedVoucherIsRefusedAndWrittenBackAsFailedWhileTheOthersStay() throws Exception {
        // The test reseeds and applies the unbalanced seed on top, then merges again, so the push
        // sees the unbalanced data instead of the merge already run by seedAndMerge.
        MulBatchXLAMergeToVoucherSubTaskTest.runSeed("src/test/resources/seed/vch_merge.sql");
        MulBatchXLAMergeToVoucherSubTaskTest.runSeed("src/test/resources/seed/vch_push_unbalanced.sql");
        MulBatchXLAMergeToVoucherSubTaskTest.merge();

        push();

        // 96304 has no GL voucher row, while 96301 and 96303 are submitted with status B.
        assertEquals(Arrays.asList("96301|B", "96303|B"), rows(
                "select fid, fbillstatus from t_gl_voucher where fid in (96301, 96303, 96304) order by fid"));
        // One fail-bill row for bill 96104 with code 10; the LIKE check yields true when the
        // message ends with the 70 versus 60 totals.
        assertEquals(Arrays.asList("96104|10|true"), rows("select fsrcbillid, fmsg_code, fmsg like '%: the debit total"
                + " 70.0000000000 differs from the credit total 60.0000000000.' from t_fah_task_fail_bills where frequestid = 96000"));
        // Only the XLA header of the refused voucher gets status 9.
        assertEquals(Arrays.asList("96301|1", "96302|1", "96303|1", "96304|9"), rows(
                "select fid, fvoucherstatus from t_fah_ae_headers where frequestid = 96000 order by fid"));
    }

    @Test
    public void secondMergedEntriesAreTrackedToTheVoucherLinesTheyEndedIn() throws Exception {
        MulBatchXLAMergeToVoucherSubTaskTest.runSeed("src/test/resources/seed/vch_merge.sql");
        // The property is only set around the merge and cleared in finally, so it cannot reach the
        // push or later tests.
        System.setProperty("fah.force_use_SecondMerge", "true");
        try {
            MulBatchXLAMergeToVoucherSubTaskTest.merge();
        } finally {
            System.clearProperty("fah.force_use_SecondMerge");
        }

        assertTrue(push().isSuccess());

        // After the second merge, tracking must give the same line mapping as in the plain push
        // test.
        assertEquals(Arrays.asList("96321|96301|96311", "96322|96301|96312"), rows(
                "select fxla_line_id, fgl_header_id, fgl_line_id from t_fah_evt_tracker_en where frequestid = 96000 and fxla_header_id = 96302 order by fxla_line_id"));
    }

    @Test
    public void theLinesOfAVoucherSpreadOverTwoPagesAreNumberedOneToN() throws Exception {
        // Line page size 1 puts voucher 96301's two lines on separate pages, yet fseq must still
        // run 1, 2.
        System.setProperty("fah.getDataLoaderSize_line", "1");
        try {
            assertTrue(push().isSuccess());
        } finally {
            System.clearProperty("fah.getDataLoaderSize_line");
        }

        assertEquals(Arrays.asList("96301|1|1122", "96301|2|6001"), rows("select fid, fseq, faccountid from t_gl_voucherentry where fid = 96301 order by fseq"));
    }

    /**
     * Only the request id is set; preview mode is left unset.
     */
    private static FahSimpleTaskResult push() throws Exception {
        PushToGLSubTaskInputParam param = new PushToGLSubTaskInputParam();
        param.setRequestId(REQUEST_ID);
        return FahDataProcessTaskFactory.getInstance().executeTask(param);
    }
}
