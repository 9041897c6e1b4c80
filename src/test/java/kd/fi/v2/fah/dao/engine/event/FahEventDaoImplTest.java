/*
 * Checks the event DAO over the event_screen script. It covers counting and paging an event's
 * lines, live or generated and all or failed only, with an optional SQL filter, and reading the
 * entry rows generated from one event line, live or staged. It also covers finding the lines to
 * show when entries are in error, and rule maintenance by duplicate number, duplicate name and
 * enable switch. Counts and pages take the same flags and filter, so tests pair getDataRowCount
 * with getEventLineData to check that they agree. The rows helper closes each DataSet it reads.
 */
package kd.fi.v2.fah.dao.engine.event;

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

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FahEventDaoImplTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/event_screen.sql");
    }

    @Test
    public void pagesEventLinesAndTheEntryRowsGeneratedFromThem() {
        // live lines: three, the page from index 1 holds the second and third
        assertEquals(3, FahEventDaoImpl.getDataRowCount(36950L, false, false, null));
        // The page is given as start index 1 and size 2, so it skips the first line and returns
        // 36952 and 36953.
        assertEquals(Arrays.asList("36952|200|1", "36953|300|0"),
                rows(FahEventDaoImpl.getEventLineData(36950L, false, false, null, 1, 2), "fEntryId", "fAmount", "fBizLineStatus"));
        // generated lines, failed ones only
        assertEquals(1, FahEventDaoImpl.getDataRowCount(36950L, true, true, null));
        assertEquals(Collections.singletonList("36952|3|no account"),
                rows(FahEventDaoImpl.getEventLineData(36950L, true, true, null, 0, 10), "fEntryId", "fLineStatus", "fmsg"));
        // a screen filter narrows rows and count alike
        SqlBuilder byLineType = new SqlBuilder().append(" and eventlinedata.flinetypeid = ?", 36936L);
        assertEquals(1, FahEventDaoImpl.getDataRowCount(36950L, false, false, byLineType));
        assertEquals(Collections.singletonList("36953"),
                rows(FahEventDaoImpl.getEventLineData(36950L, false, false, byLineType, 0, 10), "fEntryId"));

        // the entry rows generated from one event line, live and staged with their error flags
        assertEquals(Collections.singletonList("36930|36931|line one|36924|100.5"), rows(
                FahEventDaoImpl.getXlaData(false, 36950L, 36951L), "acctpurpose", "bookid", "edescription", "account", "oridebit"));
        // With the first flag true the staged rows are read: header error 0, line error 1 and the
        // line's message.
        assertEquals(Collections.singletonList("0|1|account missing"), rows(
                FahEventDaoImpl.getXlaData(true, 36950L, 36952L), "headiserror", "lineiserror", "lineerrormessage"));

        // lines of entry rows in error: only the lines they came from
        assertFalse(FahEventDaoImpl.isExistXlaHeadError(36950L));
        // With no header in error, only the lines whose staged entry line is in error count, which
        // leaves 36952 alone.
        assertEquals(1, FahEventDaoImpl.getErrorEventLineDataRowCount(36950L));
        assertEquals(Collections.singletonList("36952|36935"),
                rows(FahEventDaoImpl.getErrorEventLineData(36950L, 0, 10, true), "fEntryId", "fLineTypeId"));
    }

    @Test
    public void anEventLineInErrorInTwoBooksCountsAsTheOneLineShown() {
        // a second book's staging header whose line from the same event line 36952 is in error too
        DB.execute(DBRoute.of("ai"), "insert into t_fah_ae_headers_tmp (fid, fbookid, facctpurposeid, facctruleid, fsrceventid, fstatus, fiserror)"
                + " values (36975, 36932, 36930, 36985, 36950, '4', '0')");
        DB.execute(DBRoute.of("ai"), "insert into t_fah_ae_lines_tmp (fentryid, fid, fseq, faccountid, fsrc_eventlineid, fiserror, ferrormessage)"
                + " values (36979, 36975, 1, 0, 36952, '1', 'account missing')");

        // Count and page still give one line, so an event line in error in several books is not
        // repeated.
        assertEquals(1, FahEventDaoImpl.getErrorEventLineDataRowCount(36950L));
        assertEquals(Collections.singletonList("36952"), rows(FahEventDaoImpl.getErrorEventLineData(36950L, 0, 10, true), "fEntryId"));
    }

    @Test
    public void failedEntryHeaderShowsAllLiveLinesOfTheEvent() {
        // Event 36990 has a failed entry header, so both of its live lines, 36991 and 36992, count
        // rather than only lines in error.
        assertTrue(FahEventDaoImpl.isExistXlaHeadError(36990L));
        assertEquals(2, FahEventDaoImpl.getErrorEventLineDataRowCount(36990L));
        assertEquals(Arrays.asList("36991|1", "36992|1"),
                rows(FahEventDaoImpl.getErrorEventLineData(36990L, 0, 10, true), "fEntryId", "fBizLineStatus"));
    }

    @Test
    public void ruleMaintenanceChangesTheStoredRules() {
        // Only numbers and names already stored come back; ES36949 and Nope are not found.
        assertEquals(Collections.singleton("ES36940"), FahEventDaoImpl.queryDuplicateNumber(Arrays.asList("ES36940", "ES36949")));
        assertEquals(Collections.singleton("Screen rule B"), FahEventDaoImpl.queryDuplicateName(Arrays.asList("Screen rule B", "Nope")));

        // Disables both rules with 0 and then enables only 36941 with 1; the query for enabled
        // rules among the two must then return 36941.
        FahEventDaoImpl.updateEnable(Arrays.asList(36940L, 36941L), "0");
        assertFalse(QueryServiceHelper.exists("fah_evt_gen_rule",
                new QFilter("id", "in", Arrays.asList(36940L, 36941L)).and(new QFilter("enable", "=", "1")).toArray()));
        FahEventDaoImpl.updateEnable(Collections.singletonList(36941L), "1");
        assertEquals(36941L, QueryServiceHelper.queryOne("fah_evt_gen_rule", "id",
                new QFilter("id", "in", Arrays.asList(36940L, 36941L)).and(new QFilter("enable", "=", "1")).toArray()).getLong("id"));
    }

    /** The rows as "a|b|...", decimals without trailing zeros; the data set is closed. */
    static List<String> rows(DataSet dataSet, String... fields) {
        List<String> rows = new ArrayList<>();
        // The given DataSet is wrapped in try-with-resources, so it is closed even if reading a
        // field fails; callers pass the set straight from the DAO.
        try (DataSet closing = dataSet) {
            for (Row row : closing) {
                StringBuilder sb = new StringBuilder();
                for (String field : fields) {
                    Object value = row.get(field);
                    // BigDecimal values are stripped so that 100.50 and 100.5 print alike; other
                    // values use their string form, and null prints as null.
                    sb.append(sb.length() == 0 ? "" : "|").append(value instanceof java.math.BigDecimal
                            ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString() : value);
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }
}
