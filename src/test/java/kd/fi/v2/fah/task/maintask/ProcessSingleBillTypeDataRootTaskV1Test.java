package kd.fi.v2.fah.task.maintask;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.openapi.condition.ConditionSettingImportHelper;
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

    @Test
    public void entryAccountsComeFromThePublishedConditionSettingAndTheValueMapping() throws Exception {
        runScripts("src/test/resources/seed/evt_acct_accounts.sql");
        Long settingId = new ConditionSettingImportHelper().importPayload(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/seed/condition_acct.json")), StandardCharsets.UTF_8), ConditionSettingPayload.class)).getPkId();
        assertTrue(OperationServiceHelper.executeOperate("publish", "fah_condition_setting", new Object[]{settingId}).isSuccess());
        DB.update(ROUTE, "update t_fah_dynextfld_valset set ftextvalue = ? where fid = ?", new Object[]{String.valueOf(settingId), 83172L});
        Map<String, Object> option = new HashMap<>();
        option.put("opr", "generate");
        ProcessBillDataRootTaskInputParam inputParam = new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.CREATE_EVENT.getCode(), "fah_demo_bill", Arrays.asList(83701L, 83702L, 83703L), option);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);
        for (long billId = 83701L; billId <= 83703L; billId++) {
            waitForEvtStatus(billId, FahBillEvtStatusBaseDataEnum.FINAL);
        }

        // per bill entry the debit account of the condition (Travel 6602, else CASH 6601, else 6603) and
        // the credit account of the mapping (CASH 1001, CHEQUE and CARD 1002)
        assertEquals(Arrays.asList("83701|83711|83603|83601", "83701|83712|83604|83601", "83702|83721|83605|83602",
                "83703|83731|83604|83602"), rows(ROUTE, "select h.fsrc_billid, l.fsrc_billentryid,"
                + " max(case when l.fentrydc = 1 then l.faccountid end), max(case when l.fentrydc = -1 then l.faccountid end)"
                + " from t_fah_ae_lines l join t_fah_ae_headers h on h.fid = l.fid where h.frequestid = ?"
                + " group by h.fsrc_billid, l.fsrc_billentryid order by l.fsrc_billentryid", inputParam.getRequestId()));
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
