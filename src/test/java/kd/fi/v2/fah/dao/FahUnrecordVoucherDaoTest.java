/*
 * Follows vouchers backwards for the un-record path over the vch_reverse_unrecord script. It goes
 * from interface vouchers to source bills grouped by type, from those bills back to the request's
 * vouchers and failed bills, then to general ledger vouchers, XLA headers and the tracker links of
 * headers and lines. The bill type map from querySrcBillTypeByIfVchId is passed on as input to the
 * request-scoped queries. A second test checks the preview flag filter of the event query.
 */
package kd.fi.v2.fah.dao;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class FahUnrecordVoucherDaoTest {

    /**
     * The request every request-scoped query is limited to; another id, such as 1 below, finds no
     * links.
     */
    private static final Long REQUEST_ID = 707900L;

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/vch_reverse_unrecord.sql");
    }

    @Test
    public void walksFromUnrecordedVouchersToTheirBillsFailuresAndEntries() {
        Set<Long> vouchers = set(707301L, 707302L, 707303L);

        // Bills are grouped by their type: two of fah_demo_bill and one of fah_demo_other, while
        // the flat query returns all three.
        Map<String, Set<Long>> billsByType = FahUnrecordVoucherDao.querySrcBillTypeByIfVchId(vouchers);
        assertEquals(set(707501L, 707502L), billsByType.get("fah_demo_bill"));
        assertEquals(set(707503L), billsByType.get("fah_demo_other"));
        assertEquals(set(707501L, 707502L, 707503L), FahUnrecordVoucherDao.querySrcBillIdByIfVoucherId(vouchers));

        // bills back to this request's interface vouchers, and the subset that failed
        assertEquals(billsByType.keySet(), FahUnrecordVoucherDao.queryIfVoucherBySrcBillId(REQUEST_ID, billsByType).keySet());
        // Only the vouchers under fah_demo_bill are checked; the result has the same type keys as
        // the input map.
        assertEquals(set(707301L, 707302L), FahUnrecordVoucherDao.queryIfVoucherBySrcBillId(REQUEST_ID, billsByType).get("fah_demo_bill"));
        assertEquals(Collections.singletonMap("fah_demo_bill", set(707502L)), FahUnrecordVoucherDao.queryFailBills(REQUEST_ID, billsByType));

        // only 707301 reached the general ledger; bill 707501 has a formal XLA header in status 4
        assertEquals(set("VIF-707301"), FahUnrecordVoucherDao.existGlVoucher(vouchers));
        assertTrue(FahUnrecordVoucherDao.existXlaByVchId(Collections.singletonList(707301L)));
        assertFalse(FahUnrecordVoucherDao.existXlaByVchId(Collections.singletonList(707302L)));

        // tracker links of the request: header to XLA headers, line to XLA lines
        Map<Long, Set<Long>> xlaByVoucher = FahUnrecordVoucherDao.queryVoucherIdAndXlaIdMap(REQUEST_ID, vouchers);
        Map<Long, Set<Long>> expected = new HashMap<>();
        expected.put(707301L, set(707101L, 707103L));
        expected.put(707302L, set(707102L));
        assertEquals(expected, xlaByVoucher);
        assertEquals(set(707121L, 707122L), FahUnrecordVoucherDao.queryVchEntryIDAndXlaEntryIdMap(REQUEST_ID, vouchers).get(707311L));
        // With a request id that has no links, the map is empty rather than null.
        assertTrue(FahUnrecordVoucherDao.queryVoucherIdAndXlaIdMap(1L, vouchers).isEmpty());
    }

    @Test
    public void eventsOfVouchersAreFilteredByPreviewFlagOnlyWhenOneIsGiven() {
        Set<Long> vouchers = set(707301L, 707302L);
        // Flag 0 and flag 1 each select one event, and null applies no filter, so both come back.
        assertEquals(set(707001L), FahUnrecordVoucherDao.queryEventByVoucherId(vouchers, "0"));
        assertEquals(set(707002L), FahUnrecordVoucherDao.queryEventByVoucherId(vouchers, "1"));
        assertEquals(set(707001L, 707002L), FahUnrecordVoucherDao.queryEventByVoucherId(vouchers, null));
    }

    /**
     * Builds a HashSet so comparisons ignore order and duplicates.
     */
    @SafeVarargs
    private static <T> Set<T> set(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
