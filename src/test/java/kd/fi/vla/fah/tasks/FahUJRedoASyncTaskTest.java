/*
 * Tests the redo task of the universal journal sync for database system 97002. A plain redo resets
 * the system's failed capture group and syncs it again, while a clearing redo (true as the second
 * argument) rebuilds the capture and the journal from the events. Clearing is refused while a
 * first sync holds the shared lock, including when the lock is taken just as the clearing checks
 * it. redoTask returns null once accepted and runs the sync asynchronously, so tests wait for the
 * system's lock to be released before reading tables. A message comes back when the redo is
 * refused.
 */
package kd.fi.vla.fah.tasks;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;
import kd.fi.vla.fah.schedule.FahUJInitASyncDataTask;
import kd.fi.vla.fah.schedule.FahUJInitASyncDataTaskTest;

public class FahUJRedoASyncTaskTest {

    /**
     * Route "fah", which the seed tables live on.
     */
    private static final DBRoute ROUTE = DBRoute.of("fah");

    /**
     * Joins journal entry 97312 to its capture group; each row reads "fid|description|local
     * debit|group status".
     */
    private static final String JOURNAL_ROW = "select uj.fid, uj.fdescription, uj.flocal_debit, g.fstatus from t_fah_uj_main uj"
            + " inner join t_fah_cdc_grptask g on g.fid = uj.fcdctaskid where uj.fentryid = 97312 and g.fschemeid = 97002";

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_redo_sync.sql");
        // only this test's database system and event request take part in the sync
        DB.execute(ROUTE, "update t_fah_databasesystem set fenableujsync = '0' where fid <> 97002");
        DB.execute(ROUTE, "update t_fah_request_task set fcdcstatus = '4' where fcdcstatus = '0'");
        // Clears a lock left by an earlier test, which would otherwise refuse or hold up the redo.
        FahUJInitASyncDataTask.forceReleaseLock();
    }

    @Test
    public void resetsTheFailedGroupOfTheSystemAndSyncsItAgain() throws Exception {
        // Null means the redo was accepted; the actual work happens after this call returns.
        assertNull(new FahUJRedoASyncTask(97002L, false).redoTask());
        FahUJInitASyncDataTaskTest.waitUntilUnlocked(97002L);

        // the failed copy is synced now, under its own id
        assertEquals(Collections.singletonList("97302|debit|30.0000000000|4"), rows(JOURNAL_ROW));
        // Exactly one type-'9' group is left for the scheme, the former failed copy, now at status
        // '4'.
        assertEquals(Collections.singletonList("97802|4"), rows("select fid, fstatus from t_fah_cdc_grptask where fschemeid = 97002 and fcdctype = '9'"));
        // The system's own initial-sync status is set to '4' as well.
        assertEquals(Collections.singletonList("4"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 97002"));
    }

    @Test
    public void clearingRebuildsTheCaptureAndTheJournalFromTheEvents() throws Exception {
        assertNull(new FahUJRedoASyncTask(97002L, true).redoTask());
        FahUJInitASyncDataTaskTest.waitUntilUnlocked(97002L);

        // the old groups are gone; the event was captured again into a new template group and copy (the
        // clearing takes every event of the shared stand-in database into the new capture as well)
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_fah_cdc_grptask where fid in (97801, 97802)"));
        assertEquals(Collections.singletonList("97302|debit|30.0000000000|4"), rows(JOURNAL_ROW));
        // The event request is marked '4' after being captured again.
        assertEquals(Collections.singletonList("4"), rows("select fcdcstatus from t_fah_request_task where fid = 97102"));
    }

    @Test
    public void clearingIsRefusedWhileAFirstSyncRuns() {
        // Puts a JSON set naming another system, 97001, under the current-task key, which is what
        // a running first sync leaves in the distributed cache.
        CacheHelper.getDistributeCache(CacheModule.UJInitASyncData).put(FahUJInitASyncDataTask.lockKey_currentTask,
                SerializationUtils.toJsonString(Collections.singleton(97001L)));

        // Refused at once, so there is nothing to wait for.
        assertEquals("存在数据库体系数据还在初始化数据同步任务中，为了数据一致性，暂不支持深度清理。",
                new FahUJRedoASyncTask(97002L, true).redoTask());
        // Both old groups are still there, shown by their smallest and largest id.
        assertEquals(Collections.singletonList("97801|97802"), rows("select min(fid), max(fid) from t_fah_cdc_grptask where fid in (97801, 97802)"));
    }

    @Test
    public void clearingThatChecksWhileAFirstSyncTakesTheLockIsRefused() throws Exception {
        // A FutureTask carries the clearing's returned message back from its own thread.
        FutureTask<String> clearing = new FutureTask<>(() -> new FahUJRedoASyncTask(97002L, true).redoTask());
        Thread thread = new Thread(clearing);
        // a first sync holds the lock check while the clearing starts, and takes the lock
        synchronized (FahUJInitASyncDataTask.class) {
            thread.start();
            // The isAlive check stops the spin if the thread ends without ever blocking on the
            // monitor.
            while (thread.isAlive() && !isWaitingFor(thread, FahUJInitASyncDataTask.class)) {
                Thread.sleep(1);
            }
            CacheHelper.getDistributeCache(CacheModule.UJInitASyncData).put(FahUJInitASyncDataTask.lockKey_currentTask,
                    SerializationUtils.toJsonString(Collections.singleton(97001L)));
        }

        // get() waits for the clearing thread to finish.
        assertEquals("存在数据库体系数据还在初始化数据同步任务中，为了数据一致性，暂不支持深度清理。", clearing.get());
        assertEquals(Collections.singletonList("97801|97802"), rows("select min(fid), max(fid) from t_fah_cdc_grptask where fid in (97801, 97802)"));
    }

    private static boolean isWaitingFor(Thread thread, Object monitor) {
        // LockInfo names a monitor only by class and identity hash, so the identity hashes are
        // compared; BLOCKED means the thread is waiting to enter the monitor, not sitting in
        // wait().
        LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockInfo();
        return thread.getState() == Thread.State.BLOCKED && lock != null && lock.getIdentityHashCode() == System.identityHashCode(monitor);
    }
}
