/*
 * Runs event and accounting-entry generation end to end on the ai route. Each test starts a
 * CREATE_EVENT or preview request through FahDataProcessTaskFactory for seeded demo bills. It
 * waits until the bills' event status is written back, then reads events, event lines, entries,
 * fail and skip rows and the request task by request id. Condition settings are imported from JSON
 * payloads and published, then attached to rule lines or a value set before generation. The last
 * test drives the root task's batch handling with latches to check that waiting for the batches
 * returns a running batch's error.
 */
package kd.fi.v2.fah.task.maintask;

import static kd.fi.v2.fah.TestDatabase.rows;
import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.DataValueTypeEnum;
import kd.fi.v2.fah.constant.enums.ExtractTypeEnum;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.constant.enums.event.FahBillEvtStatusBaseDataEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.dto.openapi.condition.ConditionSettingPayload;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldCfg;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSet;
import kd.fi.v2.fah.models.event.eventrule.DynamicExtractFieldValueSetData;
import kd.fi.v2.fah.models.event.eventrule.EventRuleModelCfg;
import kd.fi.v2.fah.openapi.condition.ConditionSettingImportHelper;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.ProcessBillDataRootTaskInputParam;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.EventRuleUtils;
import kd.fi.v2.fah.utils.ExtractFieldUtils;

public class ProcessSingleBillTypeDataRootTaskV1Test {

    /**
     * All reads go to this route, which holds the bills, events, entries and request tables
     * queried here.
     */
    private static final DBRoute ROUTE = DBRoute.of("ai");

    @Before
    public void seed() throws Exception {
        // Every test starts from this seed; some tests run further scripts on top of it.
        runScripts("src/test/resources/seed/evt_xla_generate.sql");
    }

    @Test
    public void generatesEventsAndEntriesForMatchedBillsAndRecordsTheOthers() throws Exception {
        // Bill 61701 is expected to be booked, 61702 to fail and 61703 to be skipped; createEvents
        // waits only for the first two.
        long requestId = createEvents(61701L, 61702L, 61703L);

        // one event per entry of the CASH bill, each with its expense and payment line, entries done
        assertEquals(Arrays.asList("61711|2|2|2", "61712|2|2|2"), rows(ROUTE, "select h.fsourceentryid, h.fcreatestage, h.fcreatestatus,"
                + " (select count(*) from t_fah_event_line l where l.fid = h.fid) from t_fah_event_header h"
                + " where h.frequestid = ? order by h.fsourceentryid", requestId));
        // one balanced, numbered accounting entry per event in book 61501: expenses debit, cash credit
        assertEquals(Arrays.asList("61501|100.00|100.00|ORG-EVTAP-EVT2026-03", "61501|50.00|50.00|ORG-EVTAP-EVT2026-03"), rows(ROUTE, "select fbookid,"
                + " cast(floc_debitamt as decimal(10,2)), cast(floc_creditamt as decimal(10,2)), left(fnumber, 20)"
                + " from t_fah_ae_headers where frequestid = ? order by floc_debitamt desc", requestId));
        // Sums per account over both entries: 61601 takes the 150.00 credit and 61602 the 150.00
        // debit, which is 100.00 + 50.00.
        assertEquals(Arrays.asList("61601|0.00|150.00", "61602|150.00|0.00"), rows(ROUTE, "select faccountid,"
                + " cast(sum(flocal_debit) as decimal(10,2)), cast(sum(flocal_credit) as decimal(10,2)) from t_fah_ae_lines"
                + " where frequestid = ? group by faccountid order by faccountid", requestId));
        // the BANK bill matches no dispatch rule, the unaudited bill is skipped
        List<String> failed = rows(ROUTE, "select fsrcbillid, fmsg_code, fmsg from t_fah_task_fail_bills where frequestid = ?", requestId);
        // Exactly one bill fails; the prefix pins both its id and the unmatched-rule category,
        // while the message is only checked for the BANK pay mode.
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith("61702|" + BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE.getCode() + "|"));
        assertTrue(failed.get(0), failed.get(0).contains("paymode: BANK"));
        // The unaudited bill is recorded as skipped with the bill-status category rather than as
        // failed.
        assertEquals(Arrays.asList("61703|" + BillDataProcessErrorCategoryEnum.BILL_STATUS_ERROR.getCode()),
                rows(ROUTE, "select fsrcbillid, fmsg_code from t_fah_task_skip_bills where frequestid = ?", requestId));
        // 61701 and 61702 get statuses 4 and 5 with booked dates, while the skipped 61703 keeps
        // status 0 and no date.
        assertEquals(Arrays.asList("61701|4|2026-03-10 00:00:00", "61702|5|2026-03-11 00:00:00", "61703|0|null"),
                rows(ROUTE, "select fid, fevtstatus, fbookeddate from t_fah_demo_bill where fid between ? and 61703 order by fid", 61701L));
        // The request task still ends completed although one bill failed.
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue()),
                rows(ROUTE, "select fstatus from t_fah_request_task where fid = ?", requestId));
    }

    @Test
    public void aSchemeWithoutRulesFailsOnlyItsOwnBills() throws Exception {
        long requestId = startCreateEvents(61701L, 61704L);
        // startCreateEvents does not wait, and createEvents would wait for 61702, which is not in
        // this request, so this test waits on 61704 itself.
        waitForEvtStatus(61704L, FahBillEvtStatusBaseDataEnum.FAIL);

        // bill 61704 of the scheme without zones fails for want of a rule; bill 61701 of the other scheme is booked
        assertEquals(Arrays.asList("61704|" + BillDataProcessErrorCategoryEnum.UNMATCHED_GEN_RULE.getCode() + "|[分流规则中未配置事件规则]"),
                rows(ROUTE, "select fsrcbillid, fmsg_code, fmsg from t_fah_task_fail_bills where frequestid = ?", requestId));
        // 61701 reaches status 4 just as in the first test, so the other scheme's failure leaves
        // it untouched.
        assertEquals(Arrays.asList("61701|4", "61704|5"),
                rows(ROUTE, "select fid, fevtstatus from t_fah_demo_bill where fid in (?, 61704) order by fid", 61701L));
    }

    @Test
    public void billsWithAccountingEntriesAreSkippedWhenGeneratedAgain() throws Exception {
        // The first run books 61701; the second request asks again for that bill only.
        createEvents(61701L, 61702L, 61703L);

        long requestId = createEvents(61701L);

        // The rerun records 61701 as skipped with the category for bills that already have
        // entries.
        assertEquals(Arrays.asList("61701|" + BillDataProcessErrorCategoryEnum.XLA_CREATED.getCode()),
                rows(ROUTE, "select fsrcbillid, fmsg_code from t_fah_task_skip_bills where frequestid = ?", requestId));
        // The rerun creates no events, and the bill still has only the two entries from the first
        // run.
        assertEquals(Arrays.asList("0"), rows(ROUTE, "select count(*) from t_fah_event_header where frequestid = ?", requestId));
        assertEquals(Arrays.asList("2"), rows(ROUTE, "select count(*) from t_fah_ae_headers where fsrc_billid = ?", 61701L));
    }

    @Test
    public void ruleLinesFollowTheirConditionSettingAndBillsLeftWithoutLinesFail() throws Exception {
        long requestId = createEventsWithLineConditions(0, 1);

        // CASH and CHEQUE get both lines and a balanced entry per event; BANK, none and '' get no line
        assertEquals(Arrays.asList("82711|2|2", "82712|2|2", "82721|2|2", "82731|3|0", "82741|3|0", "82751|3|0"), rows(ROUTE,
                "select h.fsourceentryid, h.fcreatestatus, (select count(*) from t_fah_event_line l where l.fid = h.fid)"
                + " from t_fah_event_header h where h.frequestid = ? order by h.fsourceentryid", requestId));
        // Bill 82701 gets two entries and 82702 one; bills 82703 to 82705 get none.
        assertEquals(Arrays.asList("82701|100.00|100.00", "82701|50.00|50.00", "82702|80.00|80.00"), rows(ROUTE, "select fsrc_billid,"
                + " cast(floc_debitamt as decimal(10,2)), cast(floc_creditamt as decimal(10,2)) from t_fah_ae_headers"
                + " where frequestid = ? order by fsrc_billid, floc_debitamt desc", requestId));
        String failed = BillDataProcessErrorCategoryEnum.EVT_HAS_FAILED.getCode();
        // Those three bills fail with the failed-event category rather than the unmatched-rule
        // one.
        assertEquals(Arrays.asList("82703|" + failed, "82704|" + failed, "82705|" + failed), rows(ROUTE,
                "select fsrcbillid, fmsg_code from t_fah_task_fail_bills where frequestid = ? order by fsrcbillid", requestId));
        assertEquals(Arrays.asList("82701|4", "82702|4", "82703|5", "82704|5", "82705|5"),
                rows(ROUTE, "select fid, fevtstatus from t_fah_demo_bill where fid between ? and 82705 order by fid", 82701L));
        // The request still completes, and its fail-bill count is the three failed bills.
        assertEquals(Arrays.asList(TaskStatusEnum.COMPLETED.getCodeStringValue() + "|3"),
                rows(ROUTE, "select fstatus, ffailbillcnt from t_fah_request_task where fid = ?", requestId));
    }

    @Test
    public void aLineOfALineTypeTheSettingDoesNotTargetFailsAsMissingItsCondition() throws Exception {
        // Position 2 is added to the targeted lines, so the fee line type now carries a condition
        // too.
        long requestId = createEventsWithLineConditions(0, 1, 2);

        // the fee line's type is not a target of the setting: each event gets its failure row and fails
        assertEquals(Arrays.asList("82711|3|事件行无法匹配生成条件。", "82712|3|事件行无法匹配生成条件。", "82721|3|事件行无法匹配生成条件。",
                "82731|3|事件行无法匹配生成条件。", "82741|3|事件行无法匹配生成条件。", "82751|3|事件行无法匹配生成条件。"), rows(ROUTE,
                "select h.fsourceentryid, h.fcreatestatus, l.fmsg from t_fah_event_header h join t_fah_event_line_tmp l on l.fid = h.fid"
                + " where h.frequestid = ? and l.flinetypeid = 82097 order by h.fsourceentryid", requestId));
        // All five bills of the request fail, one row each, although six events failed.
        assertEquals(Arrays.asList("5"), rows(ROUTE, "select count(*) from t_fah_task_fail_bills where frequestid = ?", requestId));
    }

    @Test
    public void aPreviewMakesInterfaceVouchersOfTheTemporaryEntriesAndTracksThem() throws Exception {
        Map<String, Object> option = new HashMap<>();
        // The preview flag and the PREVIEW_INTERFACE_VOUCHER code mark this request as a preview.
        option.put("opr", "generate");
        option.put("isPreview", true);
        ProcessBillDataRootTaskInputParam inputParam = new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.PREVIEW_INTERFACE_VOUCHER.getCode(), "fah_demo_bill", Arrays.asList(61701L), option);

        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);

        // The request id is read back from inputParam after executeTask.
        long requestId = inputParam.getRequestId();
        // one previewed voucher per entry of bill 61701, each tracked to its voucher; the formal tables stay empty
        assertEquals(Arrays.asList("100.00", "50.00"), rows(ROUTE, "select cast(fdebitlocamount as decimal(10,2)) from t_fah_voucher_if"
                + " where frequestid = ? order by fdebitlocamount desc", requestId));
        // Two tracker rows point at two distinct voucher headers, one for each previewed voucher.
        assertEquals(Arrays.asList("2|2"), rows(ROUTE, "select count(*), count(distinct fgl_header_id) from t_fah_evt_tracker_tmp where frequestid = ?", requestId));
        // The request id is bound twice, once for each subquery.
        assertEquals(Arrays.asList("0|0"), rows(ROUTE, "select (select count(*) from t_fah_ae_headers where frequestid = ?),"
                + " (select count(*) from t_fah_evt_tracker where frequestid = ?)", requestId, requestId));
    }

    @Test
    public void entryAccountsComeFromThePublishedConditionSettingAndTheValueMapping() throws Exception {
        // Both extra scripts run before the account payload is imported.
        runScripts("src/test/resources/seed/evt_line_condition.sql", "src/test/resources/seed/evt_acct_accounts.sql");
        Long settingId = importAndPublish("condition_acct.json");
        // Value set 83172 takes the new setting's id as its text value, since that id is only
        // known once the import has run.
        DB.update(ROUTE, "update t_fah_dynextfld_valset set ftextvalue = ? where fid = ?", new Object[]{String.valueOf(settingId), 83172L});
        // createEvents cannot be used here because its waits are tied to 61701 and 61702, so this
        // test waits on both of its own bills for FINAL.
        long requestId = startCreateEvents(82701L, 82702L);
        waitForEvtStatus(82701L, FahBillEvtStatusBaseDataEnum.FINAL);
        waitForEvtStatus(82702L, FahBillEvtStatusBaseDataEnum.FINAL);

        // per bill entry the debit account of the condition (Travel 6602, else CASH 6601, else 6603) and
        // the credit account of the mapping (CASH 1001, CHEQUE 1002)
        assertEquals(Arrays.asList("82701|82711|82602|82601", "82701|82712|83604|82601", "82702|82721|83605|83602"),
                rows(ROUTE, "select h.fsrc_billid, l.fsrc_billentryid,"
                + " max(case when l.fentrydc = 1 then l.faccountid end), max(case when l.fentrydc = -1 then l.faccountid end)"
                + " from t_fah_ae_lines l join t_fah_ae_headers h on h.fid = l.fid where h.frequestid = ?"
                + " group by h.fsrc_billid, l.fsrc_billentryid order by l.fsrc_billentryid", requestId));
    }

    @Test
    public void cancellingTheBatchesWaitsForTheRunningBatchAndReturnsItsError() throws Exception {
        // started signals that the batch has entered getBillType; release holds it there until
        // this thread is waiting.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // getBillType blocks until released and then throws, so the batch ends with this error.
        BuildEvtBatchInfo batch = new BuildEvtBatchInfo(0L, 1L, "fah_demo_bill", Arrays.asList(61701L)) {
            @Override
            public String getBillType() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("batch failed");
            }
        };
        Map<String, Object> option = new HashMap<>();
        option.put("opr", "generate");
        ProcessSingleBillTypeDataRootTaskV1 rootTask = new ProcessSingleBillTypeDataRootTaskV1(new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.CREATE_EVENT.getCode(), "fah_demo_bill", Arrays.asList(61701L), option)) {
            @Override
            protected Class[] _getSubTask_Classes() {
                // The root task's only subtask class is the batch's own anonymous class.
                return new Class[]{batch.getClass()};
            }
        };
        try {
            // The batch then runs on another thread; started.await returns once it is inside
            // getBillType.
            rootTask.onBatchCompleted(rootTask, 0, batch, false);
            started.await();
            // the batch ends once this thread waits for it
            Thread waiter = Thread.currentThread();
            // The helper releases the batch only when this thread is WAITING, that is inside
            // waitAllBatchFinish, so the wait covers a batch still running; it stops spinning
            // early if release is already counted down.
            new Thread(() -> {
                while (release.getCount() > 0 && waiter.getState() != Thread.State.WAITING) {
                    Thread.yield();
                }
                release.countDown();
            }).start();

            // Called with true; the returned list holds the exception thrown by the running batch.
            List<Exception> errors = rootTask.waitAllBatchFinish(true);

            assertEquals(1, errors.size());
            assertEquals("batch failed", errors.get(0).getMessage());
        } finally {
            // A second count-down frees a batch still blocked if an assertion failed earlier; the
            // request's shared cache is then removed.
            release.countDown();
            FahTaskShareCacheFactory.getInstance().removeCacheService(rootTask.getRequestId());
        }
    }

    /** Starts a CREATE_EVENT request for the demo bills and waits for their status write-back; returns the request id. */
    private static long createEvents(Long... billIds) throws Exception {
        long requestId = startCreateEvents(billIds);
        // the bills' event status is written back on a pool thread
        waitForEvtStatus(61701L, FahBillEvtStatusBaseDataEnum.FINAL);
        // These waits are fixed to bills 61701 and 61702 whatever ids are passed, so tests on
        // other bills call startCreateEvents and wait themselves.
        waitForEvtStatus(61702L, FahBillEvtStatusBaseDataEnum.FAIL);
        return requestId;
    }

    /** Runs a CREATE_EVENT request for the demo bills; returns the request id. */
    private static long startCreateEvents(Long... billIds) throws Exception {
        Map<String, Object> option = new HashMap<>();
        option.put("opr", "generate");
        ProcessBillDataRootTaskInputParam inputParam = new ProcessBillDataRootTaskInputParam(0L,
                FahEventGenOprEnum.CREATE_EVENT.getCode(), "fah_demo_bill", Arrays.asList(billIds), option);
        // The bills' status write-back happens later on a pool thread, so callers wait for it
        // separately.
        FahDataProcessTaskFactory.getInstance().executeTask(inputParam);
        return inputParam.getRequestId();
    }

    /** Imports the condition setting of the seed payload file through the OpenAPI and publishes it; returns its id. */
    private static Long importAndPublish(String payloadFile) throws Exception {
        // Reads the payload file as UTF-8 JSON, imports it and keeps the created setting's primary
        // key.
        Long settingId = new ConditionSettingImportHelper().importPayload(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/seed/" + payloadFile)), StandardCharsets.UTF_8), ConditionSettingPayload.class)).getPkId();
        // Publishing must succeed before the setting is referenced by any rule.
        assertTrue(OperationServiceHelper.executeOperate("publish", "fah_condition_setting", new Object[]{settingId}).isSuccess());
        return settingId;
    }

    /**
     * Imports and publishes the event-line condition setting, puts it on the rule lines at the given
     * positions (enabling them) through the rule's save entry, points the accounting lines at the
     * saved event lines and generates events for the five bills; returns the request id.
     */
    private static long createEventsWithLineConditions(int... lines) throws Exception {
        runScripts("src/test/resources/seed/evt_line_condition.sql");
        Long settingId = importAndPublish("condition_lines.json");
        // Loads rule 82001 and sets its old id to that same id before it is saved.
        EventRuleModelCfg model = EventRuleUtils.loadEventRuleModelForSetting(82001L);
        model.setOldId(82001L);
        DynamicExtractFieldCfg pageField = ExtractFieldUtils.loadDynamicExtractFieldCfg("fah_evt_gen_rule", "entry_condition");
        // For each position a Boolean condition-extract value set carries the setting id; it is
        // wrapped under branch 82107 plus the position, and the rule line at that position is
        // enabled with it.
        for (int line : lines) {
            DynamicExtractFieldValueSet valueSet = new DynamicExtractFieldValueSet();
            valueSet.setGetValueType(ExtractTypeEnum.CONDITION_EXTRACT);
            valueSet.setOutputDataType(DataValueTypeEnum.Bool);
            valueSet.setTextValue(String.valueOf(settingId));
            valueSet.setDynExtFieldCfg(pageField);
            DynamicExtractFieldValueSetData condition = new DynamicExtractFieldValueSetData();
            condition.setBranchId(82107L + line);
            condition.setFieldValueSetList(new ArrayList<>(Arrays.asList(valueSet)));
            model.getValues()[line].setEnable(true);
            model.getValues()[line].setConditionCfg(condition);
        }
        // The test expects saveEvtRule to return null.
        assertNull(EventRuleUtils.saveEvtRule(model));
        // Each accounting line of rule 82401 is pointed at the entry of rule 82001 with the same
        // sequence number, so accounting lines refer to the entries as saved.
        DB.update(ROUTE, "update t_fah_evt_acctline set feventlineruleid = (select r.fentryid from t_fah_evtline_gen_rule r"
                + " where r.fid = 82001 and r.fseq = t_fah_evt_acctline.fseq) where facctruleid = ?", new Object[]{82401L});
        long requestId = startCreateEvents(82701L, 82702L, 82703L, 82704L, 82705L);
        waitForEvtStatus(82702L, lines.length == 2 ? FahBillEvtStatusBaseDataEnum.FINAL : FahBillEvtStatusBaseDataEnum.FAIL);
        // Bill 82705 fails in both setups.
        waitForEvtStatus(82705L, FahBillEvtStatusBaseDataEnum.FAIL);
        return requestId;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and returns without error on timeout,
     * leaving the later assertions to show a missing status.
     */
    private static void waitForEvtStatus(long billId, FahBillEvtStatusBaseDataEnum status) throws InterruptedException {
        for (int i = 0; i < 200 && !rows(ROUTE, "select fevtstatus from t_fah_demo_bill where fid = ?", billId)
                .contains(String.valueOf(status.getId())); i++) {
            Thread.sleep(50);
        }
    }
}
