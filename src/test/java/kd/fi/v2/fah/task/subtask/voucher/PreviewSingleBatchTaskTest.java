/*
 * Tests the push subtask in preview mode for request 96500, seeded from vch_preview.sql through
 * the merge test's seed helper. The preview must fill the tracker temp tables for headers and
 * lines while writing no general-ledger voucher. The temp XLA headers must also keep voucher
 * status 0. Queries reuse the merge test's rows helper on the "fah" route.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import static kd.fi.v2.fah.task.subtask.voucher.MulBatchXLAMergeToVoucherSubTaskTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;

public class PreviewSingleBatchTaskTest {

    private static final long REQUEST_ID = 96500L;

    @Before
    public void seed() throws Exception {
        MulBatchXLAMergeToVoucherSubTaskTest.runSeed("src/test/resources/seed/vch_preview.sql");
    }

    @After
    public void cleanUp() {
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
    }

    @Test
    public void tracksThePreviewedVouchersWithoutTouchingTheGeneralLedger() throws Exception {
        PushToGLSubTaskInputParam param = new PushToGLSubTaskInputParam();
        param.setRequestId(REQUEST_ID);
        // Preview mode is the only difference from a normal push.
        param.setPreviewMode(true);

        assertTrue(FahDataProcessTaskFactory.getInstance().executeTask(param).isSuccess());

        // Each previewed XLA header maps to a GL header id equal to its own id, and the same holds
        // for the lines below.
        assertEquals(Arrays.asList("96501|96151|96501", "96502|96152|96502"), rows(
                "select fxla_header_id, fsrc_billid, fgl_header_id from t_fah_evt_tracker_tmp where frequestid = 96500 order by fxla_header_id"));
        assertEquals(Arrays.asList("96511|96511", "96512|96512", "96521|96521", "96522|96522"), rows(
                "select fxla_line_id, fgl_line_id from t_fah_evt_tracker_en_tmp where frequestid = 96500 order by fxla_line_id"));
        // No GL voucher rows exist for the previewed ids.
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_gl_voucher where fid in (96501, 96502)"));
        assertEquals(Arrays.asList("0", "0"), rows("select fvoucherstatus from t_fah_ae_headers_tmp where frequestid = 96500"));
    }
}
