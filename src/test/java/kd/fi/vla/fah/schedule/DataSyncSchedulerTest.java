package kd.fi.vla.fah.schedule;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;

public class DataSyncSchedulerTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_sync.sql");
        // every journal database is the one stand-in database: the dimension columns (fdim + register
        // seq) other database systems added to the journal tables may have another type than the same
        // column of this sync; drop them so that the sync adds its own
        for (String table : new String[]{"t_fah_dimgrp_flex", "t_fah_dimgrp_biz", "t_fah_dimgrp_vchcommon", "t_fah_uj_main"}) {
            for (String column : rows("select column_name from information_schema.columns"
                    + " where lower(table_name) = ? and regexp_like(column_name, '^FDIM[0-9]+$')", table)) {
                DB.execute(ROUTE, "alter table " + table + " drop column " + column);
            }
        }
        // only this test's database system and event request take part in the sync
        DB.execute(ROUTE, "update t_fah_databasesystem set fenableujsync = '0' where fid <> 95001");
        DB.execute(ROUTE, "update t_fah_request_task set fcdcstatus = '4' where fcdcstatus = '0' and fid <> 95101");
    }

    @Test
    public void syncsTheSubmittedEventIntoTheJournalAndARequestDuringAPassRunsOneMorePassThatSyncsWhatArrived() throws Exception {
        DataSyncScheduler scheduler = DataSyncScheduler.getInstance();
        // hold the dimension registration lock so the first pass waits at its start
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        Thread holder = new Thread(() -> ProcessLockHelper._dLock_and_process("test", 0L, () -> "FAH|CheckAndRegCKDims", () -> {
            held.countDown();
            try {
                return release.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                return false;
            }
        }));
        holder.start();
        assertTrue(held.await(10, TimeUnit.SECONDS));

        assertTrue(scheduler.requestStartWorkThread());
        // the pass has begun once it has taken up the request
        for (int i = 0; i < 100 && scheduler.requestStartNewThreadCnt.get() > 0; i++) {
            Thread.sleep(100);
        }
        // a request while the pass runs starts no second thread
        assertFalse(scheduler.requestStartWorkThread());
        release.countDown();
        holder.join();
        // once the first pass has captured the first event request (its sync groups of the database
        // system exist), a second one arrives; it is added under the lock that a pass takes at its
        // start, so the second pass starts after it is there
        for (int i = 0; i < 2000 && rows("select count(1) from t_fah_cdc_grptask where fschemeid = 95001").contains("0"); i++) {
            Thread.sleep(5);
        }
        ProcessLockHelper._dLock_and_process("test", 0L, () -> "FAH|CheckAndRegCKDims", () -> {
            try {
                runScripts("src/test/resources/seed/uj_sync_second.sql");
                return null;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        for (int i = 0; i < 1200 && scheduler.dispatchThreadActive.get(); i++) {
            Thread.sleep(100);
        }
        assertFalse(scheduler.dispatchThreadActive.get());
        // the waiting request was taken up by one more pass, which cleared it
        assertEquals(0, scheduler.requestStartNewThreadCnt.get());

        // the accounting entry line landed in the journal, with its event, voucher and CDC group
        assertEquals(Collections.singletonList("95301|95721|B95501|debit|100.0000000000|EVT95201|95422|95911|95601|95611|0|9"),
                rows("select uj.fid, uj.fbookid, uj.fsrc_billno, uj.fdescription, uj.flocal_debit, uj.fevt_number,"
                        + " uj.fevt_srclineruleid, uj.fevt_dimgrpvalid, uj.fgl_header_id, uj.fgl_line_id, uj.fdeleted_flag_ck, g.fcdctype"
                        + " from t_fah_uj_main uj inner join t_fah_cdc_grptask g on g.fid = uj.fcdctaskid"
                        + " where uj.fentryid = 95311 and g.fschemeid = 95001"));
        // the second pass synced the event request that arrived during the first; both are done
        assertEquals(Collections.singletonList("95302|95721|B95502|credit|40.0000000000"), rows("select fid, fbookid, fsrc_billno,"
                + " fdescription, flocal_credit from t_fah_uj_main where fentryid = 95312"));
        assertEquals(Arrays.asList("4", "4"), rows("select fcdcstatus from t_fah_request_task where fid in (95101, 95102) order by fid"));
        // its dimension groups were copied: account assistant customer and business project values
        assertEquals(Collections.singletonList("1|95951"), rows("select fuseddimcnt, " + dimColumn("1", "CUST")
                + " from t_fah_dimgrp_flex where fid = 95901"));
        assertEquals(Collections.singletonList("95921|1|95952"), rows("select fdimgrptypeid, fuseddimcnt, " + dimColumn("2", "PRJ")
                + " from t_fah_dimgrp_biz where fid = 95911"));
        // and the common assistant value of the voucher line was registered
        assertEquals(Collections.singletonList("95961|0|95961"), rows("select fid1, fid2, " + dimColumn("0", "CA1")
                + " from t_fah_dimgrp_vchcommon where fid1 = 95961"));
    }

    @Test
    public void theTemplateBuildClosesTheChangeRecordsOfADeletedEvent() throws Exception {
        // a finished delete request (95103) whose change record points at its deleted event 95203
        DB.execute(ROUTE, "delete from t_fah_request_task where fid = 95103");
        DB.execute(ROUTE, "delete from t_fah_event_header where fid = 95203");
        DB.execute(ROUTE, "delete from t_fah_cdc_changed_evts where fid = 95903");
        DB.execute(ROUTE, "insert into t_fah_request_task (fid, ftaskno, ftasktype, fstatus, fcdcstatus, finstanceid, fcreatetime)"
                + " values (95103, 'REQ95103', '8', '4', '0', ' ', '2024-03-02 10:00:00')");
        DB.execute(ROUTE, "insert into t_fah_event_header (fid, fnumber, forgid, fevtlinecnt, fcreatestage, fcreatestatus,"
                + " fbizdatastatus, fstatus, fcdcstatus, frequestid) values (95203, 'EVT95203', 95401, 1, '3', '2', '4', '9', '0', 95103)");
        DB.execute(ROUTE, "insert into t_fah_cdc_changed_evts (fid, fsrcrecid, frequestid, fopertype, fstatus)"
                + " values (95903, 95203, 95103, '1', '0')");

        FahCDCRequestServiceImpl.getInstance().build_EvtToUJ_CDCGrpTaskRec_Template(95990L, 10000001L, false);

        assertEquals(Collections.singletonList("4"), rows("select fstatus from t_fah_cdc_changed_evts where fid = 95903"));
    }

    /** Column of a registered dimension of the test's database system. */
    private static String dimColumn(String category, String number) {
        return "fdim" + rows("select fregseq from t_fah_ck_reg_dim where fschemeid = 95001 and fdimcategory = '" + category
                + "' and fsrcdimnumber = '" + number + "'").get(0);
    }
}
