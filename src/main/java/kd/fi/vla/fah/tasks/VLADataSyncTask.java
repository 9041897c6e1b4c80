/*
 * Synchronises change data into one VLA model, either as an initial load followed by a switch to
 * delta mode, or as a plain delta run. doTaskJob marks the model as syncing, loads the ID
 * converter and model config if they were not supplied, runs _process_vla_data_sync, and always
 * records a COMPLETED or FAILURE status with the error stack at the end. _process_vla_data_sync
 * locks batches of sync-log entries, forward first and then reverse, hands each batch to the data
 * sync service, and closes the locked logs whatever the outcome. Statistics from every batch are
 * summed into the row held by taskResult.
 */
package kd.fi.vla.fah.tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.services.common.FahVLAServiceResultImpl;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;
import kd.fi.vla.fah.services.vla.FahVLAModelDataSyncService;
import kd.fi.vla.fah.utils.csv.FahVLAIDConvertorUtils;

public class VLADataSyncTask extends AbstractFahBaseDataWorkTask<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum,
        FahVLAServiceResultImpl, BaseTaskMetaInfo<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum>> {


    private static final Log logger = LogFactory.getLog(VLAInitialLoadingTask.class);
    private FahVLAModelDataSyncService dataSyncService = FahVLAModelDataSyncService.getInstance();
    private FahVLAModelConfigService vlaConfigService = FahVLAModelConfigService.getInstance();
    /**
     * Drives every service call and the distributed lock key; the config and ID converter are
     * loaded from it only when they were not injected.
     */
    private long vlaModelId;
    /**
     * Upper limit of sync-log entries locked per fetch; the default is 10.
     */
    private int fetchBatchSize;
    private boolean isInitialLoading;
    /**
     * After a finished initial load, doTaskJob returns unless this is true, in which case a delta
     * pass follows in the same run.
     */
    private boolean needContinueDeltaSync;
    private FahVLAModelSyncConfig vlaModelSyncConfig;
    private IDConverterHelper idConverterHelper;

    public VLADataSyncTask(long vlaModelId, boolean isInitialLoading) {
        this(vlaModelId, isInitialLoading, 10);
    }


    public VLADataSyncTask(long vlaModelId, boolean isInitialLoading, int fetchBatchSize) {
        // The current time in milliseconds serves as the task id, and Universal_Journal is the
        // fixed data type.
        super(new BaseTaskMetaInfo<>(System.currentTimeMillis(), CKCDCTaskDataTypeEnum.Universal_Journal), null, new FahTaskGroupCondition());

        // taskResult exists before doTaskJob starts, so the statistics row can be attached to it
        // at once.
        this.taskResult = new FahVLAServiceResultImpl();

        taskMeta.setCanThrowException(Boolean.TRUE);

        this.vlaModelId = vlaModelId;
        this.isInitialLoading = isInitialLoading;
        this.fetchBatchSize = fetchBatchSize;
        this.needContinueDeltaSync = Boolean.FALSE;
    }

    /**
     * Lets a caller reuse an already loaded config and ID converter; the model id is taken from
     * the config id, which must be a Long.
     */
    protected VLADataSyncTask(FahVLAModelSyncConfig vlaModelSyncConfig, IDConverterHelper idConverterHelper, boolean isInitialLoading) {
        this(vlaModelSyncConfig.getId().longValue(), isInitialLoading, 10);
        this.vlaModelSyncConfig = vlaModelSyncConfig;
        this.idConverterHelper = idConverterHelper;
    }

    @Override
    protected FahVLAServiceResultImpl doTaskJob() throws Exception {

        long[] statisticCnt = CKCDCTaskStatisticEnum.createDefaultRow();
        // The same array object is attached to the result, so later merges into statisticCnt are
        // what the caller sees.
        this.taskResult.setResult(statisticCnt);
        // mark the vla model as started syncing
        dataSyncService.update_VLAModel_OnStartSync(Collections.singleton(this.vlaModelId));
        Exception exBuf = null;
        try {
            FahSingleStepTimeCostMeter stepTimeCostMeter = new FahSingleStepTimeCostMeter(this.vlaModelId, VLADataSyncTask.class.getSimpleName(), logger);
            if (this.idConverterHelper == null) {
                this.idConverterHelper = FahVLAIDConvertorUtils.createIDConverterHelper(this.vlaModelId);
            }

            if (this.vlaModelSyncConfig == null) {
                this.vlaModelSyncConfig = this.vlaConfigService.loadVLAModelConfig(this.vlaModelId, Boolean.TRUE, Boolean.FALSE);
            }

            if (isInitialLoading) {
                /* 首次启动 */
                long[] batchResult;
                // The recheck may find no new logs twice before a mode switch is tried; e.g. both
                // appendCnt 0: first pass drops retryCnt to 1 and loops, second drops it to 0 and
                // falls through to the switch.
                int retryCnt = 2;
                do {
                    batchResult = _process_vla_data_sync(Boolean.TRUE, this.vlaModelSyncConfig, this.idConverterHelper, stepTimeCostMeter);
                    CKCDCTaskStatisticEnum.mergeLongArray(statisticCnt, batchResult);

                    // Rechecks and appends sync logs under the model's initial-loading distributed
                    // lock, so it cannot overlap a mode switch for the same model.
                    long appendCnt = ProcessLockHelper._dLock_and_process("FAH|recheck_and_Append_VLASyncLog", this.vlaModelId,
                            () -> UJCDCCommonConstant.getVLAInitialLoadingDLockKey(this.vlaModelId),
                            () -> dataSyncService.recheck_and_Append_VLASyncLog(this.vlaModelId));

                    // Any appended logs send the loop round again without spending a retry, since
                    // short-circuit evaluation skips the decrement.
                    if (appendCnt > 0L || --retryCnt > 0)
                        continue;

                    // Uses the same lock key as the recheck; if the switch returns false the loop
                    // repeats, and from then on each pass without new logs tries the switch again.
                    boolean switch_vla_sync_mode = ProcessLockHelper._dLock_and_process("FAH|switch_vla_sync_mode", this.vlaModelId,
                            () -> UJCDCCommonConstant.getVLAInitialLoadingDLockKey(this.vlaModelId),
                            () -> dataSyncService.switch_vla_sync_mode(this.vlaModelId));

                    if (switch_vla_sync_mode)
                        break;
                } while (true);

                if (!this.needContinueDeltaSync)
                    return this.taskResult;
            }

            // Delta pass: reached directly when not initial loading, or after the switch when
            // needContinueDeltaSync is set.
            long[] batchResult = _process_vla_data_sync(Boolean.FALSE, this.vlaModelSyncConfig, this.idConverterHelper, stepTimeCostMeter);
            CKCDCTaskStatisticEnum.mergeLongArray(statisticCnt, batchResult);

            return this.taskResult;
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
            exBuf = ex;
            // The exception is rethrown after exBuf is set, so the finally block records a
            // failure.
            throw ex;
        } finally {
            String errorMsg = null;
            // Without an exception the model always ends as COMPLETED, including the early return
            // after initial loading.
            String syncStatus = TaskStatusEnum.COMPLETED.getCodeStringValue();

            if (exBuf != null) {
                errorMsg = FahExceptionHelper.dumpExceptionStack(exBuf);
                syncStatus = TaskStatusEnum.FAILURE.getCodeStringValue();
            }

            dataSyncService.update_VLAModel_OnCompletedSync(this.vlaModelId, syncStatus, errorMsg);
        }
    }

    /**
     * Never lets a single batch failure escape: each failure is logged, counted and written to the
     * batch's sync logs, and the loop moves on.
     */
    protected long[] _process_vla_data_sync(boolean isInitialLoading, FahVLAModelSyncConfig vlaModelSyncConfig
            , IDConverterHelper idConverterHelper, FahSingleStepTimeCostMeter stepTimeCostMeter) {
        // statistic
        long[] statisticCnt = CKCDCTaskStatisticEnum.createDefaultRow();

        List<Long>[] lockIds;
        List<Long> cdcGrpTaskIds;
        for (int dataChangeType = 0; dataChangeType <= 1; dataChangeType++) {
            boolean isReverse = dataChangeType == 1; // 0 : 正向; 1: 逆向

            // Element 0 holds the locked sync-log ids and element 1 the CDC group task ids; a null
            // result or no log ids ends the pass for that direction.
            while ((lockIds = this.dataSyncService.getAndLocked_VLASyncLog(this.vlaModelId, this.fetchBatchSize, false, isInitialLoading, isReverse)) != null && !lockIds[0].isEmpty()) {
                cdcGrpTaskIds = lockIds[1];

                // data sync
                Exception exBuf = null;
                // The step label names the model and the locked ids so slow or failed batches can
                // be traced in the time-cost log.
                stepTimeCostMeter.startStep(String.format("Process Data Sync For VLAModel:%d, lockIds=%s", this.vlaModelId, Arrays.deepToString(lockIds)));
                try {
                    long[] batchResult = this.dataSyncService.dataSyncToVLAModel(vlaModelSyncConfig, lockIds, idConverterHelper, Boolean.TRUE, isReverse);
                    statisticCnt = CKCDCTaskStatisticEnum.mergeLongArray(statisticCnt, batchResult);
                    stepTimeCostMeter.stepCompleted();
                } catch (Exception ex) {
                    logger.error(ex.getLocalizedMessage(), ex);
                    stepTimeCostMeter.stepFailed(ex);
                    exBuf = ex;
                    // Errors are counted per CDC group task in the failed batch, not per row.
                    CKCDCTaskStatisticEnum.ErrorCnt.sumStatistic(statisticCnt, cdcGrpTaskIds.size());
                } finally {
                    // close the locked sync logs with the end time and any error
                    this.dataSyncService.onEnd_VLAModelSyncLog(lockIds[0], new Date(System.currentTimeMillis()), FahExceptionHelper.dumpExceptionStack(exBuf));
                }
            }
        }
        return statisticCnt;
    }

    /**
     * Read by doTaskJob only after an initial load, to decide whether a delta pass follows.
     */
    public boolean isNeedContinueDeltaSync() {
        return needContinueDeltaSync;
    }

    public void setNeedContinueDeltaSync(boolean needContinueDeltaSync) {
        this.needContinueDeltaSync = needContinueDeltaSync;
    }

    public boolean isInitialLoading() {
        return isInitialLoading;
    }

    /**
     * Chooses between the initial-load loop and a plain delta pass the next time doTaskJob runs.
     */
    public void setInitialLoading(boolean initialLoading) {
        isInitialLoading = initialLoading;
    }

    public int getFetchBatchSize() {
        return fetchBatchSize;
    }

    public void setFetchBatchSize(int fetchBatchSize) {
        this.fetchBatchSize = fetchBatchSize;
    }

    public long getVlaModelId() {
        return vlaModelId;
    }

    /**
     * Changing the id after the config or ID converter is set does not reload them, since both are
     * loaded only when null.
     */
    public void setVlaModelId(long vlaModelId) {
        this.vlaModelId = vlaModelId;
    }

    public FahVLAModelDataSyncService getDataSyncService() {
        return dataSyncService;
    }

    public void setDataSyncService(FahVLAModelDataSyncService dataSyncService) {
        this.dataSyncService = dataSyncService;
    }

    public FahVLAModelSyncConfig getVlaModelSyncConfig() {
        return vlaModelSyncConfig;
    }

    public void setVlaModelSyncConfig(FahVLAModelSyncConfig vlaModelSyncConfig) {
        this.vlaModelSyncConfig = vlaModelSyncConfig;
    }

    public FahVLAModelConfigService getVlaConfigService() {
        return vlaConfigService;
    }

    public void setVlaConfigService(FahVLAModelConfigService vlaConfigService) {
        this.vlaConfigService = vlaConfigService;
    }

    public IDConverterHelper getIdConverterHelper() {
        return idConverterHelper;
    }

    public void setIdConverterHelper(IDConverterHelper idConverterHelper) {
        this.idConverterHelper = idConverterHelper;
    }
}
