package kd.fi.vla.fah.schedule;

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

public class FahUJInitASyncDataTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        try (Connection connection = StandInDatabase.open()) {
            StandInDatabase.runScript(connection, new String(Files.readAllBytes(
                    Paths.get("src/test/resources/seed/uj_init_sync.sql")), StandardCharsets.UTF_8));
        }
        // only this test's database system and event request take part in the sync
        DB.execute(ROUTE, "update t_fah_databasesystem set fenableujsync = '0' where fid <> 97001");
        DB.execute(ROUTE, "update t_fah_request_task set fcdcstatus = '4' where fcdcstatus = '0' and fid <> 97101");
        FahUJInitASyncDataTask.forceReleaseLock();
    }

    @Test
    public void syncsTheNeverSyncedSystemInTheBackgroundAndMarksItDone() throws Exception {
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
        CacheHelper.getDistributeCache(CacheModule.UJInitASyncData).put(FahUJInitASyncDataTask.lockKey_currentTask,
                SerializationUtils.toJsonString(Collections.singleton(97001L)));

        assertEquals("不存在尚未初始化数据同步的数据库体系，本次操作未执行任何同步任务。", new FahUJInitASyncDataTask(false).call());
        assertEquals(Collections.singleton(97001L), FahUJInitASyncDataTask.queryLockStatus());
        assertEquals(Collections.singletonList("0"), rows("select finitsyncdatastatus from t_fah_databasesystem where fid = 97001"));
        assertEquals(Collections.singletonList("0"), rows("select count(1) from t_fah_cdc_request_task where fid = 97001"));
    }

    static void waitUntilUnlocked(long databaseSystemId) throws InterruptedException {
        for (int i = 0; i < 1200 && FahUJInitASyncDataTask.queryLockStatus().contains(databaseSystemId); i++) {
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
