/*
 * Exercises two voucher-DAO queries that fill collections supplied by the caller instead of
 * returning a value. getVoucherInfo splits the requested bills by their reverse flag and maps
 * vouchers to the bills tracked under them. queryEventDataByJoin writes one position per tracker
 * into four parallel lists. The expected values come from a seed script run before each test.
 */
package kd.fi.v2.fah.dao.query.voucher;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class FahVoucherDaoTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_reverse_unrecord.sql");
    }

    @Test
    public void sortsBillsByReverseFlagAndFindsVouchersNotYetPushed() {
        Map<Long, Set<Long>> vchIdAndBillIds = new HashMap<>();
        List<Long> hasReverseBills = new ArrayList<>();
        List<Long> notPushVoucherIds = new ArrayList<>();
        Set<Long> reversedBillIds = new HashSet<>();

        // The four empty collections are outputs that the call adds into, so they must be mutable;
        // fixed lists such as Collections.emptyList() would not do.
        FahVoucherDao.getVoucherInfo("fah_demo_bill", Arrays.asList(707601L, 707602L, 707603L, 707604L, 707606L),
                vchIdAndBillIds, hasReverseBills, notPushVoucherIds, reversedBillIds);

        // 707603 has only a reversed row; 707602 also has a flag-0 row, so it counts as reversed
        assertEquals(Arrays.asList(707603L), hasReverseBills);
        assertEquals(new HashSet<>(Arrays.asList(707602L)), reversedBillIds);
        // the voucher map holds every tracked bill, 707605 included; 707606's row is not in status 4
        assertEquals(new HashSet<>(Arrays.asList(707601L, 707602L, 707605L)), vchIdAndBillIds.get(707701L));
        // Only vouchers reached through rows in the required status become keys, so 707606
        // contributes none.
        assertEquals(new HashSet<>(Arrays.asList(707701L, 707702L, 707704L)), vchIdAndBillIds.keySet());
        // 707704 is in t_gl_voucher
        assertEquals(new HashSet<>(Arrays.asList(707701L, 707702L)), new HashSet<>(notPushVoucherIds));
    }

    @Test
    public void joinListsOneRowPerTrackerWithAnXlaHeader() {
        List<Long> eventIds = new ArrayList<>();
        List<Long> xlaIds = new ArrayList<>();
        List<Long> voucherIds = new ArrayList<>();
        List<Long> trackerIds = new ArrayList<>();

        FahVoucherDao.queryEventDataByJoin(Arrays.asList(707701L), eventIds, xlaIds, voucherIds, trackerIds);

        // tracker 707802 points at XLA header 707114, which does not exist
        assertEquals(new HashSet<>(Arrays.asList(707801L, 707806L)), new HashSet<>(trackerIds));
        // The lists are parallel: the index of a tracker id in trackerIds picks its XLA header and
        // its event from the same position in the other lists.
        int i = trackerIds.indexOf(707806L);
        assertEquals(Long.valueOf(707113L), xlaIds.get(i));
        assertEquals(Long.valueOf(707015L), eventIds.get(i));
        // voucherIds gets one element per tracker row, so the single voucher appears twice.
        assertEquals(Arrays.asList(707701L, 707701L), voucherIds);
    }
}
