/*
 * Runs the bill write-back for one voucher-generation event and checks that the demo bill's
 * write-back plugin is called once per voucher of a bill, each call going through the dispatch
 * service. The write-back finishes on another thread. The test therefore polls the bills' event
 * status in the database until both bills reach their expected values, and only then reads the
 * plugin's recorded calls and the service lookup's invocation list.
 */
package kd.fi.v2.fah.util;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.lookup.ServiceLookup;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;

public class FahWriteBackPluginExecutorTest {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/evt_xla_generate.sql", "src/test/resources/seed/evt_xla_writeback.sql");
        // The plugin's call list is static and outlives each test, so it is emptied after seeding.
        DemoBillWriteBackPlugin.CALLS.clear();
    }

    @Test
    public void callsTheBillsPluginOncePerVoucherOfABillThroughTheDispatchService() throws Exception {
        // Invocations already recorded are counted first, so only those made by this write-back
        // are checked below.
        int invocations = ServiceLookup.getInvocations().size();
        Map<String, Set<Long>> processingBills = Collections.singletonMap("fah_demo_bill", new HashSet<>(Arrays.asList(61701L, 61702L)));

        BuildEvtDataUtil.writeBackBillVchStatus2(61951L, false, processingBills, FahEventGenOprEnum.DELIVER_GL, "unaudit");
        // the write-back runs on a pool thread; the status of the plugin's bills is written after the plugin
        for (int i = 0; i < 200 && !(evtStatusOf(61701L).equals(FahBillEvtStatusBaseDataEnum.VOUCHER.getId())
                && evtStatusOf(61702L).equals(FahBillEvtStatusBaseDataEnum.EQUAL_CR_OR_DR.getId())); i++) {
            // Polls at most 200 times at 50 ms, about ten seconds; if the statuses never settle,
            // the asserts below fail instead of the test hanging.
            Thread.sleep(50);
        }

        // bill 61701 has two vouchers: two rounds of one voucher each; bill 61702 has none
        List<String> calls = new ArrayList<>();
        for (Object[] call : DemoBillWriteBackPlugin.CALLS) {
            calls.add(call[0] + " " + call[1] + " " + call[2]);
        }
        // Calls arrive in pool-thread order, so they are sorted before being compared.
        Collections.sort(calls);
        assertEquals(Arrays.asList(
                "create fah_demo_bill {61701={\"id\":61961,\"reoper\":\"unaudit\",\"voucherNo\":\"JZ-61961\"}}",
                "create fah_demo_bill {61701={\"id\":61962,\"reoper\":\"unaudit\",\"voucherNo\":\"JZ-61962\"}}"), calls);
        List<Object[]> dispatched = ServiceLookup.getInvocations().subList(invocations, ServiceLookup.getInvocations().size());
        // Two dispatches, one per voucher of bill 61701; the first goes to
        // DapWriteBackService.writeBack on route ai.
        assertEquals(2, dispatched.size());
        assertEquals("ai|DapWriteBackService|writeBack", dispatched.get(0)[0] + "|" + dispatched.get(0)[1] + "|" + dispatched.get(0)[2]);
        assertEquals(FahBillEvtStatusBaseDataEnum.EQUAL_CR_OR_DR.getId(), evtStatusOf(61702L));
    }

    private static Long evtStatusOf(long billId) {
        // Returns null when no bill row has this id.
        return DB.query(ROUTE, "select fevtstatus from t_fah_demo_bill where fid = ?", new Object[]{billId},
                rs -> rs.next() ? rs.getLong(1) : null);
    }
}
