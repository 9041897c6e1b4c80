/*
 * Keeps the CDC request task row in t_fah_CDC_Request_Task up to date as its group tasks in
 * t_fah_cdc_grptask run: it marks the start, rolls up counts from the group tasks at finish or on
 * progress, records sync stages and step errors, and closes the initial VLA sync group task. Most
 * methods build an UPDATE whose optional SET clauses come from non-null arguments, filling a `%s`
 * slot in a template and adding parameters in the same order as their placeholders. Writes go
 * through the FAH route, mostly inside a `TX.required()` transaction; stage changes use
 * `TX.requiresNew()`, and the sync-progress rollup also takes a distributed lock.
 */
package kd.fi.vla.fah.dao.cdc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;

public class FahCDCRequestTaskDaoImpl extends FahBaseDaoImpl {
    private static final Log logger = LogFactory.getLog(FahCDCRequestTaskDaoImpl.class);

    public static final int Copy_CDC_BatchSize = 2000;

    /**
     * Shared singleton, created eagerly; it holds no mutable state, so callers share it across
     * threads.
     */
    private static final FahCDCRequestTaskDaoImpl instance = new FahCDCRequestTaskDaoImpl();

    public static FahCDCRequestTaskDaoImpl getInstance() {
        return instance;
    }

    static final String Start_CDC_Request_Task = "UPDATE t_fah_CDC_Request_Task SET fLastUpdateTime = ?, " +
            "fStatus = ?, fExcuteStartTime = ? WHERE fid = ?";

    /**
     * Sets status to PROCESSING and stamps the last-update and start times with the same instant;
     * the result is whatever `DB.execute` reports for the single-row update by fid.
     */
    public boolean startCDCRequestTask(long requestTaskId) {
        try (TXHandle tx = TX.required()) {
            Date time = new Date(System.currentTimeMillis());
            return DB.execute(FAHCommonConstant.FAH, Start_CDC_Request_Task,
                    new Object[]{time, TaskStatusEnum.PROCESSING.getCodeStringValue(),
                    time, requestTaskId});
        }
    }

    static final String Update_CDC_Request_Task_Finish = "UPDATE t_fah_CDC_Request_Task SET fLastUpdateTime = ?, " +
            "fExcuteEndTime = ?, fStatus = ?, fTotalBatchCnt = ?, fTotalRecCnt = ? %s WHERE fid = ?";

    static final String Get_CDC_Request_Task_RecCnt = "select count(1), sum(freccnt) from t_fah_cdc_grptask tfcg " +
            "where fschemeid =? and frequestId = ?";

    public boolean finishCDCRequestTask(
            long schemeId, long requestTaskId, TaskStatusEnum status, String msg, boolean autoUpdateSuccessCnt) {
        // The group-task counts are read while the SQL is built, before the transaction below is
        // opened.
        PairTuple<String, Object[]> SQLInfo = _build_finishCDCRequestTask(
                schemeId, requestTaskId, status, msg, autoUpdateSuccessCnt);
        try (TXHandle tx = TX.required()) {
            return FahDB.execute(FAHCommonConstant.FAH, SQLInfo.getKey(), SQLInfo.getValue());
        }
    }

    /**
     * Builds the finish UPDATE and its parameters from the group-task totals for this scheme and
     * request. For example, three group tasks with freccnt 100, 200 and 300 give fTotalBatchCnt =
     * 3 and fTotalRecCnt = 600, and also the success counts when autoUpdateSuccessCnt is true.
     */
    protected PairTuple<String, Object[]> _build_finishCDCRequestTask(
            long schemeId, long requestTaskId, TaskStatusEnum status, String msg, boolean autoUpdateSuccessCnt) {
        Integer[] statistics = getTableSingleRowValue(FAHCommonConstant.FAH, Get_CDC_Request_Task_RecCnt,
                new Object[]{schemeId, requestTaskId}, row -> {
                    Integer[] result = new Integer[2];
                    result[0] = row.getInteger(0);
                    result[1] = row.getInteger(1);
                    return result;
                });
        // With no matching group tasks, sum(freccnt) comes back null; nulls and a missing row both
        // become 0 so no NULL is written into the count columns.
        if (statistics == null) {
            statistics = new Integer[]{0, 0};
        } else {
            if (statistics[0] == null) {
                statistics[0] = 0;
            }
            if (statistics[1] == null) {
                statistics[1] = 0;
            }
        }
        Date time = new Date(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        // The order here must follow the placeholders: two times, status, batch count, record
        // count, then the optional success pair, the optional message and finally fid.
        List<Object> param = new ArrayList<>(5);
        param.add(time);
        param.add(time);
        param.add(status.getCodeStringValue());
        param.add(statistics[0]);
        param.add(statistics[1]);
        if (autoUpdateSuccessCnt) {
            builder.append(", fSuccessBatchCnt = ?, fSuccessRecCnt=?");
            param.add(statistics[0]);
            param.add(statistics[1]);
        }
        if (msg != null) {
            builder.append(", fMsg_Tag = ? ");
            param.add(msg);
        }
        param.add(requestTaskId);
        // With autoUpdateSuccessCnt true and msg null, the `%s` slot becomes ", fSuccessBatchCnt =
        // ?, fSuccessRecCnt=?" and the array holds eight values.
        return new PairTuple<>(
                String.format(Update_CDC_Request_Task_Finish, builder), param.toArray());
    }


    static final String Completed_VLA_Initial_Sync_CDC_Task = "update t_fah_cdc_grptask set fChildProcessStatus='4', " +
            "fvlasyncstatus=?, fErrorMsg=?, fVLASyncEndTime=?, fEndTime=?\n" +
            "where fschemeid = (select fschemeid from t_fah_VLA_Model where fid = ?)\n" +
            " and fcdctype ='8'  and fstatus ='4' and fvlasyncstatus ='2' and fsrcrefid = ?";

    /**
     * vlaModelId fills two placeholders: once to look up the scheme through t_fah_VLA_Model and
     * once as fsrcrefid. A blank message marks the sync COMPLETED and writes an empty error text.
     * Any other message marks it FAILURE and is stored as given. Only group tasks already matching
     * the type and status filters in the SQL are changed. No transaction is opened here.
     */
    public boolean completed_vla_initial_sync_cdc_task(long vlaModelId, String errorMsg) {
        Date time = new Date(System.currentTimeMillis());
        String vlaSyncStatus;
        if (StringUtils.isBlank(errorMsg)) {
            vlaSyncStatus = TaskStatusEnum.COMPLETED.getCodeStringValue();
            errorMsg = "";
        } else {
            vlaSyncStatus = TaskStatusEnum.FAILURE.getCodeStringValue();
        }
        return FahDB.execute(FAHCommonConstant.FAH, Completed_VLA_Initial_Sync_CDC_Task,
                new Object[]{vlaSyncStatus, errorMsg, time, time, vlaModelId, vlaModelId});
    }

    static final String Get_CDC_Request_Task_Detail_RecCnt = "select fstatus, count(1), sum(freccnt) " +
            "from t_fah_cdc_grptask tfcg " +
            "where fschemeid =? and frequestId = ? and fstatus in ('4', '8') " +
            "group by fstatus order by fstatus ";
    static final String Update_CDC_Request_Task_Detail_RecCnt =
            "UPDATE t_fah_CDC_Request_Task SET" +
                    " fLastUpdateTime = ?, fSuccessBatchCnt=?, fSuccessRecCnt=?" +
                    ", fFailBatchCnt=?, fFailRecCnt=? %s WHERE fStatus in ('0', '2', '3') and fid = ?";

    /**
     * Returns 0 when no group task has either status, or when the lock is not acquired in time; in
     * both cases nothing is written.
     */
    public int updateCDCRequestSyncProgress(long schemeId, long cdcRequestId, String msg) {
        List<Object[]> cntRow = getTableRowValues(FAHCommonConstant.FAH,
                Get_CDC_Request_Task_Detail_RecCnt, new Object[]{schemeId, cdcRequestId});
        if (cntRow == null || cntRow.isEmpty()) {
            return 0;
        }
        List<Object> params = new ArrayList<>(6);
        java.util.Date time = new Date(System.currentTimeMillis());
        params.add(time);

        // batch count and record count per status, in status order
        int[] recCnts = new int[]{0, 0, 0, 0};
        int pos = 0;
        // Each row fills the two slots of its own status: '4' fills the success batch/record pair
        // and '8' the fail pair.
        for (Object[] row : cntRow) {
            if (row == null) {
                continue;
            }
            pos = "8".equals(String.valueOf(row[0]).trim()) ? 2 : 0;
            recCnts[pos++] = ObjectConverterFactory.getInteger(row[1], 0);// 写入数量
            recCnts[pos++] = ObjectConverterFactory.getInteger(row[2], 0);// 写入数据总量
        }
        params.addAll(Arrays.asList(recCnts[0], recCnts[1], recCnts[2], recCnts[3]));
        String sql_segment = "";
        // A non-null message, even an empty one, also overwrites fMsg_Tag.
        if (msg != null) {
            sql_segment = ", fMsg_Tag=?";
            params.add(msg);
        }
        params.add(cdcRequestId);
        // The lock is keyed by scheme and request, so concurrent rollups for the same request are
        // serialised. The transaction is the inner resource and closes before the lock is
        // released.
        try (DLock lock = DLock.createReentrant(
                UJCDCCommonConstant.getCDCRequestUpdateDLockKey(schemeId, cdcRequestId)).fastMode()) {
            if (!lock.tryLock(UJCDCCommonConstant.DLock_Try_Lock_Wait_TimeOut)) {
                return 0;
            }
            try (TXHandle tx = TX.requiresNew()) {
                // The counts are written only while fStatus is '0', '2' or '3'. The second UPDATE
                // then sets the end time and status '4' by fid alone, whatever the status was.
                int finalResult = DB.update(FAHCommonConstant.FAH,
                        String.format(Update_CDC_Request_Task_Detail_RecCnt, sql_segment), params.toArray());
                int updateCnt = DB.update(FAHCommonConstant.FAH, "UPDATE t_fah_CDC_Request_Task SET " +
                        "fExcuteEndTime=?, fStatus = '4' WHERE fid = ?", new Object[]{time, cdcRequestId});
                // The return value is the sum of both row counts, so 2 means both statements hit
                // the row, and 1 can mean only the status update applied.
                finalResult += updateCnt;
                return finalResult;
            }
        }
    }

    static final String Update_CDC_Request_Task_Init = "UPDATE t_fah_CDC_Request_Task SET fLastUpdateTime = ? %s WHERE fid = ?";

    /**
     * Null arguments leave their columns unchanged; with all three null only fLastUpdateTime is
     * updated.
     */
    public boolean updateCDCRequestTaskInit(long requestTaskId, Long totalRecCnt, Long totalBatchCnt, String msg) {
        List<Object> params = new ArrayList<>(5);
        params.add(new Date(System.currentTimeMillis()));
        StringBuilder sql_segment = new StringBuilder();
        if (totalRecCnt != null) {
            sql_segment.append(", fTotalRecCnt = ?");
            params.add(totalRecCnt);
        }
        if (totalBatchCnt != null) {
            sql_segment.append(", fTotalBatchCnt = ?");
            params.add(totalBatchCnt);
        }
        if (msg != null) {
            sql_segment.append(", fMsg_Tag = ?");
            params.add(msg);
        }
        params.add(requestTaskId);
        try (TXHandle tx = TX.required()) {
            return DB.execute(FAHCommonConstant.FAH,
                    String.format(Update_CDC_Request_Task_Init, sql_segment), params.toArray());
        }
    }

    static final String Add_CDC_Request_Task_StepError = "Insert into t_fah_CDC_Request_TaskErr(fEntryId, fid, " +
            "fcdctype, fcreatetime, fmsg_tag, fmsg)values(?, ?, ?, ?, ?, ?)";

    static final String update_CDCRequestTask_SyncStage_SQL =
            "update t_fah_CDC_Request_Task set flastupdatetime =?, fsyncstage = ? where fid = ?";

    /**
     * A null stage is rejected before any database work. The new transaction commits the error row
     * and stage change apart from any transaction the caller holds.
     */
    public boolean update_CDCRequestTask_SyncStage(long cdcRequestId, CKCDCTaskDataTypeEnum newSyncStage,
                                                   String errorMsg) {
        if (newSyncStage == null) {
            throw new IllegalArgumentException("CKCDCTaskDataTypeEnum cannot be null!");
        }
        String newSyncStageCode = newSyncStage.getCode();
        try (TXHandle tx = TX.requiresNew()) {
            Date time = new Date(System.currentTimeMillis());
            // A blank message writes no error row. Otherwise fmsg_tag gets the full text and fmsg
            // only its first 254 characters, under a freshly generated entry id and the new stage
            // code.
            if (StringUtils.isNotBlank(errorMsg)) {
                DB.execute(FAHCommonConstant.FAH,
                        Add_CDC_Request_Task_StepError,
                        new Object[]{
                                ID.genLongId(),
                                cdcRequestId,
                                newSyncStageCode,
                                time,
                                errorMsg,
                                StringUtils.substring(errorMsg, 0, 254)
                        }
                );
            }
            return DB.execute(FAHCommonConstant.FAH,
                    update_CDCRequestTask_SyncStage_SQL,
                    new Object[]{
                            time,
                            newSyncStageCode,
                            cdcRequestId
                    }
            );
        }
    }

    static final String Update_CDC_Request_Task_Progress =
            "UPDATE t_fah_CDC_Request_Task SET" +
                    " fLastUpdateTime = ? %s WHERE fid = ?";

    /**
     * Each non-null count or message adds one SET clause; placeholders and parameters are appended
     * in the same order. Any failure is logged and rethrown to the caller.
     */
    public boolean updateCDCRequestTaskProgress(long requestTaskId, Integer successRecCnt, Integer failRecCnt,
                                                Integer successBatchCnt, Integer failBatchCnt,
                                                String msg) {
        List<Object> params = new ArrayList<>(6);
        params.add(new Date(System.currentTimeMillis()));
        StringBuilder sql_segment = new StringBuilder();
        if (successRecCnt != null) {
            params.add(successRecCnt);
            sql_segment.append(", fSuccessRecCnt = ?");
        }
        if (failRecCnt != null) {
            sql_segment.append(", fFailRecCnt = ?");
            params.add(failRecCnt);
        }
        if (successBatchCnt != null) {
            sql_segment.append(", fSuccessBatchCnt = ?");
            params.add(successBatchCnt);
        }
        if (failBatchCnt != null) {
            sql_segment.append(", fFailBatchCnt = ?");
            params.add(failBatchCnt);
        }
        if (msg != null) {
            sql_segment.append(", fMsg_Tag = ?");
            params.add(msg);
        }
        params.add(requestTaskId);
        try (TXHandle tx = TX.required()) {
            return DB.execute(FAHCommonConstant.FAH,
                    String.format(Update_CDC_Request_Task_Progress, sql_segment), params.toArray());
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getLocalizedMessage(), ex);
            throw ex;
        }
    }


}
