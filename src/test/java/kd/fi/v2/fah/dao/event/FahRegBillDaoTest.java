/*
 * Checks the registration-bill DAO against rows that a seed script loads before each test. It
 * covers reading enabled registrations with their entry lines, batch lookup by bill type, lookup
 * by id whatever the enable flag, and switching enable on and off. The table may hold other
 * registrations, so both tests first narrow results to bill types starting with demo_regbill_
 * through demoBills. Entries are compared as sorted pipe-joined strings, so the order in which the
 * DAO returns them does not matter.
 */
package kd.fi.v2.fah.dao.event;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import kd.fi.v2.fah.dto.FahRegBillDTO;
import kd.fi.v2.fah.dto.FahRegBillEntryDTO;

public class FahRegBillDaoTest {

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/regbill.sql");
    }

    @Test
    public void readsEnabledRegistrationsWithTheirKeyFieldEntries() {
        Map<String, FahRegBillDTO> enabled = demoBills(FahRegBillDao.queryAllEnableInfo());
        // TreeMap keys come out sorted, so the expected list is alphabetical; demo_regbill_c is
        // absent because it is disabled, as its enable value of 0 shows further down.
        assertEquals(Arrays.asList("demo_regbill_a", "demo_regbill_b"), Arrays.asList(enabled.keySet().toArray()));

        FahRegBillDTO a = enabled.get("demo_regbill_a");
        assertEquals("35001|1|ar|org|billstatus|demo.ArWriteBack", a.getId() + "|" + a.getEnable() + "|" + a.getSrcAppId()
                + "|" + a.getSrcBillOrgField() + "|" + a.getSrcBillStatusField() + "|" + a.getWriteBackPlugin());
        assertEquals(Arrays.asList("35011|1|C|bizdate|evtstatus|audited", "35012|2|D,E|auditdate|evtstatus|closed"),
                entries(a));

        // demo_regbill_c is asked for but not returned, so the batch query also leaves out
        // disabled registrations and only a comes back.
        List<FahRegBillDTO> byType = FahRegBillDao.batchQueryRegBillByBillType(Arrays.asList("demo_regbill_a", "demo_regbill_c"));
        assertEquals(1, byType.size());
        assertEquals("demo_regbill_a", byType.get(0).getSrcBillType());

        // queryById reads a registration whatever its enable flag
        FahRegBillDTO c = FahRegBillDao.queryById(35003L);
        assertEquals("demo_regbill_c|0", c.getSrcBillType() + "|" + c.getEnable());
        assertEquals(Collections.singletonList("35031|1|C|expdate|evtstatus|audited"), entries(c));
        // An id with no row yields null rather than an exception.
        assertNull(FahRegBillDao.queryById(35999L));
    }

    @Test
    public void updateEnableSwitchesRegistrationsOnAndOff() {
        // Enables c and disables a, so the enabled demo set changes from a, b to b, c.
        FahRegBillDao.updateEnable(Collections.singletonList(35003L), "1");
        FahRegBillDao.updateEnable(Collections.singletonList(35001L), "0");

        assertEquals(Arrays.asList("demo_regbill_b", "demo_regbill_c"),
                Arrays.asList(demoBills(FahRegBillDao.queryAllEnableInfo()).keySet().toArray()));
        assertEquals("0", FahRegBillDao.queryById(35001L).getEnable());
    }

    /**
     * Keys by source bill type in a TreeMap, which gives a stable alphabetical key order; a later
     * row with the same bill type would replace an earlier one.
     */
    private static Map<String, FahRegBillDTO> demoBills(List<FahRegBillDTO> dtos) {
        Map<String, FahRegBillDTO> result = new TreeMap<>();
        for (FahRegBillDTO dto : dtos) {
            if (dto.getSrcBillType().startsWith("demo_regbill_")) {
                result.put(dto.getSrcBillType(), dto);
            }
        }
        return result;
    }

    private static List<String> entries(FahRegBillDTO dto) {
        String[] rows = new String[dto.getEntry().size()];
        for (int i = 0; i < rows.length; i++) {
            FahRegBillEntryDTO entry = dto.getEntry().get(i);
            rows[i] = entry.getEntryId() + "|" + entry.getSeq() + "|" + entry.getSrcBillStatusVal() + "|"
                    + entry.getSrcBillDateFieldNum() + "|" + entry.getEvtStatusFieldNum() + "|" + entry.getDescription();
        }
        // Each string starts with its entry id, so sorting orders rows by id as text and makes the
        // comparison independent of the DAO's row order.
        Arrays.sort(rows);
        return Arrays.asList(rows);
    }
}
