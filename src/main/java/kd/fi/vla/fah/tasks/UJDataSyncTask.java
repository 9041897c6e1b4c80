/*
 * Pulls CDC group tasks for one database system in batches, runs each batch asynchronously on the
 * executor, and folds the per-batch statistics into one result row. doTaskJob first runs a forward
 * pass and then, only if no forward group tasks remain uncompleted, a reverse pass, both through
 * _do_grp_data_sync. Each pass holds futures until no more groups can be locked or the holding cap
 * is reached, then waits on all of them, updates CDC request progress and, for event-header tasks,
 * registers voucher common dimensions for the groups that synced rows.
 */
package kd.fi.vla.fah.tasks;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCGrpTaskDTOs;
import kd.fi.v2.fah.autogen.enums.cdc.FahCDCGrpTaskEnum;
import kd.fi.v2.fah.drivers.common.DatabaseDDLHelperFactory;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;
import kd.fi.v2.fah.utils.ArrayUtils;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.services.cdc.FahClickhouseCDCServiceImpl;
import kd.fi.vla.fah.services.regdim.FahCheckAndRegCKTabDimColumnService;
import kd.fi.vla.fah.services.regdim.FahRegVchCommonDimService;

public class UJDataSyncTask extends AbstractFahBaseDataWorkTask<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum, long[], BaseTaskMetaInfo<CKCDCTaskDataTypeEnum, Long, CKCDCTaskDataTypeEnum>> {

    private static final Log logger = LogFactory.getLog(UJDataSyncTask.class);
    protected final IFahTaskExecutor executor;
    final boolean needRegCommonDims;
    protected FahCheckAndRegCKTabDimColumnService regCKTabDimColumnService = FahCheckAndRegCKTabDimColumnService.getInstance();
    protected FahClickhouseCDCServiceImpl ckSyncService = FahClickhouseCDCServiceImpl.getInstance();
    protected FahRegVchCommonDimService vchCommonDimService = FahRegVchCommonDimService.getInstance();
    protected FahCDCRequestServiceImpl cdcRequestService = FahCDCRequestServiceImpl.getInstance();
    /**
     * Upper bound on pending futures; reaching it forces a flush before more groups are locked,
     * which keeps memory and held locks bounded.
     */
    protected int maxHoldingFutureCnt = 1000;
    /**
     * Number of CDC groups requested per getAndLockedCDCGrpTask call, so each future carries at
     * most this many groups.
     */
    protected int batch_LoadCDCGrpCnt = 2;
    /**
     * Passed to common-dimension registration as its lock wait time.
     */
    protected long lockWaitTimeOut = UJCDCCommonConstant.Data_Sync_DLock_Wait_TimeOut;
    protected long taskId;
    protected long databaseSystemId;

    public UJDataSyncTask(long databaseSystemId, long taskId, CKCDCTaskDataTypeEnum taskDataType) {
        this(databaseSystemId, taskId, taskDataType, null);
    }

    public UJDataSyncTask(long databaseSystemId, long taskId, CKCDCTaskDataTypeEnum taskDataType, IFahTaskExecutor executor) {
        super(new BaseTaskMetaInfo<>(taskId, taskDataType), null, new FahTaskGroupCondition());
        taskMeta.setCanThrowException(Boolean.TRUE);
        this.databaseSystemId = databaseSystemId;
        this.taskId = taskId;
        // A null executor falls back to the shared executor for the UJ CDC sync task type.
        this.executor = executor != null ? executor : FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.UJ_CDC_Sync_Task);
        // Only Event_Header tasks register voucher common dimensions; every other data type skips
        // that step after each flush.
        this.needRegCommonDims = taskDataType == CKCDCTaskDataTypeEnum.Event_Header;
    }

    @Override
    protected long[] doTaskJob() throws Exception {
        CKCDCTaskDataTypeEnum taskType = getTaskTypeCode();
        // The task type picks which group tasks are locked, so a missing type fails before any
        // database helper is looked up.
        if (taskType == null) {
            throw new IllegalArgumentException("Missing CDC Task Type!");
        }
        DatabaseDDLHelperFactory.DatabaseHelperPackage<?, ?> dbPack = DatabaseDDLHelperFactory.getDatabaseHelperPackage(databaseSystemId);
        long[] finalResult = CKCDCTaskStatisticEnum.createDefaultRow();
        // 有序的数据同步
        _do_grp_data_sync(finalResult, dbPack, taskType, Boolean.FALSE);
        // 逆向的数据同步
        if (!ckSyncService.hasUnCompletedCDCGrpTask(databaseSystemId, Boolean.FALSE)) {
            _do_grp_data_sync(finalResult, dbPack, taskType, Boolean.TRUE);
        }

        return finalResult;
    }

    /**
     * Runs one pass: lock groups, submit them, then flush in waves; the flag selects forward or
     * reverse groups and is passed straight to the locking call.
     */
    protected void _do_grp_data_sync(long[] finalResult, DatabaseDDLHelperFactory.DatabaseHelperPackage<?, ?> dbPack, CKCDCTaskDataTypeEnum taskType, boolean isReverseMode) {
        List<Exception> exceptions = new LinkedList<>();
        boolean needContinue;
        List<Long> successCDCGrpIds = new LinkedList<>();
        Set<Long> cdcRequestIds = new HashSet<>(16);
        int batchCnt = 0;
        List<IFahFutureWrapper<FahCDCGrpTaskDTOs, long[]>> futureList = new LinkedList<>();
        do {
            /* 获取并锁定cdcTaskGrp -> 异步调用 do_DataSync_To_UJDatabase 执行数据同步 */
            FahCDCGrpTaskDTOs grpTaskDTOs;

            // A null result means nothing more could be locked, which ends the loop once the last
            // pending futures are flushed.
            if (needContinue = ((grpTaskDTOs = ckSyncService
                    .getAndLockedCDCGrpTask(databaseSystemId, taskId, this.batch_LoadCDCGrpCnt, taskType, Boolean.FALSE, isReverseMode)) != null)) {

                IFahFutureWrapper<FahCDCGrpTaskDTOs, long[]> futureWrapperBuf;
                if ((futureWrapperBuf = executor.execute(grpTaskDTOs, (data) -> ckSyncService.do_DataSync_To_UJDatabase(databaseSystemId, dbPack.dbRoute, data, null)
                        , Boolean.FALSE)) == null) {
                    // In a do-while, continue jumps to the loop test, so a null future skips both
                    // the add and the flush check and the next fetch starts.
                    continue;
                }

                futureList.add(futureWrapperBuf);
                batchCnt++;
            }

            // Flush when fetching is exhausted with work pending, or when the cap is hit; e.g.
            // with the cap of 1000 and 2 groups per fetch, up to 2000 groups are in flight before
            // the first wait.
            if ((!needContinue && !futureList.isEmpty()) || futureList.size() >= this.maxHoldingFutureCnt) {

                for (IFahFutureWrapper<FahCDCGrpTaskDTOs, long[]> futureWrapper : futureList) {
                    try {
                        // Blocks until that batch finishes; any failure is caught below so the
                        // remaining futures are still awaited.
                        long[] batch_result = futureWrapper.get();
                        finalResult = CKCDCTaskStatisticEnum.mergeLongArray(finalResult, batch_result);

                        // Request ids are gathered from every batch that returned, successful or
                        // not, and their progress is updated once per flush.
                        cdcRequestIds.addAll(futureWrapper.getSrcData().getInnerSqlBuilder().getColumnAllValues(FahCDCGrpTaskEnum.RequestId.getDBFieldIndex()));

                        // Only batches that synced at least one row feed their group ids to
                        // common-dimension registration.
                        if (CKCDCTaskStatisticEnum.SuccessCnt.getStatistic(batch_result) > 0) {
                            List<Long> batchGrpIds = futureWrapper.getSrcData().getInnerSqlBuilder().getColumnAllValues(FahCDCGrpTaskEnum.id.getDBFieldIndex());
                            logger.info("CDCTaskGrpId:{}, Sync Batch {}: finalResult = {}, GrpIds={}", taskType, batchCnt,
                                    ArrayUtils.deepToString(batch_result), batchGrpIds);
                            if (needRegCommonDims && !batchGrpIds.isEmpty()) {
                                successCDCGrpIds.addAll(batchGrpIds);
                            }
                            logger.info("Sync Batch {}: finalResult = {}}", batchCnt, ArrayUtils.deepToString(batch_result));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        logger.error(ex.getLocalizedMessage(), ex);
                        // A failed batch records its whole row count as errors, and its exception
                        // is kept until the pass ends.
                        CKCDCTaskStatisticEnum.ErrorCnt.settStatistic(finalResult, CKCDCTaskStatisticEnum.ErrorCnt.getStatistic(finalResult) + futureWrapper.getSrcData().getTotalRowCnt());
                        exceptions.add(ex);
                    }
                }

                // Reset per flush so the next wave starts counting and collecting from empty.
                batchCnt = 0;
                futureList.clear();

                cdcRequestService.updateCDCRequestSyncProgress(databaseSystemId, cdcRequestIds);
                cdcRequestIds.clear();

                // 为同步成功的CDC分组注册凭证通用维度
                if (needRegCommonDims && !successCDCGrpIds.isEmpty()) {

                    // Registration covers every group that synced rows in this flush, in one call.
                    long[] regCommonDimRes = vchCommonDimService.tryReg_CdcTask_ComAssistDim(databaseSystemId, successCDCGrpIds, lockWaitTimeOut);
                    logger.info("RegVchCommonDim: Source CDC Grp Cnt:{}, finalResult = {}", successCDCGrpIds.size(), ArrayUtils.deepToString(regCommonDimRes));

                    successCDCGrpIds.clear();
                }
            }

        } while (needContinue);

        // Collected exceptions are checked only after the loop, so one failing batch never stops
        // later groups from being locked and synced.
        FahExceptionHelper.checkException(exceptions);

    }

}
