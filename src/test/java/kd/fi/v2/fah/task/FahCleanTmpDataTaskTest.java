/*
 * Tests the scheduled cleanup of temporary data. The seed registers t_fah_demo_tmp for cleanup and
 * fills it with old and new rows. Each run of FahCleanTmpDataTask is judged by the notes left in
 * that table and by the rows written to t_fah_cleantask_log. A busy-status lock stops a run
 * entirely, and getMaxId turns a retention span in milliseconds into the largest id of the day the
 * span reaches back to.
 */
package kd.fi.v2.fah.task;

import static kd.fi.v2.fah.TestDatabase.rows;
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
import kd.fi.v2.fah.util.FahSystemBusyStatusService;

public class FahCleanTmpDataTaskTest {

    /**
     * Route of the database holding the registration, log and demo tables.
     */
    private static final DBRoute ROUTE = DBRoute.of("fah");

    /**
     * Status code expected in every log row written by a finished registration.
     */
    private static final String COMPLETED = TaskStatusEnum.COMPLETED.getCodeStringValue();

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/cleantask.sql");
        // Empties the log after seeding so each test sees only the rows of its own run.
        DB.execute(ROUTE, "delete from t_fah_cleantask_log");
    }

    @Test
    public void deletesExpiredRowsInBatchesAndLogsEachRegistration() {
        // Runs with the current request context and an empty parameter map.
        new FahCleanTmpDataTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(Arrays.asList("new", "new"), notes("t_fah_demo_tmp"));
        // three expired rows at two a batch: two delete statements
        assertEquals(Collections.singletonList("100|2|2|" + COMPLETED), logRows());
    }

    @Test
    public void nothingIsDeletedWhileATaskIsRunning() {
        // Lock 1 marks the system busy during the run; the finally releases it even if execute
        // throws, so later tests are not blocked.
        FahSystemBusyStatusService.addLockBusyStatus(1L);
        try {
            new FahCleanTmpDataTask().execute(RequestContext.get(), Collections.emptyMap());
        } finally {
            FahSystemBusyStatusService.delLockBusyStatus(1L);
        }

        // All five seeded rows stay, and no log row is written.
        assertEquals(Arrays.asList("old", "old", "old", "new", "new"), notes("t_fah_demo_tmp"));
        assertEquals(Collections.emptyList(), logRows());
    }

    @Test
    public void aRegistrationThatDoesNotDeleteEndsAndTheNextOneIsStillProcessed() {
        // registration 100 only probes (clean mode 1); registration 101 of the same table deletes
        DB.execute(ROUTE, "update t_fah_cleantask_reg set fdatacleanmode = '1'");
        // Registration 101 targets the same table with clean mode 0, expire interval 86400,
        // batches of two and an empty filter.
        DB.execute(ROUTE, "insert into t_fah_cleantask_reg (fid, ftargettablename, fdbroutekey, fenable, fdataexpireinterval,"
                + " fmaxdatacntprebatch, fdatafilter, fdatacleanmode) values (101, 't_fah_demo_tmp', 'fah', '1', 86400, 2, '', '0')");

        new FahCleanTmpDataTask().execute(RequestContext.get(), Collections.emptyMap());

        assertEquals(Arrays.asList("new", "new"), notes("t_fah_demo_tmp"));
        // Registration 100 logs zero batches, and 101 still runs after it, removing the three old
        // rows in two batches.
        assertEquals(Arrays.asList("100|0|2|" + COMPLETED, "101|2|2|" + COMPLETED), logRows());
    }

    @Test
    public void cutoffIsTheLastIdOfTheDayTheRetentionReachesBackTo() {
        long oneDay = 86400L * 1000L;
        // Both bounds come from ID's day ranges, computed from the current time.
        long yesterdayEnd = ID.getIDRangeOfDay(new Date(System.currentTimeMillis() - oneDay)).getMaxId();
        long todayStart = ID.getIDRangeOfDay(new Date()).getMinId();

        // A span of one day in milliseconds reaches back to yesterday, so the cutoff is
        // yesterday's last id, one below today's first id.
        assertEquals(yesterdayEnd, FahCleanTmpDataTask.getMaxId(oneDay));
        assertEquals(todayStart - 1, yesterdayEnd);
        // A zero span reaches today, so the cutoff is at least any id generated now.
        assertTrue(FahCleanTmpDataTask.getMaxId(0) >= ID.genLongId());
    }

    private static List<String> notes(String table) {
        // The table name is concatenated into the SQL; notes come back in id order.
        return DB.query(ROUTE, "select fnote from " + table + " order by fid", rs -> {
            List<String> notes = new java.util.ArrayList<>();
            while (rs.next()) {
                notes.add(rs.getString(1));
            }
            return notes;
        });
    }

    private static List<String> logRows() {
        // Each row reads registration id, batch count, maximum rows per batch and status, ordered
        // by registration.
        return rows("select freftaskid, fexecutebatchcnt, fmaxdatacntprebatch, fstatus from t_fah_cleantask_log order by freftaskid");
    }
}
