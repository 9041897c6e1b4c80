/*
 * Gathers the errors of a task by event id (XLA generation) or accounting-header id (GL submit).
 * When the task ends normally, the bills behind those ids are written with their messages to the
 * failed bills table of the request (category 9 for events, 10 for a GL submit); when it ends with
 * an error, only a log line is written.
 */
package kd.fi.v2.fah.task.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.ai.util.DapBuildVoucherCommonUtil;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.BillDataProcessErrorCategoryEnum;
import kd.fi.v2.fah.models.xla.GenerateXLAErrorCode;

/**
 * 生成子分类账分录(或凭证)过程中的错误报告: 按事件收集错误信息; 任务正常结束时, 把有错误的事件所属单据及错误信息
 * 记入请求的失败单据(t_fah_task_fail_bills); 任务异常结束时只记录日志.
 */
public class BuildVoucherReportInfoContext {

    private static final Log logger = LogFactory.getLog(BuildVoucherReportInfoContext.class);

    /**
     * 错误信息(t_fah_task_fail_bills.fmsg)的最大长度
     */
    private static final int Max_Msg_Length = 2000;

    /**
     * Its only value is used here just in log messages.
     */
    public enum ReportBuildType {
        /**
         * 事件生成子分类账分录
         */
        GENXLAVOUCHER,
    }

    private final long requestId;

    private final String billEntityName;

    private final ReportBuildType buildType;

    /**
     * 事件ID -> 错误信息
     */
    private final Map<Long, Set<String>> errorMessages = new LinkedHashMap<>(16);

    /**
     * Both end methods set this under the object lock, so whichever end method runs first wins and
     * fail bills are saved at most once.
     */
    private volatile boolean ended;

    public BuildVoucherReportInfoContext(long requestId, String billEntityName, ReportBuildType buildType) {
        this.requestId = requestId;
        this.billEntityName = billEntityName;
        this.buildType = buildType;
    }

    public void genErrorMessage(Long eventId, GenerateXLAErrorCode errorCode) {
        genErrorMessage(eventId, errorCode.getErrorMessage());
    }

    public synchronized void genErrorMessage(Long eventId, String errorMessage) {
        // Events with a null id are ignored.
        if (eventId == null) {
            return;
        }
        // The id is kept even when the message is blank, so its bill still gets a fail row with
        // the category's default text. Messages are trimmed, and the set drops duplicates in
        // first-seen order: "a" and " a " become one entry.
        Set<String> messages = errorMessages.computeIfAbsent(eventId, k -> new LinkedHashSet<>(2));
        if (errorMessage != null && !errorMessage.trim().isEmpty()) {
            messages.add(errorMessage.trim());
        }
    }

    public void genBatchErrorMessage(Collection<Long> eventIds, GenerateXLAErrorCode errorCode) {
        genBatchErrorMessage(eventIds, errorCode.getErrorMessage());
    }

    /**
     * Each id takes the lock separately, so a concurrent reader may see only part of a batch.
     */
    public void genBatchErrorMessage(Collection<Long> eventIds, String errorMessage) {
        if (eventIds == null) {
            return;
        }
        for (Long eventId : eventIds) {
            genErrorMessage(eventId, errorMessage);
        }
    }

    public synchronized Map<Long, Set<String>> getErrorMessages() {
        // A new map is returned, but its sets are the live ones this object keeps adding to.
        return new LinkedHashMap<>(errorMessages);
    }

    /**
     * 任务正常结束: 错误信息按单据记入请求的失败单据
     */
    public synchronized void taskToEnd() {
        if (ended) {
            return;
        }
        ended = true;
        // With no collected errors, no query or insert is run.
        if (!errorMessages.isEmpty()) {
            saveFailBills();
        }
    }

    /**
     * 任务异常结束: 只记录日志, 错误由调用方抛出
     */
    public synchronized void onTaskErrorEnd() {
        if (ended) {
            return;
        }
        ended = true;
        logger.error(String.format("%s task of request %d (%s) ended with error, event errors collected: %d",
                buildType, requestId, billEntityName, errorMessages.size()));
    }

    protected void saveFailBills() {
        // billInfo keeps the first row found for each bill, in insertion order; billMessages
        // merges the messages of all its ids.
        Map<Long, Object[]> billInfo = new LinkedHashMap<>(errorMessages.size());
        Map<Long, Set<String>> billMessages = new HashMap<>(errorMessages.size());
        // 报告的Id为事件Id(生成分录)或会计分录头Id(提交总账凭证)
        String[] selects = {"select a.fid, a.fsrc_billid, a.fsrc_billno, a.fdispatchid, a.fdispatchversion from t_fah_event_header a where ",
                "select a.fid, a.fsrc_billid, a.fsrc_billno, e.fdispatchid, e.fdispatchversion from t_fah_ae_headers a"
                        + " left join t_fah_event_header e on e.fid = a.fsrceventid where "};
        // 事件的单据生成失败, 会计分录头的单据提交总账凭证失败
        BillDataProcessErrorCategoryEnum[] categories = {BillDataProcessErrorCategoryEnum.EVT_HAS_FAILED,
                BillDataProcessErrorCategoryEnum.GL_VCH_SUBMIT_FAILED};
        // Every collected id is looked up first in the event headers and then in the accounting
        // headers. When a bill is found in both passes, putIfAbsent keeps the event category. Ids
        // found in neither table produce no row.
        for (int i = 0; i < selects.length; i++) {
            // The ids are passed to splitbatch with size 1000, and each returned list becomes one
            // IN query per table.
            for (List<Long> eventIds : DapBuildVoucherCommonUtil.splitbatch(new ArrayList<>(errorMessages.keySet()), 1000)) {
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.append(selects[i], new Object[0]);
                sqlBuilder.appendIn("a.fid", eventIds.toArray());
                try (DataSet dataSet = DB.queryDataSet("BuildVoucherReportInfoContext.saveFailBills", FAHCommonConstant.AI, sqlBuilder)) {
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        Long billId = row.getLong("fsrc_billid");
                        // Array layout: bill number, dispatch id, dispatch version, category; the
                        // insert loop reads it back by these positions.
                        billInfo.putIfAbsent(billId, new Object[]{row.getString("fsrc_billno"), row.getLong("fdispatchid"), row.getInteger("fdispatchversion"), categories[i]});
                        // Several ids of one bill merge into that bill's single message set.
                        billMessages.computeIfAbsent(billId, k -> new LinkedHashSet<>(2)).addAll(errorMessages.get(row.getLong("fid")));
                    }
                }
            }
        }
        // If no id matched any header, no ids are generated and nothing is inserted.
        if (billInfo.isEmpty()) {
            return;
        }
        // One new id per bill, consumed through index in the same order that billInfo is iterated.
        long[] ids = DB.genLongIds("t_fah_task_fail_bills", billInfo.size());
        List<Object[]> params = new ArrayList<>(billInfo.size());
        int index = 0;
        for (Map.Entry<Long, Object[]> entry : billInfo.entrySet()) {
            Object[] info = entry.getValue();
            BillDataProcessErrorCategoryEnum category = (BillDataProcessErrorCategoryEnum) info[3];
            // Messages are joined with spaces. The result is empty only when every id of the bill
            // had a blank message, and then the category's description text is used.
            String msg = String.join(" ", billMessages.get(entry.getKey()));
            if (msg.isEmpty()) {
                msg = category.getDesc().loadKDString();
            }
            // A 2500-character message keeps its first 2000 characters.
            if (msg.length() > Max_Msg_Length) {
                msg = msg.substring(0, Max_Msg_Length);
            }
            // Null header values are written as "-", 0L and 0 instead.
            params.add(new Object[]{ids[index++], requestId, billEntityName, entry.getKey(), info[0] == null ? "-" : info[0],
                    info[1] == null ? 0L : info[1], info[2] == null ? 0 : info[2], msg, category.getCode()});
        }
        // The batch insert runs inside a transaction handle opened with requiresNew for this
        // method, which the try block closes.
        try (TXHandle h = TX.requiresNew("BuildVoucherReportInfoContext.saveFailBills")) {
            DB.executeBatch(FAHCommonConstant.AI, "insert into t_fah_task_fail_bills (fid, frequestid, fbilltype, fsrcbillid, fsrcbillno, "
                    + "fdispatchid, fdispatchversion, fmsg, fmsg_code) values (?,?,?,?,?,?,?,?,?)", params);
        }
        logger.info(String.format("%s task of request %d (%s) ended at %s, failed bills: %d", buildType, requestId, billEntityName, new Date(), params.size()));
    }

    public long getRequestId() {
        return requestId;
    }

    public String getBillEntityName() {
        return billEntityName;
    }

    public ReportBuildType getBuildType() {
        return buildType;
    }
}
