/*
 * Runs the initial load of one VLA model, with an optional rollback first. Under a per-model
 * distributed lock it rolls back if asked, creates or finds the initial-loading CDC task, and
 * creates sync logs from it. It then starts a VLADataSyncTask for the model, either handed to the
 * Execute_Once executor or run on the current thread. The returned result carries only the
 * statistics from sync-log creation, plus an exception message if the rollback failed.
 */
package kd.fi.vla.fah.tasks;

import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.utils.ArrayUtils;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.vla.fah.constant.FahVLACommonConstant;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.vla.VLARollbackType;
import kd.fi.vla.fah.services.common.FahVLAServiceResultImpl;
import kd.fi.vla.fah.services.vla.FahVLAModelDataSyncService;

/**
 * VLAInitialLoadingTask
 * 1. If a rollback type is given, rollback the VLA Model before InitialDataSync;
 * 2. Create the Initial Loading CDC Task and its Sync Log records (under a distributed lock)
 * 3. Execute the VLADataSyncTask to Run
 *
 */
@SuppressWarnings("all")
public class VLAInitialLoadingTask extends AbstractFahBaseDataWorkTask<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum, FahVLAServiceResultImpl, BaseTaskMetaInfo<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum>> {
    private static final Log logger = LogFactory.getLog(VLAInitialLoadingTask.class);

    /**
     * Service singleton used for rollback, CDC task creation and sync-log creation.
     */
    FahVLAModelDataSyncService dataSyncService = FahVLAModelDataSyncService.getInstance();

    //region normal fields 基础属性参数
    private long vlaModelId;
    private int fetchBatchSize;
    private VLARollbackType rollbackType;
    private Date rollbackTime;
    private boolean asyncMode;
    /**
     * Defaults to true; readable and settable only through the protected accessors below.
     */
    private boolean autoStartDataSync = Boolean.TRUE;
    /**
     * Set when the rollback failed.
     */
    private boolean skipDataSync;
    //endregion

    public VLAInitialLoadingTask(long vlaModelId) {
        // Defaults: no rollback, asynchronous data sync, and the initial loading fetch batch size.
        this(vlaModelId, null, true, FahVLACommonConstant.VLA_Initial_Loading_Batch_Size);
    }

    public VLAInitialLoadingTask(long vlaModelId, VLARollbackType rollbackType, boolean asyncMode) {
        this(vlaModelId, rollbackType, asyncMode, FahVLACommonConstant.VLA_Initial_Loading_Batch_Size);
    }

    public VLAInitialLoadingTask(long vlaModelId, VLARollbackType rollbackType, boolean asyncMode, int fetchBatchSize) {
        // The task meta ID is the current time in milliseconds, unlike the delta task, which takes
        // a CDC request ID.
        super(new BaseTaskMetaInfo<>(System.currentTimeMillis(), CKCDCTaskDataTypeEnum.Universal_Journal), null, new FahTaskGroupCondition());
        this.vlaModelId = vlaModelId;
        this.rollbackType = rollbackType;
        // Constructors always leave this null; only setRollbackTime assigns a rollback time.
        this.rollbackTime = null;
        this.asyncMode = asyncMode;
        this.fetchBatchSize = fetchBatchSize;
        this.taskMeta.setCanThrowException(Boolean.TRUE);
    }

    @Override
    protected FahVLAServiceResultImpl doTaskJob() throws Exception {
        long[] result = CKCDCTaskStatisticEnum.createDefaultRow();
        this.skipDataSync = false;
        // Must be set before the lock step, because a failed rollback inside it adds its exception
        // to this object.
        this.taskResult = new FahVLAServiceResultImpl();
        this.taskResult.setResult(result);
        // The locked step runs only while holding the lock keyed by the model ID, so two callers
        // cannot create initial-loading tasks or logs for the same model at once.
        long[] createResult = ProcessLockHelper._dLock_and_process(
                "FAH|VLAInitialLoadingTask",
                this.vlaModelId,
                () -> UJCDCCommonConstant.getVLAInitialLoadingDLockKey(this.vlaModelId),
                () -> this.create_initial_load_task_sync_logs()
        );

        // Folds the creation counts into the row already stored in taskResult, which is what the
        // method returns.
        CKCDCTaskStatisticEnum.mergeLongArray(result, createResult);

        if (!this.autoStartDataSync || this.skipDataSync) {
            logger.info("VLAInitialDataSyncTask.doTaskJob Data Sync not started, Result={}", (Object) this.taskResult);
            return this.taskResult;
        }

        VLADataSyncTask task = new VLADataSyncTask(vlaModelId, Boolean.TRUE);
        // In async mode the method returns before data sync ends, so the result never shows sync
        // progress.
        if(this.asyncMode) {
            //TODO: 是否有更高级和高效又省事的设计来解决这类Task的启动问题和结果回调问题？
            FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.Execute_Once).executeRunnable(task, null);
        } else {
            try {
                // In sync mode a failure is logged and rethrown wrapped in a RuntimeException,
                // ending this task.
                task.doTaskJob();
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                throw new RuntimeException(ex);
            }
        }

        logger.info("VLAInitialDataSyncTask.doTaskJob Result={}", (Object) this.taskResult);
        return this.taskResult;
    }

    protected long[] create_initial_load_task_sync_logs() {
        // The rollback happens inside the lock, before any initial-loading task is created.
        if (rollbackType != null) {
            boolean rollbackResult = this.rollback();
            if (!rollbackResult) {
                this.taskResult.addException("Rollback VLA Model to Initial Loading Status Failed!");
                // A failed rollback returns a default row and skips creating the CDC task and
                // logs.
                this.skipDataSync = true;
                return CKCDCTaskStatisticEnum.createDefaultRow();
            }
        }

        // Returns a pair: the CDC task ID, and a flag that is true when an initial-loading task
        // for this model is already running.
        PairTuple<Long, Boolean> createTaskResult = dataSyncService.create_vla_initial_load_task(this.vlaModelId, Boolean.TRUE);
        if(createTaskResult == null) {
            throw new RuntimeException("Create VLA Initial Loading Task Failed!");
        }

        long initialLoadingCDCTaskId = createTaskResult.getKey();
        // An existing running task is logged; no new sync logs are created and a default row
        // is returned, and the data sync then resumes that task's logs.
        if(createTaskResult.getValue()) {
            logger.error("VLA Model [{}], has running Initial Data Sync Task [{}], please check!", this.vlaModelId, initialLoadingCDCTaskId);
            return CKCDCTaskStatisticEnum.createDefaultRow();
        }

        long[] createResult = dataSyncService.create_vlaSyncLog_from_InitialSyncCdCTask(vlaModelId, initialLoadingCDCTaskId, Boolean.TRUE);
        logger.info("VLAInitialLoadingTask.create_vlaSyncLog_from_InitialSyncCdCTask Result={}", ArrayUtils.deepToString(createResult));
        return createResult;
    }

    protected boolean rollback() {
        // Passes rollbackTime, which stays null unless setRollbackTime was called before the task
        // ran.
        return dataSyncService.rollbackVlaModel(vlaModelId, this.rollbackType, this.rollbackTime);
    }

    public boolean isAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    protected boolean isAutoStartDataSync() {
        return autoStartDataSync;
    }

    protected void setAutoStartDataSync(boolean autoStartDataSync) {
        this.autoStartDataSync = autoStartDataSync;
    }

    public Date getRollbackTime() {
        return rollbackTime;
    }

    public void setRollbackTime(Date rollbackTime) {
        this.rollbackTime = rollbackTime;
    }
}
