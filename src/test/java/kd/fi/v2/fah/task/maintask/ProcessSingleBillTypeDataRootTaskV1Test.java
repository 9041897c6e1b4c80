package kd.fi.v2.fah.task.maintask;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DBRoute;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.ProcessBillDataRootTaskInputParam;
import kd.fi.v2.fah.task.status.TaskStatusEnum;

public class ProcessSingleBillTypeDataRootTaskV1Test {

    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/evt_xla_generate.sql");
    }

    @Test
    public void generatesEventsAndEntriesForMatchedBillsAndRecordsTheOthers() throws Exception {
        long requestId = createEvents(61701L, 61702L, 61703L);

        // one event per entry of the CASH bill, each with its expense and payment line, entries done
        assertEquals(Arrays.asList("61711|2|2|2", "61712|2|2|2"), rows(ROUTE, "select h.fsourceentryid, h.fcreatestage, h.fcreatestatus,"
                + " (select count(*) from t_fah_event_line l where l.fid = h.fid) from t_fah_event_header h"
                + " where h.frequestid = ? order by h.fsourceentryid", requestId));
        // one balanced, numbered accounting entry per event in book 61501: expenses debit, cash credit
        assertEquals(Arrays.asList("61501|100.00|100.00|ORG-EVTAP-EVT2026-03", "61501|50.00|50.00|ORG-EVTAP-EVT2026-03"), rows(ROUTE, "select fbookid,"
                + " cast(floc_debitamt as decimal(10,2)), cast(floc_creditamt as decimal(10,2)), left(fnumber, 20)"
                + " from t_fah_ae_headers where frequestid = ? order by floc_debitamt desc", requestId));
        assertEquals(Arrays.asList("61601|0.00|150.00", "61602|150.00|0.00"), rows(ROUTE, "select faccountid,"
                + " cast(sum(flocal_debit) as decimal(10,2)), cast(sum(flocal_credit) as decimal(10,2)) from t_fah_ae_lines"
                + " where frequestid = ? group by faccountid order by faccountid", requestId));
        // the BANK bill matches no dispatch rule, the unaudited bill is skipped
        List<String> failed = rows(ROUTE, "select fsrcbillid, fmsg_code, fmsg from t_fah_task_fail_bills where frequestid = ?", requestId);
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith("61702|" + BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE.getCode() + "|"));
        assertTrue(failed.get(0), failed.get(0).contains("paymode: BANK"));
        assertEquals(Arrays.asList("61703|" + BillDataProcessErrorCategoryEnum.BILL_STATUS_ERROR.getCode()),
                rows(ROUTE, "select fsrcbillid, fmsg_code from t_fah_task_skip_bills where frequestid = ?", requestId));
        assertEquals(Arrays.asList("61701|4|2026-03-10 00:00:00", "61702|5|2026-03-11 00:00:00", "61703|0|null"),
                rows(ROUTE, "select fid, fevtstatus, fbookeddate from t_fah_demo_bill where fid between ? and 61703 order by fid", 61701L));
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows(ROUTE, "select fstatus from t_fah_request_task where fid = ?", requestId));
    }

    @Test
    public void billsWithAccountingEntriesAreSkippedWhenGeneratedAgain() throws Exception {
        createEvents(61701L, 61702L, 61703L);

        long requestId = createEvents(61701L);

        assertEquals(Arrays.asList("61701|" + BillDataProcessErrorCategoryEnum.XLA_CREATED.getCode()),
                rows(ROUTE, "select fsrcbillid, fmsg_code from t_fah_task_skip_bills where frequestid = ?", requestId));
        assertEquals(Arrays.asList("0"), rows(ROUTE, "select count(*) from t_fah_event_header where frequestid = ?", requestId));
        assertEquals(Arrays.asList("2"), rows(ROUTE, "select count(*) from t_fah_ae_headers where fsrc_billid = ?", 61701L));
    }

    @Test
    public void aPreviewMakesInterfaceVouchersOfTheTemporaryEntriesAndTracksThem() throws Exception {
        Map<String, Object> option = new HashMap<>();
        option.put("opr", "generate");
        option.put("isPreview", true);
        ProcessBillDataRootTaskInputParam inputParam = new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER.getCode(), "fah_demo_bill", Arrays.asList(61701L), option);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        long requestId = inputParam.getRequestId();
        // one previewed voucher per entry of bill 61701, each tracked to its voucher; the formal tables stay empty
        assertEquals(Arrays.asList("100.00", "50.00"), rows(ROUTE, "select cast(fdebitlocamount as decimal(10,2)) from t_fah_voucher_if"
                + " where frequestid = ? order by fdebitlocamount desc", requestId));
        assertEquals(Arrays.asList("2|2"), rows(ROUTE, "select count(*), count(distinct fgl_header_id) from t_fah_evt_tracker_tmp where frequestid = ?", requestId));
        assertEquals(Arrays.asList("0|0"), rows(ROUTE, "select (select count(*) from t_fah_ae_headers where frequestid = ?),"
                + " (select count(*) from t_fah_evt_tracker where frequestid = ?)", requestId, requestId));
    }

    /** Starts a CREATE_EVENT request for the demo bills and waits for their status write-back; returns the request id. */
    private static long createEvents(Long... billIds) throws Exception {
        Map<String, Object> option = new HashMap<>();
        option.put("opr", "generate");
        ProcessBillDataRootTaskInputParam inputParam = new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.CREATE_EVENT.getCode(), "fah_demo_bill", Arrays.asList(billIds), option);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);
        // the bills' event status is written back on a pool thread
        waitForEvtStatus(61701L, FahBillEvtStatusBaseDataEnum.FINAL);
        waitForEvtStatus(61702L, FahBillEvtStatusBaseDataEnum.FAIL);
        return inputParam.getRequestId();
    }

    private static void waitForEvtStatus(long billId, FahBillEvtStatusBaseDataEnum status) throws InterruptedException {
        for (int i = 0; i < 200 && !rows(ROUTE, "select fevtstatus from t_fah_demo_bill where fid = ?", billId)
                .contains(String.valueOf(status.getId())); i++) {
            Thread.sleep(50);
        }
    }
}
