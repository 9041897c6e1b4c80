/*
 * Moves change-data-capture (CDC) output into VLA model tables: it creates and tracks the one-off
 * initial-load task, turns delta CDC group tasks into per-model sync logs, copies or reverses
 * universal-journal rows into each model table, and rolls a model back for a rebuild. The usual
 * order is: create_vla_initial_load_task, then create_vlaSyncLog_from_InitialSyncCdCTask, then
 * recheck_and_Append_VLASyncLog for rows that arrived during loading, then switch_vla_sync_mode.
 * After that, delta runs use create_VLAModel_DeltaSyncLog, getAndLocked_VLASyncLog and
 * dataSyncToVLAModel. Status is shared only through the database tables t_fah_CDC_GrpTask and
 * t_fah_VLA_Model and the sync logs, which the DAO singletons below read and write. Batches are
 * claimed under distributed locks so concurrent workers do not process the same task twice.
 */
package kd.fi.vla.fah.services.vla;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.script.ScriptException;

import kd.bos.db.DBRoute;
import kd.bos.db.FahDB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.annotation.NotNull;
import kd.fi.v2.fah.autogen.enums.vla.FahVLAModelEnum;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.converters.common.ObjectConverterFactory;
import kd.fi.v2.fah.converters.writeback.IConvertorWriteBackRef;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.drivers.common.IDatabaseDDLHelper;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.sqlbuilder.impl.BaseInsertSqlBuilder;
import kd.fi.v2.fah.storage.tables.impl.SimpleTableRowStorage;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.vla.VLARollbackType;
import kd.fi.vla.fah.constant.enums.vla.VLATableOperateTypeEnum;
import kd.fi.vla.fah.dao.cdc.FahCDCRequestTaskDaoImpl;
import kd.fi.vla.fah.dao.cdc.FahCDCTaskDaoImpl;
import kd.fi.vla.fah.dao.vla.FahVLAConfigDaoImpl;
import kd.fi.vla.fah.dao.vla.FahVLADataSyncDaoImpl;
import kd.fi.vla.fah.models.cdc.GetAndLockedCDCGrpTaskSQLGrp;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.models.vla.rules.FahUniJournalSyncToVLAScripts;
import kd.fi.vla.fah.models.vla.rules.FahVLADataSyncExecuteScripts;
import kd.fi.vla.fah.models.vla.rules.VLADataSyncRule;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureFieldConfig;
import kd.fi.vla.fah.models.vla.structures.FahVLAStructureSyncConfig;

public class FahVLAModelDataSyncService {

    /**
     * Shared logger; it is also passed to the time meters and lock helpers so their step timings
     * land in the same log.
     */
    private final static Log logger = LogFactory.getLog(FahVLAModelDataSyncService.class);

    /**
     * Eagerly built singleton; the service keeps no per-call state, so one instance serves all
     * callers.
     */
    private final static FahVLAModelDataSyncService instance = new FahVLAModelDataSyncService();

    public static FahVLAModelDataSyncService getInstance() {
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Cache and dao
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private final FahCDCRequestTaskDaoImpl cdcRequestTaskDao = FahCDCRequestTaskDaoImpl.getInstance();
    private final FahCDCTaskDaoImpl cdcTaskDao = FahCDCTaskDaoImpl.getInstance();

    private final FahVLADataSyncDaoImpl dataSyncDao = FahVLADataSyncDaoImpl.getInstance();
    private final FahVLAConfigDaoImpl vlaConfigDao = FahVLAConfigDaoImpl.getInstance();

    //服务
    private final FahVLAModelConfigService configService = FahVLAModelConfigService.getInstance();
    //数据转换服务
    private final FahVLADataProcessService dataProcessService = FahVLADataProcessService.getInstance();



    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  初始装载CDC任务创建部分的方法
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static final String Query_VLAModel_And_Initial_CDCTask_SQL = "select sum(res.modelCnt), sum(res.taskId) From(\n" +
            "  select res1.modelCnt, res1.taskId From(\n" +
            "    select TOP 1 0 modelCnt, task1.fid taskId from t_fah_cdc_grptask task1\n" +
            "    inner join t_fah_VLA_Model model1 on model1.fid = task1.fsrcrefid and model1.fschemeId = task1.fschemeid\n" +
            "    where task1.fcdctype ='8' and (task1.fstatus in ('0', '2') or task1.fvlasyncstatus in ('0', '2'))  and model1.fid = ?\n" +
            "  )res1\n" +
            "  union all \n" +
            "  select count(1) modelCnt, 0 taskId from t_fah_VLA_Model where fInitialSyncCompleted = '0' and fid = ?\n" +
            ")res";


    /**
     * Returns (taskId, TRUE) when an unfinished initial-load task already exists, and null when a
     * new one may be created. It throws when the model is missing or already initialised. Example:
     * model 100 unfinished with pending task 555 gives {1, 555}, so (555, TRUE) is returned; with
     * no pending task it gives {1, 0}, so null; with the model finished it gives {0, …}, so an
     * exception.
     */
    @SuppressWarnings("java:S3776")
    public PairTuple<Long, Boolean> get_VLA_Initial_Load_Task_ID(long vlaModelId) {
        Long[] cnts = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, Query_VLAModel_And_Initial_CDCTask_SQL,
                new Object[]{vlaModelId, vlaModelId},
                row -> new Long[]{row.getLong(0), row.getLong(1)});
        // A null row (no result at all) falls through to null, which the caller treats as allowed
        // to create.
        if (cnts != null) {
            if (cnts[0] == null || cnts[0] == 0L) {
                throw new RuntimeException(String.format("The ledger model record [%d] does not exist or has already completed initialization synchronization, therefore, duplicate creation of synchronization tasks is not allowed. If you need to re-execute initialization synchronization, you need to first perform a reset operation on the ledger.", vlaModelId));
            }
            if (cnts[1] != null && cnts[1] != 0L) {
                return new PairTuple<>(cnts[1], Boolean.TRUE);
            }
        }
        return null;
    }


    /**
     * The Boolean in the result tells callers whether the task was reused (TRUE) or newly created
     * (FALSE). The existence check runs first, so a repeated call reuses the pending task instead
     * of creating a second one.
     */
    public PairTuple<Long, Boolean> create_vla_initial_load_task(long vlaModelId, boolean autoLock) {
        PairTuple<Long, Boolean> taskInfo = get_VLA_Initial_Load_Task_ID(vlaModelId);
        if (taskInfo != null) {
            return taskInfo;
        }
        Map<Long, Long> result = dataSyncDao.createVLA_Initial_Loading_Task(Collections.singleton(vlaModelId), autoLock);
        // Only one model id is passed in, so the first map value is that model's new task id; an
        // empty or null map yields null.
        return (result != null && !result.isEmpty()) ? new PairTuple<>(result.values().iterator().next(), Boolean.FALSE) : null;
    }

    /**
     * Closes an initial-load task. fVLASyncStatus is always forced to '2', while fStatus, the
     * record count and the copied source id range come from the parameters, in the order built in
     * append_VLASyncLog.
     */
    static final String Update_Initial_CDCTask_SQL = "Update t_fah_CDC_GrpTask set fVLASyncStatus = '2', fStartTime=?, fModifyTime=?, fEndTime=?, fVLASyncEndTime=?,fStatus = ?, fRecCnt=?, fErrorMsg=?, fSrcRecId_Start=?, fSrcRecId_End=? where fid = ?";
    static final String Update_VLAModel_Last_CDCTaskId_SQL = "Update t_fah_VLA_Model set fLastCDCGrpTaskId = ? where fid = ?";

    /**
     * Passing autoUpdateVLALastCDCId writes Long.MIN_VALUE as the model's last CDC task id in its
     * own committed transaction, before any log rows are created. The copy then covers the full id
     * range Long.MIN_VALUE..Long.MAX_VALUE in batches of 5000.
     */
    public long[] create_vlaSyncLog_from_InitialSyncCdCTask(long valModelId, long initialLoadingCDCTaskId, boolean autoUpdateVLALastCDCId) {

        //这里的流程是:
        //1. 如果需要, 自动更新VLA Model的最后CDC Task ID.
        //2. 执行同步Log的创建
        //3. 执行CDC Task状态更新
        if (autoUpdateVLALastCDCId) {
            //要更新模型的最后一次同步的CDCTaskID的值
            FahDB.do_new_tx_func((tx) -> FahDB.update(FAHCommonConstant.FAH, Update_VLAModel_Last_CDCTaskId_SQL,
                    new Object[]{Long.MIN_VALUE, valModelId}));

        }
        //调内部进行处理
        return append_VLASyncLog(valModelId, initialLoadingCDCTaskId, Long.MIN_VALUE, Long.MAX_VALUE, 5000);
    }


    /**
     * Copies CDC task ids in [startId, endId] into sync logs for the model, then always records
     * the outcome on the given CDC task. The returned array is laid out as {recordCount, firstId,
     * lastId, …}; indexes 0 to 2 feed fRecCnt, fSrcRecId_Start and fSrcRecId_End.
     */
    public long[] append_VLASyncLog(long valModelId, long initialLoadingCDCTaskId, long startId, long endId, int copyBatchSize) {

        Date startTime = new Date(System.currentTimeMillis());
        Exception exBuf = null;

        String taskStatus = TaskStatusEnum.COMPLETED.getCodeStringValue();
        // Default row used when the DAO call throws: the stored count is 0 and the stored range is
        // the requested one, so a failed run still leaves a readable range on the task.
        long[] result = new long[]{0, startId, endId, 0};
        try {
            result = dataSyncDao.create_VLA_SyncLog_From_CDCTask_IDRange(valModelId, startId, endId, Boolean.TRUE, copyBatchSize);
        } catch (Exception ex) {
            exBuf = ex;
            logger.error(ex.getMessage(), ex);
            taskStatus = TaskStatusEnum.FAILURE.getCodeStringValue();
            // Rethrown after the finally block has written FAILURE and the dumped stack, so
            // callers see the original exception and the task row still shows the failure.
            throw ex;
        } finally {
            Date endTime = new Date(System.currentTimeMillis());
            //更新CDC状态
            String errorMsg = (exBuf != null ? FahExceptionHelper.dumpExceptionStack(exBuf) : null);

            Object[] params = new Object[]{startTime, endTime, endTime, endTime, taskStatus, result[0], errorMsg, result[1], result[2], initialLoadingCDCTaskId};

            // Runs in a new transaction so the status update commits even when the caller's
            // transaction, or the copy, rolls back.
            FahDB.do_new_tx_func((tx) -> FahDB.update(FAHCommonConstant.FAH, Update_Initial_CDCTask_SQL, params));

        }

        return result;
    }

    /**
     * Catches rows added while the initial load ran. The DAO returns {taskId, startId, endId} for
     * the gap and null when there is nothing to add. The result is the appended record count, or 0
     * when nothing was appended.
     */
    public long recheck_and_Append_VLASyncLog(long vlaModelId) {
        //再次检查，并更新VLA模型的同步日志

        //查询在装载期间, 增加的同步数据. 并更新同步任务的状态. 准备进入下一个阶段.

        //TODO 是否需要添加防止重复增加数据的逻辑? --> 应该是需要锁定自身的.
        Long[] result = dataSyncDao.get_VLA_InitialLoading_MissingCDCTaskIds(vlaModelId);

        long[] appendResult = null;
        if (result != null) {
            appendResult = append_VLASyncLog(vlaModelId, result[0], result[1], result[2], 5000);
        }

        return appendResult != null ? appendResult[0] : 0L;
    }


    /**
     * Read by isVLAModelCompletedInitialLoading; the flag is stored as the string '0' or '1'.
     */
    static final String Query_VLAModelCompletedInitialLoading = "Select fInitialSyncCompleted from t_fah_VLA_Model where fid = ?";

    /**
     * A missing model row yields the default "0", and the converter's fallback is FALSE, so
     * unknown models read as not initialised.
     */
    public boolean isVLAModelCompletedInitialLoading(long vlaModelId) {
        return ObjectConverterFactory.getBoolean(FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH,
                String.class, "0", Query_VLAModelCompletedInitialLoading,
                new Object[]{vlaModelId}), Boolean.FALSE);
    }


    /**
     * Thin delegate; moves the initial-load task's start id past the largest CDC task id already
     * completed, so later appends do not copy those ids again.
     */
    public boolean update_VLA_Initial_Loading_Task_StartId(Long initialLoadingTaskId, long completedMaxCDCTaskId) {
        return dataSyncDao.update_VLA_Initial_Loading_Task_StartId(initialLoadingTaskId, completedMaxCDCTaskId);
    }

    /**
     * Thin delegate that marks the initial-load task finished, with errorMsg stored as given.
     */
    public boolean completed_VLA_Initial_LoadingTask(Long initialLoadingTaskId, String errorMsg) {
        return dataSyncDao.completed_VLA_Initial_LoadingTask(initialLoadingTaskId, errorMsg);
    }


    /**
     * Leaves the initial-load phase. It returns false and changes nothing while the DAO still
     * reports sync logs for the model. Otherwise the initial sync CDC task is completed and
     * fInitialSyncCompleted is set to '1' in one new transaction, so both changes commit or roll
     * back together.
     */
    public boolean switch_vla_sync_mode(long vlaModelId) {

        //如果存在同步日志
        if (dataSyncDao.check_VLA_Model_DataSync_Log_Exist(vlaModelId, Boolean.TRUE)) {
            return Boolean.FALSE;
        }

        // 使用独立的事务
        try (TXHandle tx = TX.requiresNew()) {
            try {

                cdcRequestTaskDao.completed_vla_initial_sync_cdc_task(vlaModelId, null);

                //更新初始同步完成的标志
                return FahBaseDaoImpl.updateTableFieldValue(FAHCommonConstant.FAH, vlaModelId, "t_fah_VLA_Model", "fInitialSyncCompleted", "1");

            } catch (Exception ex) {
                // Marks the handle for rollback before rethrowing; closing the handle in
                // try-with-resources then undoes the task completion if the flag update failed.
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                throw ex;
            }
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  ==================  CDC Event Header 统一日志生成CDC任务处理方案 ==================
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public List<Long> loadAcceptDeltaSyncVLAModelIds(Long schemeId) {
        // Thin delegate that lists the model ids of a scheme that take delta sync; its result is
        // the usual vlaModelIds argument of create_VLAModel_DeltaSyncLog.
        return dataSyncDao.loadAcceptDeltaSyncVLAModelIds(schemeId);
    }


    /**
     * Repeatedly claims batches of new Event_Header CDC group tasks for the scheme and creates
     * sync logs for every given model, until a fetch returns nothing. The count adds up what the
     * DAO reports per group. errorCDCTaskIds is an output list the caller must supply, and it is
     * filled only with the batch that failed.
     */
    public int create_VLAModel_DeltaSyncLog(long schemeId, Collection<Long> vlaModelIds, @NotNull List<Long> errorCDCTaskIds) {
        if (errorCDCTaskIds == null) {
            throw new IllegalArgumentException("Output Error CDC Task ID List cannot be null!");
        }

        int successCDCTaskCnt = 0;

        // Timer keyed by scheme; the step started below is closed once after the fetch loop ends.
        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(schemeId, "create_VLAModel_DeltaSyncLog", logger);
        List<Long>[] cdcGrpTaskIdGrps;

        //这里采用批量获取和处理的方案.
        List<Long> cdcGrpTaskIds = null;

        //可以用于过滤并更新已经处理过的CDC的任务状态.
        boolean skipVLASync = vlaModelIds == null || vlaModelIds.isEmpty();
        //控制批量大小在5000.
        int fetchBatchCnt = skipVLASync ? 999 : 5000;
        if (skipVLASync) {
            timeCostMeter.startStep("Not Active VLA Model founded! Direct Update CDC Task's VLASyncStatus to completed!");
        } else {
            timeCostMeter.startStep(String.format("Create VLA Model Delta Sync Log! schemeId=%d, vlaModelIds=%s", schemeId, vlaModelIds));
        }

        //分组: 0为正常同步, 1为反向同步
        while ((cdcGrpTaskIdGrps = getAndLocked_VLADelta_CDCGrpTaskID(schemeId, fetchBatchCnt)) != null &&
                (cdcGrpTaskIdGrps[0] != null || cdcGrpTaskIdGrps[1] != null)) {
            try {
                // Index 0 holds normal tasks and index 1 reverse tasks, so grpIndex decides
                // isReverseDataSync for the DAO.
                for (int grpIndex = 0; grpIndex < cdcGrpTaskIdGrps.length; grpIndex++) {
                    cdcGrpTaskIds = cdcGrpTaskIdGrps[grpIndex];
                    if (cdcGrpTaskIds != null && !cdcGrpTaskIds.isEmpty()) {
                        //注意传入的CDCTaskIds集合应该是不能重复.
                        boolean isReverseDataSync = grpIndex == 1;
                        //直接执行账套模型同步日志生成和执行
                        if (skipVLASync) {
                            successCDCTaskCnt += cdcTaskDao.updateCDCTaskGrpStatus(cdcGrpTaskIds, null, TaskStatusEnum.COMPLETED, null,
                                    new Date(System.currentTimeMillis()), null, Boolean.TRUE);
                        } else {
                            logger.info("Create VLA Model Delta Sync Log! schemeId={}, vlaModelIds={}, cdcGrpTaskIds={}", schemeId, vlaModelIds, cdcGrpTaskIds);
                            // FALSE marks this as a delta, not initial-load, log creation; the
                            // same model list is applied to every batch.
                            successCDCTaskCnt += dataSyncDao.batch_Create_VLAModel_DataSyncLog(vlaModelIds, cdcGrpTaskIds, Boolean.FALSE, isReverseDataSync);
                        }
                    }
                }
            } catch (Exception ex) {
                if (skipVLASync) {
                    logger.error("Update CDC Delta Sync Log Error! schemeId={}, cdcGrpTaskIds={}", schemeId, cdcGrpTaskIds, ex);
                } else {
                    logger.error("Create VLA Model Delta Sync Log Error! schemeId={}, vlaModelIds={}, cdcGrpTaskIds={}", schemeId, vlaModelIds, cdcGrpTaskIds, ex);
                }
                if (cdcGrpTaskIds != null && !cdcGrpTaskIds.isEmpty()) {
                    // Only the group being processed when the error hit is reported; batches
                    // finished in earlier loop passes stay counted as done.
                    errorCDCTaskIds.addAll(cdcGrpTaskIds);
                }
                // Rethrowing ends the drain; tasks not yet fetched stay unclaimed for a later run.
                throw ex;
            }
        }
        timeCostMeter.stepCompleted();

        return successCDCTaskCnt;
    }


    /**
     * Builds the claim SQLs for two modes. Delta mode (asDeltaSync true) treats srcLookUpId as a
     * scheme id, picks Event_Header tasks in status NEW, and does not skip by locked instance.
     * Otherwise srcLookUpId is a VLA model id: its scheme is looked up in t_fah_vla_model, and
     * Universal_Journal tasks in NEW, FAILURE or WAIN are picked with skipLockedInstanceId true. A
     * null id returns null.
     */
    public GetAndLockedCDCGrpTaskSQLGrp[] build_GetAndLockedCDCGrpTask_SQL(Long srcLookUpId, boolean asDeltaSync) {
        if (srcLookUpId == null) {
            return null;
        }
        CKCDCTaskDataTypeEnum cdcTaskDataType = null;
        Long schemeId;
        Long vlaModelId = null;
        //同时采用CDC Task ID和ModelId进行控制, 确保CDC Group Task不会产生重复处理的问题.
        boolean skipLockedInstanceId;

        String statusFilterCodes;
        if (asDeltaSync) {
            cdcTaskDataType = CKCDCTaskDataTypeEnum.Event_Header;
            schemeId = srcLookUpId;
            skipLockedInstanceId = Boolean.FALSE;
            //用于过滤需要同步的CDC任务的状态. CDC Task一般只有新
            statusFilterCodes = StringUtils.buildSQLStringValuesEx(v -> v.getCodeStringValue(), TaskStatusEnum.NEW);
        } else {
            cdcTaskDataType = CKCDCTaskDataTypeEnum.Universal_Journal;
            vlaModelId = srcLookUpId;
            //反查注册的SchemeId的结果
            schemeId = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, "t_fah_vla_model", FahVLAModelEnum.SchemeId.getDBFieldNumber(), srcLookUpId, row -> row.getLong(0));
            skipLockedInstanceId = Boolean.TRUE;
            //用于过滤需要同步的CDC任务的状态. VLA Sync Log一般只有新或者失败的
            statusFilterCodes = StringUtils.buildSQLStringValuesEx(v -> v.getCodeStringValue(), TaskStatusEnum.NEW, TaskStatusEnum.FAILURE, TaskStatusEnum.WAIN);
        }
        // The model id is null in delta mode, so the filter is scheme-wide there and
        // model-specific otherwise.
        return cdcTaskDao.build_GetAndLockedCDCGrpTask_SQLs(schemeId, cdcTaskDataType, skipLockedInstanceId, vlaModelId, statusFilterCodes, Boolean.TRUE, null);
    }


    /**
     * The SQL is built outside the lock; only the select-and-mark step runs inside the
     * scheme-keyed distributed lock, so two workers on the same scheme never claim the same task
     * ids. A null scheme returns null, which ends the drain loop at once.
     */
    protected List<Long>[] getAndLocked_VLADelta_CDCGrpTaskID(Long schemeId, int fetchBatchCnt) {
        if (schemeId == null) {
            return null;
        }
        //注意SQL里面只去处理Event_Header的CDC事件
        GetAndLockedCDCGrpTaskSQLGrp[] sqlGrps = build_GetAndLockedCDCGrpTask_SQL(schemeId, Boolean.TRUE);

        //按账套加锁后获取并锁定CDC任务.
        return  ProcessLockHelper._dLock_and_process("FahVLAModelDataSyncService|getAndLocked_CDCTask_ForVLA|", schemeId, 1, 1000, logger,
                () -> UJCDCCommonConstant.getVLADeltaSyncDLockKey(schemeId),
                () -> cdcTaskDao._getAndLocked_CDCGrpTask(sqlGrps, fetchBatchCnt));

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // VLA 账套模型同步日志处理功能
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public List<Long>[] getAndLocked_VLASyncLog(long vlaModelId, int fetchBatchCnt, boolean skipLockedInstanceId, boolean isInitialLoading, boolean isReverseData) {
        // Same pattern as the delta claim, but the lock key comes from the model id, so claims for
        // different models do not block each other. The returned array is read by
        // dataSyncToVLAModel as {syncLogIds, cdcTaskGrpIds}.
        return ProcessLockHelper._dLock_and_process("FahVLAModelDataSyncService|getAndLocked_VLASyncLog|", vlaModelId, 1, 5000, logger,
                () -> UJCDCCommonConstant.getVLADataSyncDLockKey(vlaModelId),
                () -> dataSyncDao._getAndLocked_VLASyncLog(vlaModelId, fetchBatchCnt, skipLockedInstanceId,isInitialLoading, isReverseData));
    }


    /**
     * Applies one claimed batch to the model table. lockIds[0] holds the sync log ids and
     * lockIds[1] the CDC group task ids. Reverse batches go to _doReversed_DataSyncToVLAModel;
     * forward batches convert ids in the rule SQL and then copy. The returned statistics row
     * counts the batch once, as success, error or skip, not per record.
     */
    public long[] dataSyncToVLAModel(FahVLAModelSyncConfig config, List<Long>[] lockIds, IDConverterHelper idConverterHelper, boolean autoUpdateVLALastCDCId, boolean isReverseData) throws ScriptException {

        if (config == null) {
            throw new IllegalArgumentException("FahVLAModelSyncConfig cannot be null!");
        }
        long vlaModelId = config.getId();
        long[] result = CKCDCTaskStatisticEnum.createDefaultRow();
        if (lockIds == null) {
            // A null or empty claim returns the default statistics row, so callers can always read
            // it.
            return result;
        }

        List<Long> syncLogIds = lockIds[0];
        List<Long> cdcTaskGrpIds = lockIds[1];

        if (lockIds == null || cdcTaskGrpIds.isEmpty()) {
            return result;
        }

        if (isReverseData) {
            return _doReversed_DataSyncToVLAModel(config, lockIds, autoUpdateVLALastCDCId);
        } else {
            //TODO 提前进行转换! 并且先尝试加载同步脚本. 如果找不到同步脚本, 这就更新同步日志, 并忽略了.
            //应该把同步前的转换和判断放到这个前面来.
            String cdcFilterStr = VLADataSyncRule.buildCDCTaskGrpFilterStr(cdcTaskGrpIds);
            Long[] ids = cdcTaskGrpIds.toArray(new Long[cdcTaskGrpIds.size()]);
            // MaxRecId is reported whatever the outcome. Example: ids [7, 12, 9] give 12.
            Long maxId = Arrays.stream(ids).reduce(Long::max).orElse(0L);

            int successCnt = 0;
            int errorCnt = 0;
            int skipCnt = 0;

            long startTimeStamp = System.currentTimeMillis();

            FahUniJournalSyncToVLAScripts syncScripts = null;
            Long schemeId = null;
            // Scripts come from the config cache; when none are cached, or they carry no scheme
            // id, the batch counts as one skip and no rows are copied.
            if ((syncScripts = configService.load_VLASyncScripts_FromCache(vlaModelId, Boolean.FALSE)) != null &&
                    (schemeId = syncScripts.getSchemeId()) != null) {
                //进行ID批量转换
                syncScripts.getDataSyncScripts().rebuildSql((en, src) -> {
                    if (en.getKey() != null) {
                        return idConverterHelper.convertBasedataNumbers(en.getKey(), StringUtils.covertToStringList(src));
                    } else if (en.getValue() != null) {
                        return idConverterHelper.convertAssistantNumbers(en.getValue(), StringUtils.covertToStringList(src));
                    } else {
                        return Collections.emptyList();
                    }
                });

                //执行导入
                boolean syncResult = doDataSyncToVLAModel(config, syncScripts, idConverterHelper, cdcFilterStr, syncLogIds, ids, autoUpdateVLALastCDCId);

                if (!syncResult) {
                    logger.error("Error on Data Sync schemeId={}, vlaModelId={}, FilterStr:{}, CDC Ids:{}", schemeId, vlaModelId, cdcFilterStr, Arrays.deepToString(ids));
                    // A false result counts as one error. The sync logs have already been closed
                    // inside doDataSyncToVLAModel on the transactional path.
                    errorCnt++;
                } else {
                    successCnt++;
                }
            } else {
                skipCnt++;
            }

            CKCDCTaskStatisticEnum.SuccessCnt.settStatistic(result, successCnt);
            // Total is the sum of the three counters, so it is 1 for a forward batch.
            CKCDCTaskStatisticEnum.TotalRecCnt.settStatistic(result, successCnt + errorCnt + skipCnt);
            CKCDCTaskStatisticEnum.MaxRecId.settStatistic(result, maxId);
            CKCDCTaskStatisticEnum.ErrorCnt.settStatistic(result, errorCnt);

            return result;
        }
    }


    /**
     * Deletes or reverses the model rows tied to the claimed CDC ids. Direct delete is used only
     * when the model's table allows the Delete_Data operation. When asked, the model's last CDC id
     * and status are then saved in a separate committed transaction.
     */
    protected long[] _doReversed_DataSyncToVLAModel(FahVLAModelSyncConfig config, List<Long>[] lockIds, boolean autoUpdateVLALastCDCId) {
        if (config == null) {
            throw new RuntimeException("VLA Model Config cannot be null!");
        }
        if (lockIds == null) {
            // A null claim returns the default row without touching the table or the model status.
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        long vlaModelId = config.getId();
        boolean supportDirectDelete = config.checkSupportTableOperates(VLATableOperateTypeEnum.Delete_Data);

        DBRoute dbRoute = DBRoute.of(config.getDBRouteKey());
        long[] syncResult = dataSyncDao.reverse_VLA_Model_Data_By_CDCTaskId(dbRoute, config.getVlaTableName(), lockIds, supportDirectDelete);
        //TODO 需要进一步的优化更新的方法
        if (autoUpdateVLALastCDCId) {
            String syncStatus;
            long maxId;
            if (syncResult != null) {
                syncStatus = TaskStatusEnum.COMPLETED.getCodeStringValue();
                // Index 2 of the reverse result is taken as the highest CDC id handled. A null
                // result records FAILURE with max id 0, and null is then returned to the caller.
                maxId = syncResult[2];
            } else {
                syncStatus = TaskStatusEnum.FAILURE.getCodeStringValue();
                maxId = 0L;
            }
            int cnt = FahDB.do_new_tx_func((tx) -> dataSyncDao.update_VLA_LastCDCId(vlaModelId, maxId, syncStatus, ""));
        }
        return syncResult;
    }



    /**
     * Copies universal-journal rows selected by the CDC filter into the VLA table: it reads from
     * the UJ route and writes to the model's own route. The dimension-to-column map must be set on
     * the execute scripts before any rule SQL or insert builder is used.
     */
    protected boolean doDataSyncToVLAModel(FahVLAModelSyncConfig config, FahUniJournalSyncToVLAScripts syncScripts, IDConverterHelper idConverterHelper, String cdcFilterStr,
                                           List<Long> syncLogIds, Long[] cdcTaskGrpIds, boolean autoUpdateVLALastCDCId) {
        //同步UJ账本数据到VLA模型上

        Long maxCDCTaskId = Arrays.stream(cdcTaskGrpIds).reduce(Long::max).orElse(0L);
        long vlaModelId = config.getId();
        long vlaSchemeId = config.getVlaSchemeId();
        DBRoute uj_dbRoute = DBRoute.of(config.getUJTableRouteKey());
        DBRoute vla_dbRoute = DBRoute.of(config.getDBRouteKey());

        FahVLADataSyncExecuteScripts executeScripts = syncScripts.getDataSyncScripts();
        executeScripts.set_regDimToExtTabColMap_ref(syncScripts.getRegDimToExtTabColMap());

        // Direct select-insert hands the whole batch to the DAO in one call. This path opens no
        // transaction here and does not run the sync-log update in the finally below.
        if (syncScripts.isSupportDirectSelectInsert()) {
            return dataSyncDao._direct_copy_UJData_To_VLATable(config, cdcFilterStr, cdcTaskGrpIds, maxCDCTaskId, executeScripts.getRuleScripts(), autoUpdateVLALastCDCId);
        }

        FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(vlaModelId, "FahVLAModelDataSyncService|doDataSyncToVLAModel|", logger);
        PairTuple<Boolean, FahVLAStructureFieldConfig>[] needConvertValueFields = syncScripts.getNeedConvertValueFields();
        FahVLAStructureFieldConfig[] allStructureFields = syncScripts.getStructureFields();

        Exception syncException = null;
        // One new transaction covers all rules, so a failure in any rule rolls back the inserts of
        // the earlier ones. The outer try/finally runs after the handle closes.
        try (TXHandle tx = TX.requiresNew()) {
            try {

                for (VLADataSyncRule dataSyncRule : executeScripts.getRuleScripts()) {
                    long ruleId = dataSyncRule.getId();

                    String querySql = dataSyncRule.getFinalSQL(cdcFilterStr);
                    // Parameters come from the same CDC group ids that shaped the filter string,
                    // so the two must be built from the same batch.
                    Object[] sqlParams = dataSyncRule.getFinalSqlParams(cdcTaskGrpIds);

                    timeCostMeter.startStep(String.format("Start syncUJDataToVLA: schemeId=%d, vlaModelId=%d", vlaSchemeId, vlaModelId));
                    //执行Query查询必要的数据
                    logger.info("Start syncUJDataToVLA: schemeId={}, vlaModelId={}, RuleId={}, SQL={}, sqlParams={}",
                            vlaSchemeId, vlaModelId, ruleId, querySql, Arrays.deepToString(sqlParams));
                    SimpleTableRowStorage<?, ?> tableRowStorage = FahBaseDaoImpl.queryData(
                            "FahVLAModelDataSyncService|doDataSyncToVLAModel", uj_dbRoute, querySql, sqlParams);


                    BaseInsertSqlBuilder sqlBuilder = executeScripts.createInsertSqlBuilder();
                    sqlBuilder.setDbRoute(vla_dbRoute);
                    //统一赋值.
                    sqlBuilder.__setSqlParmaTableStorage(tableRowStorage);

                    if (tableRowStorage != null && !tableRowStorage.isEmpty()) {
                        dataProcessService.process_VLA_Sync_Data(tableRowStorage, syncScripts, needConvertValueFields, idConverterHelper);

                        //最终执行插入.
                        FahBaseDaoImpl.doInsertEx(sqlBuilder);

                    } else {
                        // A rule that selects no rows is skipped, and the remaining rules still run.
                        continue;
                    }
                }

            } catch (Exception ex) {
                //标记事务回滚, 并包装异常抛出.
                tx.markRollback();
                logger.error(ex.getLocalizedMessage(), ex);
                syncException = ex;
                // The cause is kept and logged, and syncException is set before the throw, so the
                // finally writes the failure stack to the sync logs.
                throw new FahServiceException(ex.getMessage(), ex);
            }
        } finally {
            //无论成功与否, 都更新对应的同步日志.
            onEnd_VLAModelSyncLog(syncLogIds, new Date(System.currentTimeMillis()), FahExceptionHelper.dumpExceptionStack(syncException));
        }



        return Boolean.TRUE;
    }


    /**
     * Delegate that stamps the end time and error text on the given sync logs and returns what the
     * DAO returns.
     */
    public int onEnd_VLAModelSyncLog(Collection<Long> syncLogIds, Date endTime, String errorMsg) {
        return dataSyncDao.onEnd_VLAModelSyncLog(syncLogIds, endTime, errorMsg);
    }


    /**
     * Delegate that marks the given models as started.
     */
    public boolean update_VLAModel_OnStartSync(Collection<Long> vlaModelIds) {
        return dataSyncDao.update_VLAModel_OnStartSync(vlaModelIds);
    }

    /**
     * Passes null as the CDC id and FALSE to the DAO, so only status and error text are given for
     * the update.
     */
    public int update_VLAModel_OnCompletedSync(long vlaModelId, String syncStatus, String errorMsg) {
        return dataSyncDao.update_VLA_LastCDCTaskId_OnComplete(vlaModelId, null, syncStatus, errorMsg, Boolean.FALSE);
    }

    /**
     * 执行ID的批量转换
     *
     * @param tableRowStorage        处理的底层数据表
     * @param needConvertValueFields 需要转换的字段和列号的对应
     * @param allStructureFields     所有需要写入的结构字段
     * @param idConverterHelper      进行转换的helper
     */
    protected int[] do_IDToNumberConvert(SimpleTableRowStorage tableRowStorage, PairTuple<Boolean, FahVLAStructureFieldConfig>[] needConvertValueFields,
                                         FahVLAStructureFieldConfig[] allStructureFields, IDConverterHelper idConverterHelper) {

        // Missing storage, fields or helper returns {0, 0} without touching any row.
        if (tableRowStorage == null || tableRowStorage.isEmpty() || needConvertValueFields == null || needConvertValueFields.length == 0 || idConverterHelper == null) {
            return new int[]{0, 0};
        }
        int collectCnt = 0;
        int convertCnt = 0;
        //开始扫描需要转换的内容
        Object[] rowBuf;
        Object valBuf;

        FahVLAStructureFieldConfig fieldConfig;
        int colIndex;

        for (int rowIdx = 0; rowIdx < tableRowStorage.size(); rowIdx++) {
            rowBuf = tableRowStorage._getRowDataValue(rowIdx);

            //设置默认值...
            for (int i = 0; i < allStructureFields.length; i++) {
                // Assumes each row is at least as wide as the structure field list, since the
                // index runs over allStructureFields.
                if (rowBuf[i] == null) {
                    rowBuf[i] = allStructureFields[i].getDataType().getSQLDefaultValue(Boolean.FALSE);
                }
            }

            for (PairTuple<Boolean, FahVLAStructureFieldConfig> config : needConvertValueFields) {
                fieldConfig = config.getValue();
                colIndex = fieldConfig.getValueStoreIndex();
                valBuf = rowBuf[colIndex];
                //执行数据收集
                if (!(valBuf instanceof Long && 0 == (Long) valBuf)) {
                    IConvertorWriteBackRef<?> writebackRef = tableRowStorage.createWriteBackRef(rowIdx, colIndex);
                    boolean collectResult;
                    // The pair key picks the kind of lookup: true means assistant data, false
                    // means base data resolved through the field's refBaseProp.
                    if (config.getKey()) {
                        collectResult = idConverterHelper.collectAssistDataPkIdForNumber(valBuf, writebackRef);
                    } else {
                        collectResult = idConverterHelper.collectBaseDataPkIdForNumber(fieldConfig.getRefBaseProp(), valBuf, writebackRef, Boolean.TRUE);
                    }
                    if (collectResult) {
                        collectCnt++;
                    }
                }
            }
        }
        if (collectCnt > 0) {
            // The final lookup runs only when at least one cell was registered, so empty scans
            // cost no lookup.
            idConverterHelper.finishCollectName();
        }


        return new int[]{collectCnt, convertCnt};
    }



    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // 回滚上一轮同步结果的实现方法.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public boolean rollbackVlaModel(long vlaModelId, VLARollbackType rollbackType, Date rollbackTime) {
        if (rollbackType == null) {
            return Boolean.FALSE;
        }

        //加载配置并校验可以可以执行回滚操作
        FahVLAStructureSyncConfig vlaStructureConfig = this.configService.loadSingleVLAStructureConfig_only(vlaModelId,
                Boolean.TRUE,
                //可以保证是全量加载的... 要不然, 获取不到ext column的内容.
                Boolean.FALSE);
        if (vlaStructureConfig == null) {
            throw new IllegalArgumentException(String.format("VLA Model's Structure Not Found! (ModelId=%s)", vlaModelId));
        }

        return this._rollbackVlaModel(vlaModelId, rollbackType, vlaStructureConfig, rollbackTime);
    }

    /**
     * Overload without a time; a null time means the whole model is reset.
     */
    public boolean rollbackVlaModel(long vlaModelId, VLARollbackType rollbackType) {
        return rollbackVlaModel(vlaModelId, rollbackType, null);
    }


    /**
     * Overload for callers that already hold the structure config; it also passes a null time.
     */
    public boolean _rollbackVlaModel(long vlaModelId, VLARollbackType rollbackType, FahVLAStructureSyncConfig vlaStructureConfig) {
        return _rollbackVlaModel(vlaModelId, rollbackType, vlaStructureConfig, null);
    }


    /**
     * Resets a model's table and sync state. It first checks that the table allows the needed
     * operations, then finds the route and the registered table, changes the table by rollback
     * type, and last resets the model through the DAO. Any validation failure throws before the
     * table is touched.
     */
    public boolean _rollbackVlaModel(long vlaModelId, VLARollbackType rollbackType, FahVLAStructureSyncConfig vlaStructureConfig, Date rollbackTime) {
        if (rollbackType == null || vlaStructureConfig == null) {
            return Boolean.FALSE;
        }

        switch (rollbackType) {
            case ReCreate_Table: {
                // Rebuilding needs both Drop_Table and Create_Table. The time and flush modes need
                // Truncate_Table, even though a time rollback with a time set never truncates
                // below.
                if (!vlaStructureConfig.checkSupportTableOperates(VLATableOperateTypeEnum.Drop_Table, VLATableOperateTypeEnum.Create_Table)) {
                    throw new IllegalArgumentException(String.format("VLA Model's Table Not Support Drop and Create! (ModelId=%s)", vlaModelId));
                }
                break;
            }
            case Rollback_To_Time:
            case Flush_All_Data: {
                if (!vlaStructureConfig.checkSupportTableOperates(VLATableOperateTypeEnum.Truncate_Table)) {
                    throw new IllegalArgumentException(String.format("VLA Model's Table Not Support Truncate! (ModelId=%s)", vlaModelId));
                }
                break;
            }
            default: {
                throw new IllegalArgumentException(String.format("Not Support Rollback Type: %s", rollbackType));
            }
        }

        if (StringUtils.isBlank(vlaStructureConfig.getTabDBRouteKey())) {
            throw new IllegalArgumentException(String.format("VLA Model's DBRoute Not Found! (ModelId=%s)", vlaModelId));
        }

        DBRoute dbRoute = DBRoute.of(vlaStructureConfig.getTabDBRouteKey());


        // The registered table name is required; a missing model or a blank name throws before any
        // DDL runs.
        Object[] rowValue = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH, "Select fRegCKTable, fSchemeId From t_fah_VLA_Model where fid=?", new Object[]{vlaModelId},
                row -> new Object[]{row.getString(0), row.getLong(1)});
        if (rowValue == null) {
            throw new IllegalArgumentException(String.format("VLA Model Not Found! (ModelId=%s)", vlaModelId));
        }
        String ckTableName = (String) rowValue[0];
        Long schemeId = (Long) rowValue[1];
        if (StringUtils.isBlank(ckTableName)) {
            throw new IllegalArgumentException(String.format("VLA Model's Table Name Not Found! (ModelId=%s)", vlaModelId));
        }
        // Locale.ROOT keeps lowercasing independent of the server locale, for example no Turkish
        // dotless-i mapping.
        ckTableName = ckTableName.toLowerCase(Locale.ROOT);

        //根据回滚类型处理表数据: 重建表, 清空表, 或者按时间回滚.
        IDatabaseDDLHelper ddlHelper = DatabaseDDLHelperFactory.getDatabaseDDLHelper(vlaStructureConfig.getTabDBType());
        switch (rollbackType) {
            case ReCreate_Table: {
                // TRUE makes the table service drop and recreate the table; a false result aborts
                // before any sync state is reset.
                if (!this.configService.createVLAModelTable(vlaModelId, Boolean.TRUE)) {
                    throw new RuntimeException(String.format("Delete VLA Model Table:%s on %s Failed!", ckTableName, dbRoute.getRouteKey()));
                }
                //表重建习惯性的就给定为全部.
                rollbackTime = null;
                break;
            }
            case Rollback_To_Time: {
                // With a time the table is left alone and the DAO handles the cut-off; without one
                // this case falls through to the truncate below.
                if (rollbackTime != null) {
                    break;
                }
            }
            case Flush_All_Data: {
                if (!ddlHelper.truncateTable(dbRoute, ckTableName, null)) {
                    throw new RuntimeException(String.format("Truncate VLA Model Table:%s on %s Failed!", ckTableName, dbRoute.getRouteKey()));
                }
                //清空表后就给定为全部.
                rollbackTime = null;
                break;
            }
            default:
                break;
        }

        //根据需要只是有选择性的更新对应的同步状态. 如果统一的全部重置的话,  delta的同步也会被重置掉. 可以对结果比较清晰.
        //还是应该是同步标志位进行重置, 保留的部分应该是CDC的同步任务状态
        //然后, 这个同步日志的部分, 是不能保留的. 包括CDC的同步任务也是进行必要的更新.
        return dataSyncDao.rollbackVlaModelToInitial(vlaModelId, rollbackTime);

    }

}
