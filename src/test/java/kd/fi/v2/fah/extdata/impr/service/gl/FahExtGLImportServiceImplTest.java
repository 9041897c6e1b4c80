/*
 * Drives the external GL import service end to end. A request is registered synchronously, a
 * background worker then processes it, and the tests poll the request-task table until a final
 * status appears before checking the event, accounting, line, tracker and change-capture tables.
 * The tests cover a successful import, an undo (operation D) of an imported voucher, a failure
 * once the accounting-purpose configuration is removed, and a request rejected by field
 * validation. Every read goes through rows, which flattens each row into a pipe-joined string with
 * decimals fixed to two places, so expectations can be plain text.
 */
package kd.fi.v2.fah.extdata.impr.service.gl;

import static kd.fi.v2.fah.TestDatabase.runScripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.v2.fah.dto.FahExtDataImportMServiceParam;
import kd.fi.v2.fah.extdata.impr.common.dto.RegistrationResultDTO;
import kd.fi.v2.fah.extdata.impr.common.dto.ValidationResultDTO;

public class FahExtGLImportServiceImplTest {

    /**
     * The ai route is used by every query in this class and by the configuration delete.
     */
    private static final DBRoute ROUTE = DBRoute.of("ai");

    private final FahExtGLImportServiceImpl service = FahExtGLImportServiceImpl.getInstance();

    @Before
    public void seed() throws Exception {
        runScripts("src/test/resources/seed/ext_gl_import.sql");
    }

    @Test
    public void importRunsInTheBackgroundIntoEventAndEntryTablesAndIsReportedDone() throws Exception {
        // Registration only reports that the request was accepted; the import finishes later in
        // the background, hence the wait that follows.
        assertTrue(service.regExtDataImportLog(param("I", 808001L, 808002L)).isSuccess());
        // The task is found through the batch entry of bill 808001 and operation I; its id is then
        // used to read the task's type and status.
        long taskId = awaitTask("I", 808001L);

        // Taking get(0) relies on the task row existing, which awaitTask has already ensured.
        assertEquals("A|4", rows("select ftasktype, fstatus from t_fah_request_task where fid = ?", taskId).get(0));
        // one event and one accounting header per voucher, both with the batch entry id and the purpose of book and org
        assertEquals(Arrays.asList("808001|80861|4|EXT-0001|80851|4|100.00", "808002|80861|4|EXT-0002|80851|4|250.00"),
                rows("select e.fsrc_billid, e.fevttypeid, e.fstatus, a.fnumber, a.facctpurposeid, a.fstatus, a.floc_debitamt"
                        + " from t_fah_event_header e inner join t_fah_ae_headers a on a.fid = e.fid"
                        + " where e.fsrc_billid in (808001, 808002) order by e.fsrc_billid"));
        // a line takes the amount of its side: debit for direction 1, credit otherwise
        assertEquals(Arrays.asList("8080011|100.00", "8080012|100.00", "8080021|250.00", "8080022|250.00"),
                rows("select fsrcbillentryid, famount from t_fah_event_line where fsrcbillentryid in (8080011, 8080012, 8080021, 8080022)"
                        + " order by fsrcbillentryid"));
        // Each voucher ends with one tracker in status 4.
        assertEquals(Arrays.asList("808001|4", "808002|4"),
                rows("select fgl_header_id, fstatus from t_fah_evt_tracker where fsrc_billid in (808001, 808002) order by fgl_header_id"));
        // The two vouchers hold four tracker entries between them, as many as their event lines
        // above.
        assertEquals("4", rows("select count(*) from t_fah_evt_tracker_en where fgl_header_id in (808001, 808002)").get(0));

        // The status query takes no operation type; its result maps each status to the bill ids in
        // that status.
        RegistrationResultDTO<Map<String, List<Long>>> status = service.queryExtDataImportStatus(param(null, 808001L, 808002L));
        // sorted orders each id list in place, so the check does not depend on the order the
        // service returns the ids in.
        assertEquals(Collections.singletonMap("4", Arrays.asList(808001L, 808002L)), sorted(status.getResultData()));
    }

    @Test
    public void undoRequestDiscardsTheImportedVoucherAndRecordsItsEventAsPendingCdcChange() throws Exception {
        service.regExtDataImportLog(param("I", 808001L, 808002L));
        awaitTask("I", 808001L);
        // Read before the undo so that the change-capture row can be matched against this
        // accounting header id.
        String headerId = rows("select fid from t_fah_ae_headers where fsrc_billid = 808001").get(0);

        // Only 808001 is undone; 808002 stays as a control that must keep status 4.
        assertTrue(service.regExtDataImportLog(param("D", 808001L)).isSuccess());
        long undoTaskId = awaitTask("D", 808001L);
        // the task's status is written in its own transaction, before the undo's transaction commits
        for (int i = 0; i < 100 && rows("select fstatus from t_fah_evt_tracker where fsrc_billid = 808001").contains("4"); i++) {
            // Waits at most 100 × 50 ms = 5 s for the tracker to leave status 4; if it never does,
            // the loop ends and the assertions below fail.
            Thread.sleep(50);
        }

        // The undo task is stored with type B, although the request's operation was D.
        assertEquals("B|4", rows("select ftasktype, fstatus from t_fah_request_task where fid = ?", undoTaskId).get(0));
        // The undo sets the event, the accounting header and the tracker of 808001 to 9 and leaves
        // all three of 808002 at 4.
        assertEquals(Arrays.asList("808001|9|9|9", "808002|4|4|4"),
                rows("select e.fsrc_billid, e.fstatus, a.fstatus, t.fstatus from t_fah_event_header e"
                        + " inner join t_fah_ae_headers a on a.fid = e.fid inner join t_fah_evt_tracker t on t.fid = a.fid"
                        + " where e.fsrc_billid in (808001, 808002) order by e.fsrc_billid"));
        // The tracker entries of the undone voucher are removed, so only 808002 still has any.
        assertEquals(Collections.singletonList("808002"),
                rows("select distinct fgl_header_id from t_fah_evt_tracker_en where fgl_header_id in (808001, 808002)"));
        // Exactly one change row is kept under the undo task's id, pointing at the discarded
        // header, with operation type 1 and status 0.
        assertEquals(Collections.singletonList(headerId + "|1|0"),
                rows("select fsrcrecid, fopertype, fstatus from t_fah_cdc_changed_evts where frequestid = ?", undoTaskId));
    }

    @Test
    public void voucherWithoutAccountingPurposeFailsTheTaskAndStoresNothing() throws Exception {
        // Removes accounting-book configuration 80851, the purpose id that a successful import
        // writes into facctpurposeid, so that the import has no purpose to use.
        DB.execute(ROUTE, "delete from t_fah_evt_accountbookcfg where fid = 80851");

        service.regExtDataImportLog(param("I", 808001L, 808002L));
        long taskId = awaitTask("I", 808001L);

        // the final status is written before the task's message, in a second update
        List<String> task = rows("select fstatus, fmsg from t_fah_request_task where fid = ?", taskId);
        // Polls up to 100 × 100 ms for the message, re-reading the row each round, because the
        // status alone may already be final.
        for (int i = 0; i < 100 && !task.get(0).contains("ORG-808"); i++) {
            Thread.sleep(100);
            task = rows("select fstatus, fmsg from t_fah_request_task where fid = ?", taskId);
        }
        // The row text is the status, then the message; it must begin with failure status 8, and
        // the text itself serves as the failure message.
        assertTrue(task.get(0), task.get(0).startsWith("8|") && task.get(0).contains("ORG-808"));
        // Neither voucher leaves an event header or an event line behind.
        assertEquals("0", rows("select count(*) from t_fah_event_header where fsrc_billid in (808001, 808002)").get(0));
        assertEquals("0", rows("select count(*) from t_fah_event_line where fsrcbillentryid in (8080011, 8080012)").get(0));
    }

    @Test
    public void requestWithInvalidFieldsGetsTheErrorsBackAndNothingIsStored() {
        // Three fields are made invalid at once: the operation type X, the id list holding 808001
        // twice, and, on the next line, an empty source system type.
        FahExtDataImportMServiceParam param = param("X", 808001L, 808001L);
        param.setSrcSysType(null);

        RegistrationResultDTO<Boolean> result = service.regExtDataImportLog(param);

        assertFalse(result.isSuccess());
        Set<String> fields = result.getValidationResult().getFieldErrors().stream()
                .map(ValidationResultDTO.FieldError::getField).collect(Collectors.toCollection(TreeSet::new));
        assertEquals(new TreeSet<>(Arrays.asList("operType", "srcDataIds", "srcSysType")), fields);
        // No batch entry exists for the bill, so nothing of the rejected request reached the batch
        // tables.
        assertEquals("0", rows("select count(*) from t_fah_task_batch_en where fsrcbillid = 808001").get(0));
    }

    /**
     * Every request uses source system 0 and table t_gl_voucher. The ids are copied into an
     * ArrayList rather than kept in the fixed-size Arrays.asList view.
     */
    private static FahExtDataImportMServiceParam param(String operType, Long... ids) {
        FahExtDataImportMServiceParam param = new FahExtDataImportMServiceParam();
        param.setSrcSysType("0");
        param.setSrcDataTable("t_gl_voucher");
        param.setOperType(operType);
        param.setSrcDataIds(new ArrayList<>(Arrays.asList(ids)));
        return param;
    }

    /** Waits until the background worker has finished the request task of the bill and change type. */
    private static long awaitTask(String operType, long billId) throws InterruptedException {
        // Joins the task to its batch and the batch entry, so a task is found from a bill id and
        // the operation held in fsrcreopr.
        String sql = "select t.fid, t.fstatus from t_fah_request_task t inner join t_fah_task_batch b on b.frequestid = t.fid"
                + " inner join t_fah_task_batch_en e on e.fid = b.fid where e.fsrcbillid = ? and t.fsrcreopr = ?";
        // Tries up to 300 × 100 ms = 30 s, and checks only the first matching row in each round.
        for (int i = 0; i < 300; i++) {
            try (DataSet dataSet = DB.queryDataSet("test", ROUTE, sql, new Object[]{billId, operType})) {
                if (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // 4 and 8 are the final statuses these tests assert (done and failed); any
                    // other status means the worker has not finished.
                    if ("4".equals(row.getString("fstatus")) || "8".equals(row.getString("fstatus"))) {
                        return row.getLong("fid");
                    }
                }
            }
            Thread.sleep(100);
        }
        // Thrown as an AssertionError, so a timeout is reported as a test failure with the bill
        // id.
        throw new AssertionError("request task of bill " + billId + " not finished");
    }

    private static Map<String, List<Long>> sorted(Map<String, List<Long>> map) {
        // Sorts every list in place and returns the same map instance.
        map.values().forEach(Collections::sort);
        return map;
    }

    private static List<String> rows(String sql, Object... params) {
        List<String> rows = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet("test", ROUTE, sql, params)) {
            for (Row row : dataSet) {
                List<String> values = new ArrayList<>();
                for (Object value : row.values()) {
                    // BigDecimals are set to scale 2 with HALF_UP, so 100 and 100.000 both read
                    // 100.00; all other values go through String.valueOf, so a null reads as
                    // "null".
                    values.add(value instanceof java.math.BigDecimal
                            ? ((java.math.BigDecimal) value).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
                            : String.valueOf(value));
                }
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }
}
