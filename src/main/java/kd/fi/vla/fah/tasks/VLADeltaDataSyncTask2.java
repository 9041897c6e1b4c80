/*
 * Starts delta data sync for every VLA model under one target scheme that accepts delta sync. The
 * constructor loads those model IDs once, so the set is fixed for the task's lifetime. doTaskJob
 * first creates sync-log records for all models, then loads their configs in one batch and submits
 * one VLADataSyncTask per model to a future pool on the shared executor. It waits for every task
 * and merges each returned statistic row into the task's own result row.
 */
package kd.fi.vla.fah.tasks;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.cache.task.FahSimpleFuturePool;
import kd.fi.v2.fah.cache.task.IFahAsyncResultPool;
import kd.fi.v2.fah.converters.basedata.IDConverterHelper;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.models.vla.FahVLAModelSyncConfig;
import kd.fi.vla.fah.services.common.FahVLAServiceResultImpl;
import kd.fi.vla.fah.services.vla.FahVLAModelConfigService;
import kd.fi.vla.fah.services.vla.FahVLAModelDataSyncService;
import kd.fi.vla.fah.utils.csv.FahVLAIDConvertorUtils;

/**
 * VLADeltaDataSyncTask2
 *  - DeltaData Sync Task
 *  - 先为目标方案下接受增量同步的VLA模型创建Sync_log记录，然后逐个模型进行数据同步并合并统计结果
 *
 */
@SuppressWarnings("all")
public class VLADeltaDataSyncTask2 extends AbstractFahBaseDataWorkTask<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum, long[], BaseTaskMetaInfo<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum>> {
    /**
     * Built from this class, so log lines carry its name; also handed to the step time meter.
     */
    private static final Log logger = LogFactory.getLog(VLADeltaDataSyncTask2.class);

    /**
     * Service singleton that supplies the model IDs at construction and creates the delta sync
     * logs.
     */
    private FahVLAModelDataSyncService dataSyncService = FahVLAModelDataSyncService.getInstance();
    private FahVLAModelConfigService vlaConfigService = FahVLAModelConfigService.getInstance();

    //region final fields 相关定义
    protected final IFahAsyncResultPool dataSyncPool;
    /**
     * Either the executor passed in or the UJ_CDC_Sync_Task executor from the factory; the pool
     * runs per-model tasks on it.
     */
    protected final IFahTaskExecutor executor;
    //endregion

    //region normal fields 基础属性参数
    private int fetchBatchSize;
    private final Long targetSchemeId;
    private final List<Long> vlaModelIds;
    private final IDConverterHelper idConverterHelper;
    private FahSingleStepTimeCostMeter stepTimeCostMeter;
    /**
     * Also serves as the task meta ID passed to the super constructor and as the time meter's ID.
     */
    private long rootCDCRequestId;
    //endregion

    public VLADeltaDataSyncTask2(long rootCDCRequestId, long targetSchemeId, int fetchBatchSize, IFahTaskExecutor executor) {
        super(new BaseTaskMetaInfo<>(rootCDCRequestId, CKCDCTaskDataTypeEnum.Universal_Journal), null, new FahTaskGroupCondition());
        taskMeta.setCanThrowException(Boolean.TRUE);
        this.fetchBatchSize = fetchBatchSize;
        // Pre-fills the result with a default statistic row, so the early returns in doTaskJob
        // still yield a usable array.
        this.taskResult = CKCDCTaskStatisticEnum.createDefaultRow();
        this.rootCDCRequestId = rootCDCRequestId;
        this.executor = executor == null ? FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.UJ_CDC_Sync_Task) : executor;
        // Must follow the executor assignment, because the pool wraps the resolved executor, not
        // the possibly null argument.
        this.dataSyncPool = new FahSimpleFuturePool(this.executor);
        this.stepTimeCostMeter = new FahSingleStepTimeCostMeter(rootCDCRequestId, VLADeltaDataSyncTask2.class.getSimpleName(), logger);

        this.targetSchemeId = targetSchemeId;
        // Runs a load while the task is being constructed; later changes to the scheme are not
        // seen by this instance.
        this.vlaModelIds = dataSyncService.loadAcceptDeltaSyncVLAModelIds(targetSchemeId);
        this.idConverterHelper = FahVLAIDConvertorUtils.getPreQueryFilterValue(this.vlaModelIds);
    }

    protected int create_VLAModel_DeltaSyncLog() {
        List<Long> errorCDCGrpTaskIds = new LinkedList<>();
        // Error task IDs gathered in the list are not returned; only the count decides whether
        // syncing goes ahead.
        int createSyncLogResult = dataSyncService.create_VLAModel_DeltaSyncLog(targetSchemeId, vlaModelIds, errorCDCGrpTaskIds);
        return createSyncLogResult;
    }

    @Override
    protected long[] doTaskJob() throws Exception {
        int createSyncLogResult = create_VLAModel_DeltaSyncLog();
        // A count of zero or less means no sync log was created, so no model is synced and the
        // default row is returned; with no model the CDC tasks were only marked completed.
        if(createSyncLogResult <= 0 || vlaModelIds == null || vlaModelIds.isEmpty()) {
            return this.taskResult;
        }

        // One batch load for all models instead of one query per model inside the loop below.
        Map<Long, FahVLAModelSyncConfig> vlaModelSyncConfigs = this.vlaConfigService.batchLoadVLAModelConfigs(this.vlaModelIds, Boolean.TRUE, Boolean.FALSE);
        for(Long vlaModelId : this.vlaModelIds) {
            FahVLAModelSyncConfig vlaModelSyncConfig = vlaModelSyncConfigs.get(vlaModelId);
            VLADataSyncTask vlaDataSyncTask = new VLADataSyncTask(vlaModelSyncConfig, new IDConverterHelper(null), Boolean.FALSE);
            // Tasks are only submitted here; completion and results are handled by the wait call
            // after the loop.
            this.dataSyncPool.executeCallable(vlaDataSyncTask);
        }

        // Alias of the result array, so the callback merges into this.taskResult in place.
        long[] statisticCnt = this.taskResult;
        // Blocks until every submitted task finishes and calls the lambda once per result.
        this.dataSyncPool.waitAllDataCompletedEx((res, task) -> {
            long[] resultBuf = null;
            // Tasks may return a wrapped result or a bare statistic row; both are unwrapped to
            // long[] before merging.
            if(res instanceof FahVLAServiceResultImpl) {
                resultBuf = (long[]) ((FahVLAServiceResultImpl)res).getResult();
            } else if(res instanceof long[]) {
                resultBuf = (long[]) res;
            } else {
                // Any other result type stops the merge with a RuntimeException naming that class.
                String msg = String.format("Not Support Result Class Type: %s", res.getClass().getName());
                throw new RuntimeException(msg);
            }

            CKCDCTaskStatisticEnum.mergeLongArray(statisticCnt, resultBuf);
        });

        return this.taskResult;
    }

    public int getFetchBatchSize() {
        return fetchBatchSize;
    }

    public void setFetchBatchSize(int fetchBatchSize) {
        this.fetchBatchSize = fetchBatchSize;
    }

    public List<Long> getVlaModelIds() {
        return vlaModelIds;
    }

    public IDConverterHelper getIdConverterHelper() {
        return idConverterHelper;
    }

    public Long getTargetSchemeId() {
        return targetSchemeId;
    }
}
