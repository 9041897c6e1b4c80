/*
 * Checks that VoucherDataSecondMergeServiceImpl folds vouchers sharing a merge group id into the
 * first one, using seeded voucher and entry interface rows. The tracker links group 710001 to
 * three vouchers and each voucher to one XLA record. After doMerge the test checks the summed
 * headers, the merged entries with their summary stage, and how the tracker's voucher-to-record
 * map is rewritten.
 */
package kd.fi.v2.fah.voucherprocess.service.impl;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.models.context.FahVoucherTrackerContext;
import kd.fi.v2.fah.task.context.BuildVoucherReportInfoContext;

public class VoucherDataSecondMergeServiceImplTest {

    private static final DBRoute FI = DBRoute.of("fi");

    @Before
    public void seed() throws Exception {
        // The thread cache is cleared so values cached by an earlier test cannot affect this
        // merge.
        ThreadCache.clear();
        runScripts("src/test/resources/seed/vch_reverse_second_merge.sql");
    }

    @Test
    public void foldsVouchersOfOneGroupIntoTheFirstAndMergesTheirEntries() {
        FahVoucherTrackerContext tracker = new FahVoucherTrackerContext();
        // Each voucher joins group 710001 and maps to the record id voucher + 100, for example
        // 710101 gives 710201.
        for (long vchId : new long[]{710101L, 710102L, 710103L}) {
            tracker.putMergeIdAndVoucherId(710001L, vchId);
            tracker.putVoucherIdAndXlaIdMap(vchId, vchId + 100);
        }

        assertTrue(new VoucherDataSecondMergeServiceImpl(tracker, report()).doMerge());

        // 710102 is folded into 710101: amounts and attachments summed, the latest booked date
        assertEquals(Arrays.asList("710101|150.0000000000|150.0000000000|3|2024-07-12 00:00:00",
                        "710103|30.0000000000|30.0000000000|1|2024-08-02 00:00:00"),
                rows("select fid || '|' || fdebitlocamount || '|' || fcreditlocamount || '|' || fattachments || '|' || fbookeddate"
                        + " from t_fah_voucher_if where fid between 710101 and 710103 order by fid"));
        // The merged voucher's entries get summary stage 2. The untouched voucher's entries keep
        // stage 0.
        assertEquals(Arrays.asList("710101|710401|150.0000000000|0.0000000000|2", "710101|710402|0.0000000000|150.0000000000|2",
                        "710103|710401|30.0000000000|0.0000000000|0", "710103|710402|0.0000000000|30.0000000000|0"),
                rows("select fid || '|' || faccountid || '|' || flocaldebit || '|' || flocalcredit || '|' || fsummarystage"
                        + " from t_fah_voucherentry_if where fid between 710101 and 710103 order by fid, faccountid"));
        // After folding, 710101 owns both its own record and that of 710102.
        assertEquals(new HashSet<>(Arrays.asList(710201L, 710202L)), tracker.getVoucherIdAndXlaIdMap().get(710101L));
        // 710102 is gone from the map's keys because it no longer exists as a voucher.
        assertEquals(new HashSet<>(Arrays.asList(710101L, 710103L)), tracker.getVoucherIdAndXlaIdMap().keySet());
    }

    private static BuildVoucherReportInfoContext report() {
        return new BuildVoucherReportInfoContext(710900L, "fah_demo_bill", BuildVoucherReportInfoContext.ReportBuildType.GENXLAVOUCHER);
    }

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
