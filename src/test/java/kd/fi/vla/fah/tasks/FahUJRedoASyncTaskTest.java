package kd.fi.vla.fah.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.StandInDatabase;
import kd.fi.ai.cache.CacheHelper;
import kd.fi.ai.cache.CacheModule;
import kd.fi.vla.fah.schedule.FahUJInitASyncDataTask;

public class FahUJRedoASyncTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    private static final String JOURNAL_ROW = "select uj.fid, uj.fdescription, uj.flocal_debit, g.fstatus from t_fah_uj_main uj"
            + " inner join t_fah_cdc_grptask g on g.fid = uj.fcdctaskid where uj.fentryid = 97312 and g.fschemeid = 97002";

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/uj_redo_sync.sql")), StandardCharsets.UTF_8));
        }
        // only this test's database system and event request take part in the sync
        DB.execute(ROUTE, "update t_fah_databasesystem set fenableujsync = '0' where fid <> 97002");
        DB.execute(ROUTE, "update t_fah_request_task set fcdcstatus = '4' where fcdcstatus = '0'");
        FahUJInitASyncDataTask.forceReleaseLock();
    }

    @Test
    public void resetsTheFailedGroupOfTheSystemAndSyncsItAgain() throws Exception {
        assertNull(new FahUJRedoASyncTask(97002L, false).redoTask());
        waitUntilUnlocked();

        // the failed copy is synced now, under its own id
        assertEquals(Collections.singletonList("97302|debit|30.0000000000|4"), rows(JOURNAL_ROW));
        assertEquals(Collections.singletonList("97802|4"), rows("select fid, fstatus from t_fah_cdc_grptask where fschemeid = 97002 and fcdctype = '9'"));
        assertEquals(Collections.singletonList("4"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 97002"));
    }

    @Test
    public void clearingRebuildsTheCaptureAndTheJournalFromTheEvents() throws Exception {
        assertNull(new FahUJRedoASyncTask(97002L, true).redoTask());
        waitUntilUnlocked();

        // the old groups are gone; the event was captured again into a new template group and copy (the
        // clearing takes every event of the shared stand-in database into the new capture as well)
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_fah_cdc_grptask where fid in (97801, 97802)"));
        assertEquals(Collections.singletonList("97302|debit|30.0000000000|4"), rows(JOURNAL_ROW));
        assertEquals(Collections.singletonList("4"), rows("select fcdcstatus from t_fah_request_task where fid = 97102"));
    }

    @Test
    public void clearingIsRefusedWhileAFirstSyncRuns() {
        CacheHelper.getDistributeCache(CacheModule.UJInitASyncData).put(FahUJInitASyncDataTask.lockKey_currentTask,
                SerializationUtils.toJsonString(Collections.singleton(97001L)));

        assertEquals("存在数据库体系数据还在初始化数据同步任务中，为了数据一致性，暂不支持深度清理。",
                new FahUJRedoASyncTask(97002L, true).redoTask());
        assertEquals(Collections.singletonList("97801|97802"), rows("select min(fid), max(fid) from t_fah_cdc_grptask where fid in (97801, 97802)"));
    }

    private static void waitUntilUnlocked() throws InterruptedException {
        for (int i = 0; i < 1200 && FahUJInitASyncDataTask.queryLockStatus().contains(97002L); i++) {
            Thread.sleep(100);
        }
    }

    private static List<String> rows(String sql) {
        return DB.query(ROUTE, sql, rs -> {
            List<String> result = new ArrayList<>();
            int cnt = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= cnt; i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                result.add(row.toString());
            }
            return result;
        });
    }
}
