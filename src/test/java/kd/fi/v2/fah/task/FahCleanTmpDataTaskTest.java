package kd.fi.v2.fah.task;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

public class FahCleanTmpDataTaskTest {

    private static final DBRoute ROUTE = DBRoute.of("fah");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/cleantask.sql");
        DB.execute(ROUTE, "delete from t_fah_cleantask_log");
    }

    @Test
    public void deletesExpiredRowsInBatchesAndLogsEachRegistration() {
        new FahCleanTmpDataTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(Arrays.asList("new", "new"), notes("t_fah_demo_tmp"));
        // three expired rows at two a batch: two delete statements
        assertEquals("100|2|2", logRow());
    }

    @Test
    public void cleanModeOtherThanZeroDeletesNothing() {
        DB.execute(ROUTE, "update t_fah_cleantask_reg set fdatacleanmode = '1'");

        new FahCleanTmpDataTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(5, notes("t_fah_demo_tmp").size());
        assertEquals("100|0|2", logRow());
    }

    @Test
    public void cutoffIsTheLastIdOfTheDayTheRetentionReachesBackTo() {
        long oneDay = 86400L * 1000L;
        long yesterdayEnd = ID.getIDRangeOfDay(new Date(System.currentTimeMillis() - oneDay)).getMaxId();
        long todayStart = ID.getIDRangeOfDay(new Date()).getMinId();

        assertEquals(yesterdayEnd, FahCleanTmpDataTask.getMaxId(oneDay));
        assertEquals(todayStart - 1, yesterdayEnd);
        assertTrue(FahCleanTmpDataTask.getMaxId(0) >= ID.genLongId());
    }

    private static List<String> notes(String table) {
        return DB.query(ROUTE, "select fnote from " + table + " order by fid", rs -> {
            List<String> notes = new java.util.ArrayList<>();
            while (rs.next()) {
                notes.add(rs.getString(1));
            }
            return notes;
        });
    }

    private static String logRow() {
        return DB.query(ROUTE, "select freftaskid, fexecutebatchcnt, fmaxdatacntprebatch, fstatus from t_fah_cleantask_log", rs -> {
            assertTrue(rs.next());
            assertEquals(TaskStatusEnum.COMPLETED.getCodeStringValue(), rs.getString(4));
            String row = rs.getLong(1) + "|" + rs.getInt(2) + "|" + rs.getInt(3);
            assertTrue(!rs.next());
            return row;
        });
    }
}
