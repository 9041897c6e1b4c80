/*
 * Checks the generation result DAO for one request over the gen_result script: its statistic,
 * failure reasons with counts, paged bill rows filtered by reason code, and the event numbers and
 * ids of bills. A bill filter narrows the reason tallies, and a request with no record gives an
 * empty statistic map.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class GenResultDaoTest {

    /**
     * The request all reads are made for; 1110999 in the last test has no record.
     */
    private static final Long REQUEST = 1110001L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/gen_result.sql");
    }

    @Test
    public void showsStatisticReasonsPagedBillsAndEventsOfARequest() {
        // The counts are compared with int literals, so the map must hold Integer values: 7
        // successes and 3 failures make up the count of 10.
        Map<String, Object> statistic = GenResultDao.getStatistic(REQUEST);
        assertEquals(10, statistic.get("count"));
        assertEquals(7, statistic.get("successcount"));
        assertEquals(3, statistic.get("failcount"));
        assertEquals(2, statistic.get("nogenevtcnt"));
        assertEquals("GEN-1110", statistic.get("taskno"));
        assertEquals("stopped by user", statistic.get("exception"));

        // bill 1110201 failed twice with 101 but counts once; the skip code 0 is left out
        assertEquals(Arrays.asList("101=2", "205=1", "301=1"), reasons(GenResultDao.getFailureReason(REQUEST, null)));

        // getCount counts rows: reason 101 gives 3 here, although the reason list reports 2 for
        // it.
        assertEquals(3, GenResultDao.getCount(false, "101", REQUEST));
        // Pages are given as start index and size: start 0 with size 2 takes two of the three
        // rows, and start 2 takes the last one.
        List<Map<String, Object>> firstPage = GenResultDao.getDataByRequestId(false, "101", REQUEST, 0, 2);
        List<Map<String, Object>> secondPage = GenResultDao.getDataByRequestId(false, "101", REQUEST, 2, 2);
        assertEquals(2, firstPage.size());
        assertEquals(1, secondPage.size());
        assertEquals(1110301L, firstPage.get(0).get("dispatch"));
        // With the first argument true and reason 301, the one row is bill 1110204 numbered AR-04,
        // and its dispatch is null.
        Map<String, Object> skipped = GenResultDao.getDataByRequestId(true, "301", REQUEST, 0, 10).get(0);
        assertEquals("AR-04", skipped.get("billno"));
        assertEquals(1110204L, skipped.get("billid"));
        assertNull(skipped.get("dispatch"));

        // Results are keyed by bill type followed by bill id, and each array holds event numbers
        // at index 0 and event ids at index 1.
        Map<String, Set<String>[]> events = GenResultDao.getEventNumberByRequestId(REQUEST,
                Collections.singleton("ar_finarbill"), new HashSet<>(Arrays.asList(1110206L, 1110207L, 1110208L)));
        assertEquals(new HashSet<>(Arrays.asList("EVT-01", "EVT-02")), events.get("ar_finarbill1110206")[0]);
        assertEquals(new HashSet<>(Arrays.asList("1110501", "1110502")), events.get("ar_finarbill1110206")[1]);
        assertEquals(Collections.singleton("EVT-03"), events.get("ar_finarbill1110207")[0]);
        // the event of bill 1110208 is not finished
        assertFalse(events.containsKey("ar_finarbill1110208"));
    }

    @Test
    public void billFilterNarrowsTheTalliesToThatBill() {
        // With a bill id given, only that bill's reasons are tallied: 1110201 counts 101 once and
        // 1110204 counts 301 once.
        assertEquals(Collections.singletonList("101=1"), reasons(GenResultDao.getFailureReason(REQUEST, 1110201L)));
        assertEquals(Collections.singletonList("301=1"), reasons(GenResultDao.getFailureReason(REQUEST, 1110204L)));
    }

    @Test
    public void missingRequestGivesAnEmptyStatistic() {
        // An unknown request returns an empty map, not null.
        assertEquals(Collections.emptyMap(), GenResultDao.getStatistic(1110999L));
    }

    /**
     * Turns each reason row into code=count in the order returned, so the list comparison also
     * checks the reasons' order.
     */
    private static List<String> reasons(List<Map<String, Object>> rows) {
        List<String> reasons = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            reasons.add(row.get("fmsg_code") + "=" + row.get("errorcount"));
        }
        return reasons;
    }
}
