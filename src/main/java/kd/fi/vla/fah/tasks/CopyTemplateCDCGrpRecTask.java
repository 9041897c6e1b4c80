/*
 * Copies the CDC task group records of a template scheme into each target universal journal
 * database, one database at a time. The constructor takes a non-empty list that pairs each target
 * database id with its own CDC request id. doTaskJob runs each copy under a distributed lock and
 * merges the statistic rows it returns. A failure in one database is logged and collected, so the
 * remaining databases still run, and the collected errors are only handled after the loop. Each
 * copy is timed, and when a copy fails, the exception stack is written to that request's
 * Event_Header sync stage before the error is rethrown.
 */
package kd.fi.vla.fah.tasks;

import java.util.LinkedList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.common.AbstractFahBaseDataWorkTask;
import kd.fi.v2.fah.task.common.BaseTaskMetaInfo;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.cache.FahCDCTaskShareCacheFactory;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskGrpTypeEnum;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskStatisticEnum;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.services.cdc.FahClickhouseCDCServiceImpl;

public class CopyTemplateCDCGrpRecTask extends AbstractFahBaseDataWorkTask<CKCDCTaskGrpTypeEnum, Long, CKCDCTaskGrpTypeEnum, long[], BaseTaskMetaInfo<CKCDCTaskGrpTypeEnum, Long, CKCDCTaskGrpTypeEnum>> {
    private static final Log logger = LogFactory.getLog(CopyTemplateCDCGrpRecTask.class);

    /**
     * Both services are shared instances obtained from getInstance, not created per task.
     */
    final FahClickhouseCDCServiceImpl ckSyncService = FahClickhouseCDCServiceImpl.getInstance();
    final FahCDCRequestServiceImpl cdcRequestService = FahCDCRequestServiceImpl.getInstance();

    /**
     * In each pair, the key is the target database id and the value is the CDC request id for that
     * database's scheme.
     */
    private List<PairTuple<Long, Long>> ujDBSysIdAndCDCIds;

    /**
     * The meter is labelled with the shared pack's task request id, so the timing logs of every
     * database in this task are grouped under one request.
     */
    private final FahSingleStepTimeCostMeter timeCostMeter;

    protected FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack shareComponentPack;

    /***
     * 默认重试次数
     */
    protected int maxLockRetryTime = 1;

    /***
     * 锁等待时间
     */
    protected long lockWaitTime = 1000;

    /**
     * The super constructor reads the request id and source type from the pack before the list
     * check, and an empty or null list throws before any field except the list is assigned.
     */
    public CopyTemplateCDCGrpRecTask(final FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack shareComponentPack, List<PairTuple<Long, Long>> ujDBSysIdAndCDCIds) {
        super(new BaseTaskMetaInfo<>(shareComponentPack.getCdcTaskRequestId(),
                shareComponentPack.getRequestSourceType()), null, new FahTaskGroupCondition());
        this.ujDBSysIdAndCDCIds = ujDBSysIdAndCDCIds;
        if (this.ujDBSysIdAndCDCIds == null || this.ujDBSysIdAndCDCIds.isEmpty()) {
            throw new UnsupportedOperationException("No active scheme found!");
        }
        this.shareComponentPack = shareComponentPack;
        timeCostMeter = new FahSingleStepTimeCostMeter(shareComponentPack.getCdcTaskRequestId(), CopyTemplateCDCGrpRecTask.class.getSimpleName(), logger);
    }

    @Override
    protected long[] doTaskJob() throws Exception {

        //异常列表
        List<Exception> errorList = new LinkedList<>();
        //单次创建记录条数
        final int cdcGrpRecCnt = FahOptimizeControlPanel.getUJDimCDCTaskRecCnt();

        final long TemplateSchemeId = shareComponentPack.getTemplateSchemeId();

        // The default statistic row is the starting total, so an empty or all-null list returns
        // this row unchanged.
        long[] finalResult = CKCDCTaskStatisticEnum.createDefaultRow();

        for (PairTuple<Long, Long> en : ujDBSysIdAndCDCIds) {
            // A null pair is skipped and is not counted as an error.
            if (en == null) {
                continue;
            }
            final long targetUJDatabaseId = en.getKey();
            final long schemeCDCRequestId = en.getValue();
            try {
                // The lock is named after this class and schemeCDCRequestId, and its key is built
                // from the target database and the Event_Header type. maxLockRetryTime and
                // lockWaitTime are read here, so changing them through the setters only has an
                // effect before doTaskJob reaches this call.
                final long[] taskResult = ProcessLockHelper._dLock_and_process(CopyTemplateCDCGrpRecTask.class.getSimpleName(), schemeCDCRequestId,
                        maxLockRetryTime, lockWaitTime, logger,
                        () -> UJCDCCommonConstant.getBuildCDCGrpTaskDLockKey(targetUJDatabaseId, CKCDCTaskDataTypeEnum.Event_Header),
                        () -> copySingleUJDatabaseCDCRecords(targetUJDatabaseId, TemplateSchemeId, schemeCDCRequestId, cdcGrpRecCnt)
                );
                // Each database's counts are merged into the running total, so the returned row
                // covers every database that succeeded.
                finalResult = CKCDCTaskStatisticEnum.mergeLongArray(finalResult, taskResult);
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                errorList.add(ex);
            }
        }
        // The result is only returned if this check on the collected failures returns normally.
        FahExceptionHelper.checkException(errorList);
        return finalResult;
    }

    /**
     * Wraps a single copy with timing and failure bookkeeping; the service call takes its
     * arguments in a different order than this method (target database, request id, template,
     * batch size).
     */
    protected long[] copySingleUJDatabaseCDCRecords(long targetUJDatabaseId, long templateSchemeId, long schemeCDCRequestId, int cdcGrpRecCnt) {
        try {
            // For example, template 1, target 2, request 3 and batch size 500 give the step label
            // "[Scheme:[1->2], CdCRequest=3, batchSize=500] Copy UJ Template CDC Task Groups".
            timeCostMeter.startStep(String.format("[Scheme:[%d->%d], CdCRequest=%d, batchSize=%d] Copy UJ Template CDC Task Groups", templateSchemeId, targetUJDatabaseId, schemeCDCRequestId, cdcGrpRecCnt));
            long[] taskResult = ckSyncService.copyUJCDCTaskToScheme(targetUJDatabaseId, schemeCDCRequestId, templateSchemeId, cdcGrpRecCnt);
            timeCostMeter.stepCompleted();
            return taskResult;
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
            // The step is marked as failed before the request is updated, so the timing log
            // records the failure even if that update also throws.
            timeCostMeter.stepFailed(ex);
            //更新任务请求失败
            cdcRequestService.update_CDCRequestTask_SyncStage(schemeCDCRequestId,
                    CKCDCTaskDataTypeEnum.Event_Header,
                    FahExceptionHelper.dumpExceptionStack(ex));
            // Rethrowing lets doTaskJob record this database as failed after the request's stage
            // has been updated.
            throw ex;
        }
    }

    public FahClickhouseCDCServiceImpl getCkSyncService() {
        return ckSyncService;
    }

    public FahCDCRequestServiceImpl getCdcRequestService() {
        return cdcRequestService;
    }

    public FahSingleStepTimeCostMeter getTimeCostMeter() {
        return timeCostMeter;
    }

    public FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack getShareComponentPack() {
        return shareComponentPack;
    }

    public List<PairTuple<Long, Long>> getUjDBSysIdAndCDCIds() {
        return ujDBSysIdAndCDCIds;
    }

    public int getMaxLockRetryTime() {
        return maxLockRetryTime;
    }

    /**
     * Raising this value gives each database more chances to take the lock before its copy counts
     * as failed.
     */
    public void setMaxLockRetryTime(int maxLockRetryTime) {
        this.maxLockRetryTime = maxLockRetryTime;
    }

    public long getLockWaitTime() {
        return lockWaitTime;
    }

    public void setLockWaitTime(long lockWaitTime) {
        this.lockWaitTime = lockWaitTime;
    }
}
