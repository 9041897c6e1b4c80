/*
 * Checks how the tracker DAO links bills of one bill type to vouchers, over the ai_tracker script.
 * It covers the voucher sets per bill, the bills that have a voucher, the reverse lookup from
 * vouchers to bill and voucher pairs, and the XLA ids of bills.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class FahAiTrackerDaoTest {

    private static final String BILL_TYPE = "fah_trk_bill";

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/ai_tracker.sql");
    }

    @Test
    public void readsBillToVoucherLinksOfTheLegacyAndTheEventTracker() {
        // Bill 809103 is asked for but has no voucher, so it is absent from both the map and the
        // set of bills with vouchers.
        List<Long> bills = Arrays.asList(809101L, 809102L, 809103L);

        // the pair in both trackers counts once; voucher 0, the discarded link and (without reversals) 809502 drop out
        Map<Long, Set<Long>> expected = new HashMap<>();
        expected.put(809101L, new HashSet<>(Arrays.asList(809501L, 809502L)));
        expected.put(809102L, new HashSet<>(Arrays.asList(809503L)));
        assertEquals(expected, FahAiTrackerDao.getBillIdAndVoucherIdsByTracker(BILL_TYPE, bills));
        assertEquals(new HashSet<>(Arrays.asList(809101L, 809102L)), FahAiTrackerDao.checkHasBuildVoucher(BILL_TYPE, bills));

        // The first argument is null here and links still come back, grouped by bill type; voucher
        // 809504 yields no pair.
        Map<String, List<Long[]>> byVoucher = FahAiTrackerDao.getBillToVchRelationDtoByVchIDSet(null,
                Arrays.asList(809501L, 809502L, 809503L, 809504L));
        // Each pair holds the bill id at index 0 and the voucher id at index 1, and the pairs are
        // put in a TreeSet so their order does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("809101>809501", "809101>809502", "809102>809503")),
                byVoucher.get(BILL_TYPE).stream().map(p -> p[0] + ">" + p[1]).collect(Collectors.toCollection(TreeSet::new)));
        // Of bills 809102 and 809103, only 809102 has an XLA id.
        assertEquals(new HashSet<>(Arrays.asList(80912L)), FahAiTrackerDao.queryXlaIds(BILL_TYPE, Arrays.asList(809102L, 809103L)));
    }
}
