/*
 * Creates and tracks CDC request task records and drives the locked build of event-to-UJ CDC group
 * task template records. One shared instance holds the DAO singletons and the volatile lock and
 * batch settings. The template build takes a distributed lock and claims batches of event request
 * tasks, first in the non-delete flow and then in the delete flow. It hands each batch to the task
 * DAO, waits for the async DB writes, and sorts the requests into success and failure lists on the
 * context. Task creation fills a DTO with parent, source request, status and task number, then
 * inserts it in a transaction; the other request methods delegate to the request DAO.
 */
package kd.fi.vla.fah.services.cdc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.QFilterBuilder;
import kd.fi.v2.fah.autogen.dtos.cdc.FahCDCRequestTaskDTOs;
import kd.fi.v2.fah.autogen.enums.cdc.FahCDCRequestTaskEnum;
import kd.fi.v2.fah.autogen.enums.task.FahRequestTaskEnum;
import kd.fi.v2.fah.cache.task.FahSimpleAsyncResultPool;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.dao.sys.FahBaseDaoImpl;
import kd.fi.v2.fah.task.status.TaskStatusEnum;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.constant.UJCDCCommonConstant;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestTaskTypeEnum;
import kd.fi.vla.fah.dao.cdc.BuildEventCDCTemplateContext;
import kd.fi.vla.fah.dao.cdc.FahCDCRequestTaskDaoImpl;
import kd.fi.vla.fah.dao.cdc.FahCDCTaskDaoImpl;

/**
 * 向UJ CDC生成任务记录
 */
public class FahCDCRequestServiceImpl {

    private static final Log logger = LogFactory.getLog(FahCDCRequestServiceImpl.class);
    /**
     * Eager singleton: getInstance always returns this object, so the setters and updateConfig
     * change the settings for every caller.
     */
    private static final FahCDCRequestServiceImpl instance = new FahCDCRequestServiceImpl();
    public static FahCDCRequestServiceImpl getInstance() {
        return instance;
    }

    private FahCDCRequestTaskDaoImpl cdcRequestDao = FahCDCRequestTaskDaoImpl.getInstance();
    private FahCDCTaskDaoImpl cdcTaskDao = FahCDCTaskDaoImpl.getInstance();

    private volatile int CKSyncGrpSize_EventHeader = 5000;
    private volatile int Cache_SyncGrpCnt = 10;

    // region cdc task dlock and options
    protected volatile long lockWaitTime =  60 * 1000L;
    /**
     * The retry count and lockWaitTime (60 * 1000 = 60000) feed only _getAndLocked_EvtRequestTask.
     * fetchBatchCnt is the size of every batch claim, including those in the template build loop.
     */
    protected volatile int maxLockRetryTime = 10;
    protected volatile int fetchBatchCnt = 100;

    static final String Update_CDC_Request_Task_Finish = "UPDATE t_fah_CDC_Request_Task SET fLastUpdateTime = ?, fStatus = ?, fExcuteEndTime = ?, fMsg = ? WHERE fid = ?";

    /**
     * Each field is volatile, so other threads see a new value on their next read. The two writes
     * are separate, so a reader may see one new value and one old value.
     */
    public void updateConfig(int newGrpSize, int newCacheCnt){
        CKSyncGrpSize_EventHeader = newGrpSize;
        Cache_SyncGrpCnt = newCacheCnt;
    }

    public static long createUJCDCRequestTaskId() {
        return DB.genLongId("t_fah_cdc_request_task");
    }
    public static long[] createUJCDCRequestTaskIds(int cnt) {
        return DB.genLongIds("t_fah_cdc_request_task", cnt);
    }
    /**
     * Despite the name, each pair's key is a scheme id and its value is a newly allocated request
     * task id, in list order. For example, schemes [7, 9] give (7, idA) and (9, idB).
     */
    public List<PairTuple<Long, Long>> getActiveDBIdAndCDCIdList(List<Long> activeSchemeIdList) {
        long[] cdcIds = createUJCDCRequestTaskIds(activeSchemeIdList.size());
        List<PairTuple<Long, Long>> ujDBSysIdAndCDCRequestIds = new ArrayList<>(cdcIds.length);
        int i = 0;
        for (long schemeId : activeSchemeIdList) {
            ujDBSysIdAndCDCRequestIds.add(new PairTuple<>(schemeId, cdcIds[i++]));
        }
        return ujDBSysIdAndCDCRequestIds;
    }

    // region event(template) cdc task

    public BuildEventCDCTemplateContext build_EvtToUJ_CDCGrpTaskRec_Template(
            long cdcRequestTaskId, long templateSchemeId, boolean waitBizDataCompleted) throws Exception {
        // Step timings are recorded against the request task id; the locked build switches steps
        // around the async-write wait.
        FahSingleStepTimeCostMeter stepTimeCostMeter = new FahSingleStepTimeCostMeter(cdcRequestTaskId,
                "build_EvtToUJ_CDCGrpTaskRec_Template",
                logger);
        BuildEventCDCTemplateContext context = new BuildEventCDCTemplateContext(cdcRequestTaskId,
                templateSchemeId, waitBizDataCompleted);
        // The pool is stored on the context, and the locked loop later waits on it through
        // context.getDbWriterPool().
        FahSimpleAsyncResultPool dbWriterPool = FahSimpleAsyncResultPool.createDBASyncWritePool(cdcRequestTaskId);
        context.setDbWriterPool(dbWriterPool);
        // The build lock uses the same key as _getAndLocked_EvtRequestTask but passes 1 and 1000L
        // instead of maxLockRetryTime and lockWaitTime. The whole two-flow loop runs inside the
        // lambda.
        return ProcessLockHelper._dLock_and_process(
                "build_EvtToUJ_CDCGrpTaskRec_Template", cdcRequestTaskId, 1, 1000L,
                logger, () -> UJCDCCommonConstant.getUJTemplateCDCTaskDLockKey(),
                () -> {
                    return _build_EvtToUJ_CDCGrpTaskRec_Template_locked(context, waitBizDataCompleted,
                            stepTimeCostMeter);
                });
    }
    protected BuildEventCDCTemplateContext _build_EvtToUJ_CDCGrpTaskRec_Template_locked(
            BuildEventCDCTemplateContext context, boolean waitBizDataCompleted,
            FahSingleStepTimeCostMeter stepTimeCostMeter) {
        //由分布式锁保证, 每次只有1个CLIENT进行调用;
        //每次获取batch进行处理的时候一次提取一批, 直到没有数据; 先处理非删除流程, 再处理删除流程.
        List<Long> successRequestIds = context.getSuccessRequestIds();
        List<Long> failedRequestIds = context.getFailedRequestIds();
        // Pass 0 handles the non-delete flow and pass 1 the delete flow, so every non-delete batch
        // is drained before any delete batch is claimed.
        for (int i=0; i < 2; ++i) {
            boolean isDeleteFlow = (i == 1);
            PairTuple<List<Long>, List<Long>> lockRequestIds = null;
            // This calls the DAO claim directly rather than the wrapper below, which would take
            // the same lock key again. The loop ends when the DAO returns null or an empty key
            // list. The key holds the ids to process and the value holds merge-only ids.
            while ((lockRequestIds = cdcTaskDao._getAndLocked_EvtRequestTask(fetchBatchCnt,
                    waitBizDataCompleted, isDeleteFlow)) != null && !lockRequestIds.getKey().isEmpty()) {
                List<Long> lockEvtRequestIds = lockRequestIds.getKey();
                // One placeholder is built per claimed id, so the IN list always matches the
                // parameter array passed next.
                String Get_Max_Request_Time = String.format("SELECT max(fCreateTime) FROM t_fah_request_task WHERE fid IN %s",
                        QFilterBuilder.buildSQLParamHolder(lockEvtRequestIds.size()));
                final Date maxDate = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH,
                        Get_Max_Request_Time, lockEvtRequestIds.toArray(), (row) -> row.getDate(0));
                context.setMaxRequestTime(maxDate);
                context.setLockRequestIds(lockEvtRequestIds);
                context.setMergeOnlyRequestIds(lockRequestIds.getValue());
                // 数据刷新
                Map<Long, AtomicInteger[]> requestBatchStatistic = cdcTaskDao.build_EvtToUJ_CDCGrpTaskRec_Template(
                        context, isDeleteFlow, stepTimeCostMeter);
                stepTimeCostMeter.stopAndStartNewStep("Wait All ASync DB Writer Completed");
                // This wait runs before the counters are read and before the status cleanup, so
                // queued writes for the batch have finished first.
                context.getDbWriterPool().waitAllDataCompletedEx();
                stepTimeCostMeter.stepCompleted();
                // A failure wins: counters [3, 1] put the request in failed only, and [0, 0] put
                // it in neither list. Both lists belong to the context and are appended to, not
                // replaced.
                for (Map.Entry<Long, AtomicInteger[]> en : requestBatchStatistic.entrySet()) {
                    final AtomicInteger[] batchStatistic = en.getValue();
                    if (batchStatistic[1].get() > 0) {
                        failedRequestIds.add(en.getKey());
                        continue;
                    }
                    if (batchStatistic[0].get() > 0) {
                        // 有任务成功
                        successRequestIds.add(en.getKey());
                    }
                }
                //清理并更新CDC模板任务状态
                logger.info("build_EvtToUJ_CDCGrpTaskRec_Template => failedRequestIds={}, successRequestIds={}",
                        failedRequestIds, successRequestIds);
                // Status cleanup and the context reset run after every batch, before the next
                // claim.
                cdcTaskDao.cleanAndUpdate_CDCTaskTemplate_Status(context, isDeleteFlow, stepTimeCostMeter);
                context.updateStatisticAndReset();
            }
        }
        return context;
    }

    /**
     * Wraps the DAO claim in the distributed lock using the configurable retry count and wait
     * time, with the same key as the template build.
     */
    protected PairTuple<List<Long>, List<Long>> _getAndLocked_EvtRequestTask(long cdcRequestTaskId,
                                                                             int fetchBatchCnt, boolean waitBizDataCompleted,
                                                                             boolean retrieveDeleteFlow) {
        return ProcessLockHelper._dLock_and_process("_getAndLocked_EvtRequestTask",
                    cdcRequestTaskId, maxLockRetryTime, lockWaitTime,
                    logger, () -> UJCDCCommonConstant.getUJTemplateCDCTaskDLockKey(),
                    () -> cdcTaskDao._getAndLocked_EvtRequestTask(fetchBatchCnt, waitBizDataCompleted, retrieveDeleteFlow));
    }

    // endregion

    // region request task

    public long createCDCRequestTask(long schemeId, Long requestId,
                                     CDCRequestTaskTypeEnum requestTaskType, CDCRequestSourceTypeEnum requestSourceType,
                                     Long parentTaskId, Long evtRequestId, boolean autoStart){
        // A null id is allocated here, so on this path _createCDCRequestTask always receives an
        // id. The returned value is the inserted row's id.
        if (requestId == null) {
            requestId = createUJCDCRequestTaskId();
        }
        FahCDCRequestTaskDTOs requestTaskDTOs = _createCDCRequestTask(schemeId, requestId,
                requestTaskType, requestSourceType, parentTaskId, evtRequestId, autoStart);
        try (TXHandle tx = TX.required()) {
            FahBaseDaoImpl.doInsertEx(requestTaskDTOs);
        }
        return requestId;
    }
    protected FahCDCRequestTaskDTOs _createCDCRequestTask(long schemeId, Long requestTaskId,
                                                          CDCRequestTaskTypeEnum requestTaskType, CDCRequestSourceTypeEnum requestSourceType,
                                                          Long parentTaskId, Long evtRequestId, boolean autoStart){
        FahCDCRequestTaskDTOs requestTaskDTOs = new FahCDCRequestTaskDTOs();
        // Automatic key generation is switched off so the preassigned id is stored as the row key.
        requestTaskDTOs.setAutoPKFunction(Boolean.FALSE);
        if (requestTaskId == null) {
            requestTaskId = DB.genLongId("t_fah_cdc_request_task");
        }
        requestTaskDTOs.setid(requestTaskId);
        requestTaskDTOs.setSchemeId(schemeId);
        requestTaskDTOs.setTaskType(requestTaskType.getCode());
        requestTaskDTOs.setRequestSource(requestSourceType.getCode());
        requestTaskDTOs.setCreatorid(RequestContext.get().getCurrUserId());
        Date time = new Date(System.currentTimeMillis());
        requestTaskDTOs.setCreateTime(time);
        requestTaskDTOs.setLastUpdateTime(time);
        requestTaskDTOs.setInstanceID(Instance.getInstanceId());
        requestTaskDTOs.setExcuteEndTime(null);
        // Only autoStart sets the start time and PROCESSING status; otherwise the status is left
        // unset on the DTO.
        if (autoStart) {
            requestTaskDTOs.setExcuteStartTime(time);
            requestTaskDTOs.setStatus(TaskStatusEnum.PROCESSING.getCodeStringValue());
        }
        // A child task copies SrcRequestId from the parent row and uses 0 when that value is null.
        // A root task uses its own id as its parent id.
        if (parentTaskId != null) {
            requestTaskDTOs.setParentTaskId(parentTaskId);
            Long parentEvtRequestId = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH,
                    "t_fah_cdc_request_task", FahCDCRequestTaskEnum.SrcRequestId.getDBFieldNumber(),
                    parentTaskId, (row) -> row.getLong(0));
            if (parentEvtRequestId == null) {
                requestTaskDTOs.setSrcRequestId(0L);
            }
            else {
                requestTaskDTOs.setSrcRequestId(parentEvtRequestId);
            }
        }
        else {
            // 使用自身ID作为父ID
            requestTaskDTOs.setParentTaskId(requestTaskId);
        }
        // An explicit event request id overrides any SrcRequestId copied from the parent. The
        // parent task number is set only when that request row yields a non-null TaskNo.
        if (evtRequestId != null) {
            requestTaskDTOs.setSrcRequestId(evtRequestId);
            String taskNo = FahBaseDaoImpl.getTableSingleRowValue(FAHCommonConstant.FAH,
                    "t_fah_request_task", FahRequestTaskEnum.TaskNo.getDBFieldNumber(),
                    evtRequestId, (row) -> row.getString(0));
            if (taskNo != null) {
                requestTaskDTOs.setParentTaskNo(taskNo);
            }
        }
        // The task number is the current time in milliseconds as text, so two tasks created in the
        // same millisecond share a number.
        requestTaskDTOs.setTaskNo(String.valueOf(System.currentTimeMillis()));
        return requestTaskDTOs;
    }
    /**
     * Same as the full form with no event request id.
     */
    public long createCDCRequestTask(long schemeId, Long requestId,
                                     CDCRequestTaskTypeEnum requestTaskType, CDCRequestSourceTypeEnum requestSourceType,
                                     Long parentTaskId, boolean autoStart){
        return createCDCRequestTask(schemeId, requestId,
                requestTaskType, requestSourceType,
                parentTaskId, null, autoStart);
    }
    /**
     * Same as the full form with no parent task and no event request id, so the task becomes its
     * own parent.
     */
    public long createCDCRequestTask(long schemeId, Long requestId,
                                     CDCRequestTaskTypeEnum requestTaskType, CDCRequestSourceTypeEnum requestSourceType,
                                     boolean autoStart){
        return createCDCRequestTask(schemeId, requestId,
                requestTaskType, requestSourceType,
                null, null, autoStart);
    }
    public boolean startCDCRequestTask(long requestTaskId){
        return cdcRequestDao.startCDCRequestTask(requestTaskId);
    }
    public boolean finishCDCRequestTask(long schemeId, long requestTaskId, TaskStatusEnum status, String msg, boolean autoUpdateSuccessCnt){
        return cdcRequestDao.finishCDCRequestTask(schemeId, requestTaskId, status, msg, autoUpdateSuccessCnt);
    }
    public boolean update_CDCRequestTask_SyncStage(long cdcRequestTaskId, CKCDCTaskDataTypeEnum taskDataType, String msg){
        return cdcRequestDao.update_CDCRequestTask_SyncStage(cdcRequestTaskId, taskDataType, msg);
    }
    /**
     * Sums the per-request update counts, passing null as the third argument each time. An empty
     * collection returns 0.
     */
    public int updateCDCRequestSyncProgress(long schemeId, Collection<Long> cdcRequestIds) {
        int updateCnt = 0;
        for (Long cdcRequestId : cdcRequestIds) {
            updateCnt += cdcRequestDao.updateCDCRequestSyncProgress(
                    schemeId, cdcRequestId, null);
        }
        return updateCnt;
    }
    public boolean updateCDCRequestTaskInit(long requestTaskId, Long totalRecCnt, Long totalBatchCnt, String msg){
        return cdcRequestDao.updateCDCRequestTaskInit(requestTaskId, totalRecCnt, totalBatchCnt, msg);
    }
    public boolean updateCDCRequestTaskProgress(long requestTaskId, Integer successRecCnt, Integer failRecCnt,
                                                Integer successBatchCnt, Integer failBatchCnt, String msg){
        return cdcRequestDao.updateCDCRequestTaskProgress(requestTaskId, successRecCnt, failRecCnt,
                successBatchCnt, failBatchCnt, msg);
    }
    // endregion

    public long getLockWaitTime() {
        return lockWaitTime;
    }

    /**
     * Affects only _getAndLocked_EvtRequestTask; the template build lock always waits 1000L.
     */
    public void setLockWaitTime(long lockWaitTime) {
        this.lockWaitTime = lockWaitTime;
    }

    public int getMaxLockRetryTime() {
        return maxLockRetryTime;
    }

    public void setMaxLockRetryTime(int maxLockRetryTime) {
        this.maxLockRetryTime = maxLockRetryTime;
    }

    public int getFetchBatchCnt() {
        return fetchBatchCnt;
    }

    /**
     * The build loop reads fetchBatchCnt on every claim, so a change made during a run applies
     * from the next batch.
     */
    public void setFetchBatchCnt(int fetchBatchCnt) {
        this.fetchBatchCnt = fetchBatchCnt;
    }
}
