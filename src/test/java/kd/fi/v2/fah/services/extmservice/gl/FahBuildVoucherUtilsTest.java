/*
 * Exercises deleting general-ledger vouchers through FahBuildVoucherUtils. It covers a delete
 * operation over a set of ids, the case where nothing exists, and the handler for a failed delete.
 * Each test re-seeds the vouchers, their entries and the linked rows, then counts rows over fixed
 * id ranges to show what remains. The system property fah.allowDeleteVchByDB makes the failure
 * handler delete directly in the database instead of raising an error.
 */
package kd.fi.v2.fah.services.extmservice.gl;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;

public class FahBuildVoucherUtilsTest {

    /**
     * Every count in this class runs on the gl route.
     */
    private static final DBRoute GL = DBRoute.of("gl");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_reverse_delete.sql");
    }

    @After
    public void resetSwitch() {
        // Runs even when a test fails midway, so the switch set in the third test never carries
        // over into another test.
        System.clearProperty("fah.allowDeleteVchByDB");
    }

    @Test
    public void deletesTheExistingVouchersAfterReversingTheirStatus() {
        // The id set mixes two seeded vouchers with 707359, which does not exist.
        OperationResult result = FahBuildVoucherUtils.invokeDeleteVoucherOpt("gl_voucher",
                ids(707351L, 707352L, 707359L), FahBuildVoucherUtils.createDeleteVoucherOpt());

        // 707359 does not exist and is left out of the delete, so the operation succeeds
        assertTrue(result.isSuccess());
        // Only the existing ids are reported as deleted; both sides are compared as sets so order
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList(707351L, 707352L)), new HashSet<>(result.getSuccessPkIds()));
        // The range holds three seeded vouchers (the count after the refused delete below is 3);
        // deleting two leaves one voucher with its single entry row.
        assertEquals(1, count("select count(*) from t_gl_voucher where fid between 707350 and 707359"));
        assertEquals(1, count("select count(*) from t_gl_voucherentry where fid between 707350 and 707359"));
    }

    @Test
    public void nothingToDeleteIsASuccessWithoutAnOperation() {
        // Neither id exists, so no operation runs and the result is still a success.
        OperationResult result = FahBuildVoucherUtils.invokeDeleteVoucherOpt("gl_voucher", ids(707358L, 707359L),
                FahBuildVoucherUtils.createDeleteVoucherOpt());

        assertTrue(result.isSuccess());
        assertTrue(result.getSuccessPkIds().isEmpty());
    }

    @Test
    public void failedDeleteRaisesTheCollectedErrorsUnlessDatabaseDeletionIsAllowed() {
        // A failed result is built by hand with a message and one error for voucher 707351, then
        // passed to the failure handler.
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        failed.setMessage("delete refused. ");
        failed.addErrorInfo(new OperateErrorInfo("delete", "voucher GL-707351 is posted", ErrorLevel.Error, 707351L));
        try {
            // Without the switch the handler throws KDBizException whose message is the result
            // message followed by the error text.
            FahBuildVoucherUtils.handleFailedDeleteVchOpt(failed, "gl_voucher", ids(707351L, 707352L));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("delete refused. voucher GL-707351 is posted"));
        }
        // All three seeded vouchers remain after the throw.
        assertEquals(3, count("select count(*) from t_gl_voucher where fid between 707350 and 707359"));

        System.setProperty("fah.allowDeleteVchByDB", "true");
        // With the switch on, the same failed result makes the handler remove the two vouchers and
        // their linked rows from the tables.
        FahBuildVoucherUtils.handleFailedDeleteVchOpt(failed, "gl_voucher", ids(707351L, 707352L));

        assertEquals(1, count("select count(*) from t_gl_voucher where fid between 707350 and 707359"));
        assertEquals(1, count("select count(*) from t_gl_voucherentry where fid between 707350 and 707359"));
        // Each linked table is checked over its own id range: temp vouchers, business vouchers and
        // trackers by voucher id, and business voucher entries and tracker entries by their own
        // fid ranges.
        assertEquals(0, count("select count(*) from t_gl_tempvoucher where fvoucherid between 707350 and 707359"));
        assertEquals(0, count("select count(*) from t_ai_bizvoucher where fglvoucherid between 707350 and 707359"));
        assertEquals(0, count("select count(*) from t_ai_bizvoucherentry where fid between 707360 and 707369"));
        assertEquals(0, count("select count(*) from t_ai_daptracker where fvoucherid between 707350 and 707359"));
        assertEquals(0, count("select count(*) from t_ai_daptrackerentry where fid between 707370 and 707379"));
    }

    private static Set<Object> ids(Object... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * Reads the first column of the first row, which suits the single-row count(*) queries used
     * here.
     */
    private static int count(String sql) {
        return DB.query(GL, sql, rs -> {
            rs.next();
            return rs.getInt(1);
        });
    }
}
