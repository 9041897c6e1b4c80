/*
 * Checks what a failed general-ledger submit leaves behind: submitGLVoucher_new runs for entry
 * 96801, whose voucher is not found. The test then reads the recorded fail-bill row, the entry's
 * voucher status and the event's create stage and status. The request's shared cache is removed
 * after the test.
 */
package kd.fi.v2.fah.services.vch;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;

public class FahPushVoucherServiceImplTest {

    /**
     * Request under which the fail row is recorded and the shared cache is kept.
     */
    private static final long REQUEST_ID = 96800L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_push_failed.sql");
    }

    @After
    public void cleanUp() {
        FahTaskShareCacheFactory.getInstance().removeCacheService(REQUEST_ID);
    }

    @Test
    public void aSubmitThatFailsRecordsTheBillWithTheErrorAndMarksEntryAndEventFailed() {
        FahPushVoucherServiceImpl.getInstance().submitGLVoucher_new(REQUEST_ID, 1, Collections.singletonList(96801L),
                false, null, null);

        // Columns are joined with '|'; the message holds the general failure text, then ' => ', a
        // newline and the cause.
        assertEquals(Collections.singletonList("96181|DB-96181|96901|2|10|总账凭证保存或提交失败。 => \nData 96801 of gl_voucher does not exist."),
                rows("select fsrcbillid, fsrcbillno, fdispatchid, fdispatchversion, fmsg_code, fmsg from t_fah_task_fail_bills where frequestid = 96800"));
        assertEquals(Collections.singletonList("9"), rows("select fvoucherstatus from t_fah_ae_headers where fid = 96801"));
        assertEquals(Collections.singletonList("3|3"), rows("select fcreatestage, fcreatestatus from t_fah_event_header where fid = 96281"));
    }
}
