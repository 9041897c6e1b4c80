/*
 * Runs GLPushVoucherDataService.doAction against data seeded before each test. A
 * GLTaskVoucherPushContext is filled with saved voucher ids, interface table ids, a tracker
 * linking vouchers to XLA record ids, and a report context. After the run the test checks the task
 * status, the submit operation, the database rows (tracker, header status, saved vouchers, failed
 * bills) and the error messages per record. The three cases are a partial success, a failed merged
 * voucher that fails the whole batch, and nothing saved at all.
 */
package kd.fi.v2.fah.voucherprocess.service.impl;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.models.context.FahVoucherTrackerContext;
import kd.fi.v2.fah.models.context.GLTaskVoucherPushContext;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

public class GLPushVoucherDataServiceTest {

    /**
     * Every row check goes through this route.
     */
    private static final DBRoute FI = DBRoute.of("fi");

    @Before
    public void seed() throws Exception {
        // Reseeding before each test matters because the failure case deletes vouchers and writes
        // failed bills.
        runScripts("src/test/resources/seed/vch_reverse_second_merge.sql");
    }

    @Test
    public void submitsTheSavedVouchersAndTracksTheirRecords() {
        GLTaskVoucherPushContext context = context();
        // 710303 is listed as an interface row but is not saved. This is the case the existing
        // comment below reports.
        context.getHasSaveVoucherIds().add(710301L);
        context.getInterFaceTableIds().addAll(Arrays.asList(710301L, 710303L));
        List<Long> plugins = new ArrayList<>();
        // The plugin records each value it receives. The test expects exactly the request id
        // 710900 once.
        context.getExtSubmitPluginProcessor().addPlugin(plugins::add);

        new GLPushVoucherDataService().doAction(context);

        assertTrue(context.isAllTaskStatus());
        assertEquals(Collections.singletonList(710301L), context.getOpation().getSuccessPkIds());
        // One tracker row: record 710211, GL voucher 710301, reverse flag 0, request 710900,
        // status 4.
        assertEquals(Arrays.asList("710211|710301|0|710900|4"), rows("select fxla_header_id || '|' || fgl_header_id || '|' || freverseflag"
                + " || '|' || frequestid || '|' || fstatus from t_fah_evt_tracker where fxla_header_id between 710000 and 710999"));
        // The pushed record's header gets voucher status 1.
        assertEquals(Arrays.asList("1"), rows("select fvoucherstatus from t_fah_ae_headers where fid = 710211"));
        assertEquals(Collections.singletonList(710900L), plugins);
        // 710303 was neither saved nor held back: its records are reported as failed
        assertTrue(context.getReportContext().getErrorMessages().containsKey(710213L));
    }

    @Test
    public void aFailedMergedVoucherFailsTheBatchAndDeletesEverySavedVoucher() {
        GLTaskVoucherPushContext context = context();
        // 710302 maps to two records (710212 and 710213) in context(), so it is a merged voucher.
        // The test expects its submit to fail.
        context.getHasSaveVoucherIds().addAll(Arrays.asList(710301L, 710302L));
        context.getInterFaceTableIds().addAll(Arrays.asList(710301L, 710302L));

        new GLPushVoucherDataService().doAction(context);

        assertFalse(context.isAllTaskStatus());
        // Even 710301, whose submit did not fail, is deleted, and no tracker rows are left.
        assertTrue(rows("select fid from t_gl_voucher where fid between 710300 and 710399").isEmpty());
        assertTrue(rows("select fid from t_fah_evt_tracker where fxla_header_id between 710000 and 710999").isEmpty());
        // the failed voucher's records get the submit error, the submitted one's the batch error
        String failed = context.getReportContext().getErrorMessages().get(710212L).iterator().next();
        assertTrue(failed, failed.contains("710302"));
        String batch = context.getReportContext().getErrorMessages().get(710211L).iterator().next();
        // This fixed batch-wide text goes to records of vouchers that were not themselves the
        // failure.
        assertEquals("提交失败的凭证存在汇总生成，当前批次的单据全部生成凭证失败。", batch);
        // both bills are recorded as failed bills of the request, as a failed GL submit (10)
        assertEquals(Arrays.asList("710501|10", "710502|10"), rows("select fsrcbillid || '|' || fmsg_code from t_fah_task_fail_bills"
                + " where frequestid = 710900 order by fsrcbillid"));
    }

    @Test
    public void nothingSavedEndsTheTaskAsFailed() {
        GLTaskVoucherPushContext context = context();
        context.getInterFaceTableIds().add(710301L);

        new GLPushVoucherDataService().doAction(context);

        assertFalse(context.isAllTaskStatus());
        // the records are reported without a message of their own; nothing was submitted
        assertTrue(context.getReportContext().getErrorMessages().containsKey(710211L));
        // No submit operation was created, since no voucher was saved.
        assertEquals(null, context.getOpation());
    }

    /**
     * The tracker maps 710301 to 710211, 710302 to 710212 and 710213, and 710303 to 710213. Record
     * 710213 therefore belongs to two vouchers. The job and report both use request id 710900 and
     * the bill type that the seeded rows use.
     */
    private static GLTaskVoucherPushContext context() {
        FahVoucherTrackerContext tracker = new FahVoucherTrackerContext();
        tracker.putVoucherIdAndXlaIdMap(710301L, 710211L);
        tracker.putVoucherIdAndXlaIdMap(710302L, 710212L);
        tracker.putVoucherIdAndXlaIdMap(710302L, 710213L);
        tracker.putVoucherIdAndXlaIdMap(710303L, 710213L);
        BuildVoucherReportInfoContext report = new BuildVoucherReportInfoContext(710900L, "fah_demo_bill",
                BuildVoucherReportInfoContext.ReportBuildType.GENXLAVOUCHER);
        return new GLTaskVoucherPushContext(new FahJobContext(710900L), tracker, report, EventReverseStatusEnum.DEFAULT);
    }

    /**
     * Each query concatenates its fields with || into one column. Only that first column is read,
     * as a string per row.
     */
    private static List<String> rows(String sql) {
        return DB.query(FI, sql, rs -> {
            List<String> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        });
    }
}
