/*
 * Runs the background first sync of one database system into the journal, and checks that a system
 * another run holds is skipped. Setup loads the seed, turns sync off for every other database
 * system, closes every other open request and clears the task's lock. One test runs the task,
 * waits for the lock to go, then checks the system status, its init request and a journal line.
 * The other test puts the system into the cached lock set first and checks that nothing is
 * written.
 */
package kd.fi.vla.fah.schedule;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;

public class FahUJInitASyncDataTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/uj_init_sync.sql");
        // only this test's database system and event request take part in the sync
        DB.execute(ROUTE, "update t_fah_databasesystem set fenableujsync = '0' where fid <> 97001");
        DB.execute(ROUTE, "update t_fah_request_task set fcdcstatus = '4' where fcdcstatus = '0' and fid <> 97101");
        // Needed because aSystemThatAnotherRunIsSyncingIsLeftAlone leaves 97001 in the cached lock
        // set; without this a later test would find that system held.
        FahUJInitASyncDataTask.forceReleaseLock();
    }

    @Test
    public void syncsTheNeverSyncedSystemInTheBackgroundAndMarksItDone() throws Exception {
        // A null result means a run was started; the work goes on in the background, so results
        // are read only after the lock is gone.
        assertNull(new FahUJInitASyncDataTask(false).call());
        waitUntilUnlocked(97001L);

        assertEquals(Collections.singletonList("4"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 97001"));
        // the init request (id = the system id) records the sync request it ran as its source
        assertEquals(Collections.singletonList("2|4|1"), rows("select r.ftasktype, r.fstatus, (select count(1) from t_fah_cdc_request_task m"
                + " where m.fid = r.fsrcrequestid and m.fschemeid = 97001 and m.ftasktype = '2') from t_fah_cdc_request_task r where r.fid = 97001"));
        assertEquals(Collections.singletonList("97301|credit|80.0000000000|-1|4"), rows("select uj.fid, uj.fdescription, uj.flocal_credit,"
                + " uj.fentrydc, g.fstatus from t_fah_uj_main uj inner join t_fah_cdc_grptask g on g.fid = uj.fcdctaskid"
                + " where uj.fentryid = 97311 and g.fschemeid = 97001"));
    }

    @Test
    public void aSystemThatAnotherRunIsSyncingIsLeftAlone() {
        // Stores the JSON of the set {97001} under the current-task key, as a running sync would.
        CacheHelper.getDistributeCache(CacheModule.UJInitASyncData).put(FahUJInitASyncDataTask.lockKey_currentTask,
                SerializationUtils.toJsonString(Collections.singleton(97001L)));

        assertEquals("不存在尚未初始化数据同步的数据库体系，本次操作未执行任何同步任务。", new FahUJInitASyncDataTask(false).call());
        assertEquals(Collections.singleton(97001L), FahUJInitASyncDataTask.queryLockStatus());
        assertEquals(Collections.singletonList("0"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 97001"));
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_fah_cdc_request_task where fid = 97001"));
    }

    /** Waits (at most two minutes) until no first sync holds the database system. */
    public static void waitUntilUnlocked(long databaseSystemId) throws InterruptedException {
        // Waits at most 1200 times 100 ms; on timeout it returns without failing, and the
        // assertions after it report the state.
        for (int i = 0; i < 1200 && FahUJInitASyncDataTask.queryLockStatus().contains(databaseSystemId); i++) {
            Thread.sleep(100);
        }
    }
}
