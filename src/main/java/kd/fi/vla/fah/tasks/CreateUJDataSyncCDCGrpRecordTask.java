/*
 * Builds the CDC group task records of every target UJ scheme for one CDC request. doTaskJob walks
 * the scheme and request id pairs given to the constructor. For each pair it takes a distributed
 * lock keyed by the scheme and runs createSingleSchemeCDCRecords. That method registers a main
 * sync task, builds the dimension-group records, and copies the Event_Header records from the
 * template scheme of the shared component pack. Per-scheme statistics rows are merged into one
 * long[] result, and per-scheme failures are collected rather than stopping the loop.
 */
package kd.fi.vla.fah.tasks;

import java.util.LinkedList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.cache.FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskGrpTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestTaskTypeEnum;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.services.cdc.FahClickhouseCDCServiceImpl;

/**
 * Create Event CDC Detail Group Task Record to Target UJ Rec DB
*/
public class CreateUJDataSyncCDCGrpRecordTask extends AbstractFahBaseDataWorkTask<
        CKCDCTaskGrpTypeEnum,
        Long,
        CKCDCTaskGrpTypeEnum,
        long[],
        BaseTaskMetaInfo<CKCDCTaskGrpTypeEnum,
                Long,
                CKCDCTaskGrpTypeEnum>> {

    private final static Log logger = LogFactory.getLog(CreateUJDataSyncCDCGrpRecordTask.class);

    /**
     * data types for which CDC task records are built per scheme;
     * Event_Header is copied from the template scheme, the others are built per dimension group
     */
    public static final CKCDCTaskDataTypeEnum[] CDC_DimGrp_Types = new CKCDCTaskDataTypeEnum[]{
            CKCDCTaskDataTypeEnum.AcctAssit_Dim_Grp,
            CKCDCTaskDataTypeEnum.EvtBiz_Dim_Grp,
            CKCDCTaskDataTypeEnum.Vch_Desc_Dim_Grp,
            CKCDCTaskDataTypeEnum.Event_Header
    };

    final FahClickhouseCDCServiceImpl ckSyncService = FahClickhouseCDCServiceImpl.getInstance();
    final FahCDCRequestServiceImpl cdcRequestService = FahCDCRequestServiceImpl.getInstance();
    /**
     * Upper bound passed as the last argument to both the dimension-group build and the
     * Event_Header copy; it defaults to 500 and can be changed through the setter before the task
     * runs.
     */
    private int MaxCacheGrpCnt = 500;
    /**
     * Pairs of (target scheme id, CDC request id of that scheme); the constructor rejects a null
     * or empty list, but single null entries are only skipped later in doTaskJob.
     */
    private List<PairTuple<Long, Long>> schemeAndCDCIds;
    /**
     * Root request id stored with the main sync task record of every scheme.
     */
    private final Long parentCDCRequestId;
    /**
     * Shared by all schemes of one run; each startStep is paired with stepCompleted or stepFailed
     * before the next step starts.
     */
    private final FahSingleStepTimeCostMeter timeCostMeter;
    protected FahCDCTaskShareComponentPack shareComponentPack;
    /**
     * Retry count and wait value handed unchanged to ProcessLockHelper._dLock_and_process for
     * every scheme lock.
     */
    protected int maxLockRetryTime = 1;
    protected long lockWaitTime = 1000;


    /**
     * The shared pack supplies the task meta (request id and source type) and the template scheme
     * id; an empty scheme list throws UnsupportedOperationException only after the super
     * constructor has already run.
     */
    public CreateUJDataSyncCDCGrpRecordTask(FahCDCTaskShareComponentPack shareComponentPack,
                                            long parentCDCRequestId,
                                            List<PairTuple<Long, Long>> schemeAndCDCIds) {

        super(
                new BaseTaskMetaInfo(shareComponentPack.getCdcTaskRequestId(),
                        shareComponentPack.getRequestSourceType()),
                null,
                new FahTaskGroupCondition());
        this.schemeAndCDCIds = schemeAndCDCIds;

        if (this.schemeAndCDCIds == null || this.schemeAndCDCIds.isEmpty()) {
            throw new UnsupportedOperationException("No active scheme found!");
        }

        this.shareComponentPack = shareComponentPack;

        this.parentCDCRequestId = parentCDCRequestId;
        this.timeCostMeter = new FahSingleStepTimeCostMeter(shareComponentPack.getCdcTaskRequestId(),
                CreateUJDataSyncCDCGrpRecordTask.class.getSimpleName(),
                logger);
    }


    /**
     * Creates the CDC group task records of every scheme under a distributed lock;
     * errors are collected and rethrown together after all schemes were processed.
     */
    @Override
    protected long[] doTaskJob() throws Exception {

        List<Exception> errorList = new LinkedList<>();
        // Read once, so every scheme in this run uses the same group record count.
        int cdcGrpRecCnt = FahOptimizeControlPanel.getUJDimCDCTaskRecCnt();

        // Starting from the default statistics row means a list holding only null entries still
        // returns a valid row.
        long[] finalResult = CKCDCTaskStatisticEnum.createDefaultRow();

        for (PairTuple<Long, Long> en : schemeAndCDCIds) {

            if (en == null) {
                continue;
            }

            long targetSchemeId = en.getKey();
            long schemeCDCRequestId = en.getValue();

            try {
                // The lock key depends only on the target scheme, so runs touching the same scheme
                // are serialized; the per-scheme request id is also passed to the helper, and the
                // record creation runs only while the lock is held.
                long[] taskResult = ProcessLockHelper._dLock_and_process(
                        CreateUJDataSyncCDCGrpRecordTask.class.getSimpleName(),
                        schemeCDCRequestId,
                        this.maxLockRetryTime,
                        this.lockWaitTime,
                        logger,
                        () -> UJCDCCommonConstant.getSingleSchemeCDCMainTaskDLockKey(targetSchemeId),
                        () -> createSingleSchemeCDCRecords(targetSchemeId,
                                schemeCDCRequestId,
                                parentCDCRequestId,
                                cdcGrpRecCnt)
                );

                // Merged only after success, so a failed scheme adds nothing to the totals.
                finalResult = CKCDCTaskStatisticEnum.mergeLongArray(finalResult, taskResult);

            } catch (Exception ex) {
                // A FahServiceException carries a list of exceptions as its main parameter; it is
                // flattened into errorList so each cause is kept on its own.
                if (ex instanceof FahServiceException) {
                    errorList.addAll((List<Exception>) ((FahServiceException) ex).getMainParam());
                } else {
                    errorList.add(ex);
                }
            }

        }

        // Reached only after every scheme was tried, so one failing scheme does not keep the later
        // ones from getting their records.
        FahExceptionHelper.checkException(errorList);
        return finalResult;
    }

    protected long[] createSingleSchemeCDCRecords(final long targetSchemeId,
                                                  final long schemeCDCRequestId,
                                                  final long rootCDCRequestId,
                                                  final int cdcGrpRecCnt) {


        // Step one registers the main data-sync task of this scheme. If that fails, the step is
        // marked failed and the exception leaves before any group record, sync stage or finish
        // status is written.
        timeCostMeter.startStep(
                String.format("Start createSingleSchemeCDCRecords:schemeId=%d, schemeCDCRequestId=%d, rootCDCRequestId=%d, cdcGrpRecCnt=%d",
                        targetSchemeId,
                        schemeCDCRequestId,
                        rootCDCRequestId,
                        cdcGrpRecCnt)
        );

        try {
            cdcRequestService.createCDCRequestTask(
                    targetSchemeId,
                    schemeCDCRequestId,
                    CDCRequestTaskTypeEnum.CDC_Data_Sync_Main_Task,
                    shareComponentPack.getRequestSourceType(),
                    rootCDCRequestId,
                    Boolean.TRUE);
            timeCostMeter.stepCompleted();
        } catch (Exception ex) {
            timeCostMeter.stepFailed(ex);
            throw ex;
        }

        // Stays null while every type succeeds; both finally blocks read it to decide what to
        // record.
        Exception error = null;
        long[] finalResult = CKCDCTaskStatisticEnum.createDefaultRow();

        try {

            // Types run in array order, so the three dimension groups are built before
            // Event_Header is copied; the first failure stops the remaining types.
            for (CKCDCTaskDataTypeEnum dimGrpType : CDC_DimGrp_Types) {

                timeCostMeter.startStep(String.format("[Scheme:%d, CdCRequest=%d] Start Build %s CDC Group Records",
                        targetSchemeId,
                        schemeCDCRequestId,
                        dimGrpType)
                );

                try {
                    long[] taskResult;
                    // Event_Header is not built from dimensions but copied into this scheme from
                    // the template scheme of the shared pack.
                    if (dimGrpType == CKCDCTaskDataTypeEnum.Event_Header) {
                        taskResult = ckSyncService.copyUJCDCTaskToScheme(targetSchemeId,
                                schemeCDCRequestId,
                                shareComponentPack.getTemplateSchemeId(),
                                MaxCacheGrpCnt);
                    } else {
                        taskResult = ckSyncService.build_CDCGrpTaskRec_DimGrp(targetSchemeId,
                                schemeCDCRequestId,
                                dimGrpType,
                                cdcGrpRecCnt,
                                MaxCacheGrpCnt);
                    }
                    timeCostMeter.stepCompleted();

                    finalResult = CKCDCTaskStatisticEnum.mergeLongArray(finalResult, taskResult);
                } catch (Exception ex) {
                    logger.error(ex.getLocalizedMessage(), ex);
                    timeCostMeter.stepFailed(ex);
                    error = ex;
                    // Wrapped so the checked exception can leave a method that declares none;
                    // doTaskJob then collects it as a plain exception.
                    throw new RuntimeException(ex);
                } finally {
                    // Runs for every type that was tried, success or failure. It records the stage
                    // reached together with the dumped error, which is still null when the type
                    // succeeded.
                    cdcRequestService.update_CDCRequestTask_SyncStage(
                            schemeCDCRequestId,
                            dimGrpType,
                            FahExceptionHelper.dumpExceptionStack(error));
                }
            }
        } finally {
            // On success the main task is left in PROCESSING, not COMPLETED; on failure it is
            // closed as FAILURE with the stack text. The trailing flag is FALSE in both cases,
            // while the template task passes TRUE.
            if (error != null) {
                cdcRequestService.finishCDCRequestTask(targetSchemeId,
                        schemeCDCRequestId,
                        TaskStatusEnum.FAILURE,
                        FahExceptionHelper.dumpExceptionStack(error),
                        Boolean.FALSE);
            } else {
                cdcRequestService.finishCDCRequestTask(targetSchemeId,
                        schemeCDCRequestId,
                        TaskStatusEnum.PROCESSING,
                        null,
                        Boolean.FALSE);
            }

        }

        return finalResult;
    }


    public FahClickhouseCDCServiceImpl getCkSyncService() {
        return ckSyncService;
    }

    public FahCDCRequestServiceImpl getCdcRequestService() {
        return cdcRequestService;
    }

    public int getMaxCacheGrpCnt() {
        return MaxCacheGrpCnt;
    }

    public List<PairTuple<Long, Long>> getSchemeAndCDCIds() {
        return schemeAndCDCIds;
    }

    public Long getParentCDCRequestId() {
        return parentCDCRequestId;
    }

    public FahSingleStepTimeCostMeter getTimeCostMeter() {
        return timeCostMeter;
    }

    public FahCDCTaskShareComponentPack getShareComponentPack() {
        return shareComponentPack;
    }

    public int getMaxLockRetryTime() {
        return maxLockRetryTime;
    }

    public long getLockWaitTime() {
        return lockWaitTime;
    }

    public void setMaxCacheGrpCnt(int maxCacheGrpCnt) {
        MaxCacheGrpCnt = maxCacheGrpCnt;
    }

    public void setMaxLockRetryTime(int maxLockRetryTime) {
        this.maxLockRetryTime = maxLockRetryTime;
    }

    public void setLockWaitTime(long lockWaitTime) {
        this.lockWaitTime = lockWaitTime;
    }
}
