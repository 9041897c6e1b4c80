/*
 * Runs one accounting-element generation request for a bill type from start to finish. The
 * constructor puts the source operation options into a job context and into the shared component
 * pack. doTaskJob then calls buildEvtV3WithTryCatch with no transaction. That method walks the
 * bill batches, passes each non-empty batch to onBatchCompleted and waits for every dispatched
 * batch. It then copies the temporary rows to the formal tables in their own transaction, merges
 * and pushes vouchers when needed, writes back the bill voucher status and closes the request
 * record. totalBillCnt, summed during dispatch, later decides whether business data is built
 * inline or on a pool thread.
 */
package kd.fi.v2.fah.task.maintask;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.data.IDataValueUtil;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.event.FahEventGenOprEnum;
import kd.fi.v2.fah.dao.FahGenerateXLADataDao;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.event.EventGenerateParam;
import kd.fi.v2.fah.event.job.FahBuildEvtAndXlaJobHelper;
import kd.fi.v2.fah.event.mservice.service.VoucherGroupMergePushService;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahSubTasksException;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.log.FahBgTaskLogger;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.FahDataProcessTaskFactory;
import kd.fi.v2.fah.task.params.input.BuildEvtBizDataSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.EventToXLASubTaskInputParam;
import kd.fi.v2.fah.task.params.input.ProcessBillDataRootTaskInputParam;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.XLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.task.subtask.bizdata.BuildEvtBizDataSubTask;
import kd.fi.v2.fah.task.subtask.voucher.PushVoucherSubTask;
import kd.fi.v2.fah.task.subtask.voucher.XLAMergeToVoucherSubTask;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.util.EventGenTaskUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.schedule.DataSyncScheduler;

/**
 * 以分发单据的方式完成整个会计要素生成任务：
 * <p>
 * 1. 按批次分发子任务并等待其完成；
 * <p>
 * 2. 将中间表数据同步到正式表，需要时合并并推送凭证；
 * <p>
 * 3. 更新单据的凭证化状态、写入任务业务状态；
 * <p>
 * 4. 需要时启动通用日记账自动同步。
 */

public class ProcessSingleBillTypeDataRootTaskV1 extends AbstractProcessBillTypeDataRootTask {

    private final static Log logger = LogFactory.getLog(ProcessSingleBillTypeDataRootTaskV1.class);

    /**
     * Parameter classes handed back through _getSubTask_Classes for the parent task to use.
     */
    private static final Class[] SubTask_Classes = new Class[]{
            BuildEvtBatchInfo.class,
            EventGenerateParam.class,
            EventToXLASubTaskInputParam.class
    };

    @Override
    protected Class[] _getSubTask_Classes() {
        return SubTask_Classes;
    }

    /**
     * 参数
     */
    private final Map<String, Object> params;

    /**
     * Running sum of bill ids over all non-empty batches, filled in by createBuildEvtBatchInfo. It
     * is read only after dispatch ends, for the final request update and the inline-or-async
     * choice in buildEvtBizData.
     */
    private int totalBillCnt;

    private final boolean isPreview;

    /**
     * 事件生成操作类型
     */
    private final FahEventGenOprEnum eventGenOprEnum;

    private final FahJobContext fahJobContext;

    /**
     * Read once when the instance is built. Above this bill count, business data is built on a
     * pool thread instead of the calling thread.
     */
    protected int createBizDataSyncMaxSize = FahOptimizeControlPanel.getCreateBizDataSyncMaxSize();

    public ProcessSingleBillTypeDataRootTaskV1(ProcessBillDataRootTaskInputParam inputParam) {
        super(inputParam);
        Map<String, Object> jobParamMap = new HashMap<>();
        // The stored map is the same instance as the input's operation map, so the taskid added
        // just below is also visible under "option".
        jobParamMap.put("option", inputParam.getSrcOperationParamMap());
        /* 补充 taskId 数据 */
        inputParam.getSrcOperationParamMap().put("taskid", String.valueOf(inputParam.getRequestId()));

        this.params = jobParamMap;
        Map<String, Object> option = (Map<String, Object>) this.params.get("option");
        this.isPreview = IDataValueUtil.getBoolean(option.get("isPreview"));
        /* 由任务类型确定事件生成操作 */
        String buildEventMode = inputParam.getTaskType();
        // The task type code chooses the operation. That operation later decides whether the
        // formal-table copy updates event header status and whether vouchers are merged and
        // pushed.
        eventGenOprEnum = FahEventGenOprEnum.byCode(buildEventMode);
        // Shared through the component pack so that subtasks and helpers working on the same
        // request see the same operation.
        this.taskShareComponentPack.eventGenOprEnum = eventGenOprEnum;

        this.fahJobContext = new FahJobContext(requestId);
        // Starts a fresh counter for partition group codes, which belongs only to this job
        // context.
        this.fahJobContext.setPartitionGrpCode(new AtomicInteger());
        this.fahJobContext.setPreview(isPreview);
        this.fahJobContext.setBigEntrySizeConfig(FahOptimizeControlPanel.getBigEntrySize());
        this.fahJobContext.setFahBgTaskLogger(this.taskLogger);
        /* 设置操作类型 */
        this.fahJobContext.setSrcOpr((String) option.get("opr"));
        this.fahJobContext.setSrcReOpr((String) option.get("reopr"));

        //把srcOpr， srcReOpr的信息给serviceShareData
        this.taskShareComponentPack.srcOpr = this.fahJobContext.getSrcOpr();
        this.taskShareComponentPack.srcReOpr = this.fahJobContext.getSrcReOpr();

    }

    /**
     * 按批次分发生成业务数据、凭证事件子任务
     */
    @Override
    protected FahSimpleTaskResult doTaskJob() throws Exception {
        String billType = inputParam.getBillType();
        Collection<Long> billIds = inputParam.getSrcIds();
        // The whole dispatch-and-wait flow runs outside any transaction. copyXlaToMainTable opens
        // its own new transaction for the formal-table write.
        try (TXHandle h = TX.notSupported()) {
            fahJobContext.addDetailEntry(billType, billIds.size());
            // 分发生成业务数据、凭证事件子任务
            buildEvtV3WithTryCatch();
        } catch (Exception e) {
            String traceMessage;
            // A batch failure arrives wrapped with every subtask exception. The trace message
            // gathers all of them, but the first one is what gets rethrown, which keeps the
            // caller's exception specific.
            if (e instanceof FahSubTasksException) {
                List<Exception> exceptions = ((FahSubTasksException) e).getExceptionList();
                traceMessage = FahExceptionHelper.collectExceptions(exceptions);
                if (exceptions != null && !exceptions.isEmpty()) {
                    e = exceptions.get(0);
                }
            } else {
                logger.error(String.format("buildEventData_buildEvtV3 err, requestId: %s", requestId), e);
                traceMessage = FahExceptionHelper.getExceptionStackTraceMessage(e);
            }
            taskLogger.addDetailEntryErr(String.format("buildEventData_buildEvtV3 err: %s", traceMessage));
            // 生成会计要素过程中出现异常，等待批次结束、更新请求任务、回写单据状态
            waitAllBatchFinish(Boolean.TRUE);
            EventGenTaskUtils.updateFahRequestTask(requestId, traceMessage);
            writeBackBillVchStatus(requestId, Boolean.TRUE);
            // The rethrow skips the universal journal start below. That start is therefore reached
            // only when buildEvtV3WithTryCatch completes normally.
            throw e;
        }
        finally {
            // Runs on both success and failure. It releases the bill locks gathered in the shared
            // pack, writes the end log and drops this request's shared cache entry.
            BuildEvtDataUtil.releaseLock(this.taskShareComponentPack.lockedBillsMap);
            addEndLog();
            FahTaskShareCacheFactory.getInstance().removeCacheService(requestId);
        }
        // The universal journal sync thread starts here only when auto sync is on, the run is not
        // a preview, and sync is not deferred until business data is complete.
        if (!isPreview && FahOptimizeControlPanel.getAutoSyncUniversalJournalEnabled() &&
                !FahOptimizeControlPanel.isUJSyncAfterBizDataCompleted()) {
            DataSyncScheduler.getInstance().requestStartWorkThread();
        }
        return new FahSimpleTaskResult();
    }

    /**
     * 更新单据凭证化状态
     */
    private void writeBackBillVchStatus(long requestId, boolean isException) {
        // A preview run never writes back bill status.
        if (!isPreview) {
            try {
                boolean writeBack = true;
                // This is the shared map itself, not a separate copy. It holds the bills recorded
                // as processing, keyed by bill type.
                Map<String, Set<Long>> processingBillsMapCopy = this.taskShareComponentPack.processingBillsMap;
                BuildEvtDataUtil.writeBackBillVchStatus2(requestId, isException, processingBillsMapCopy, eventGenOprEnum, fahJobContext.getSrcReOpr());
                addLog(String.format("buildEventData_updateBillEventStatus end, requestId: %1$d, writeBack: %2$b", requestId, writeBack));
            } catch (Exception e) {
                logger.error("buildEventData_updateBillEventStatus err, requestId: {}, ", requestId, e);
                taskLogger.addDetailEntryErr("buildEventData_updateBillEventStatus,err:" + FahExceptionHelper.getExceptionStackTraceMessage(e));
            }
        }
    }

    /**
     * 按批次分发业务数据、会计要素子任务
     */
    private String buildEvtV3WithTryCatch() {
        long t0 = System.currentTimeMillis();
        BuildEvtDataUtil.updateFahRequestTaskStatusToRunning(requestId);

        /******1 批次分发子任务 ******/
        /* 获取 <billType, billBatchId> 迭代器 */
        Iterator<PairTuple<String, Long>> billIdsIterator2 = getBillIdsIterator2();
        // Numbers only the batches actually dispatched, so a skipped empty batch leaves no gap in
        // the sequence.
        int subTaskBillBatchSeq = 0;
        try {
            while (billIdsIterator2.hasNext()) {
                // 1、加载单据
                PairTuple<String, Long> billTypeAndBatchId = billIdsIterator2.next();
                //根据单据批次号获取单据数据
                BuildEvtBatchInfo buildEvtBatchInfo = createBuildEvtBatchInfo(
                        billTypeAndBatchId.getKey(), billTypeAndBatchId.getValue());
                // Empty batches are skipped. For batches of 300, 0 and 200 bills, the two
                // dispatched batches get sequence numbers 0 and 1 and totalBillCnt ends at 500.
                if (null == buildEvtBatchInfo) {
                    continue;
                }

                /*****2 发送子任务 *****/
                onBatchCompleted(this, subTaskBillBatchSeq++, buildEvtBatchInfo, Boolean.FALSE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("buildEventData_buildEvtV3WithTryCatch, before to gl err: {}", e.getMessage());
            taskLogger.addDetailEntryErr("buildEventData_buildEvtV3WithTryCatch, before to gl err:" + e.getMessage());
            // Dispatch errors are logged and rethrown unchanged. The catch in doTaskJob then waits
            // for the batches already dispatched and marks the request failed.
            throw e;
        }
        long t1 = System.currentTimeMillis();
        addLog(String.format("buildEventData_finishDispatch, cost: %1$d ms.", t1 - t0));

        /******3 等待 子任务 运行完毕 ******/
        List<Exception> exceptionList = waitAllBatchFinish(Boolean.FALSE);
        if (CollectionUtils.isNotEmpty(exceptionList)) {
            throw new FahSubTasksException("async err", exceptionList);
        }
        long t2 = System.currentTimeMillis();
        // Logs step time and running total. If dispatch ends at 120 ms and waiting ends at 900 ms,
        // this logs a cost of 780 ms and a total of 900 ms.
        addLog(String.format("buildEventData_finishXlaTemp, cost: %1$d ms, total cost: %2$d ms.", t2 - t1, t2 - t0));

        /******4 将中间表数据同步到正式表 ******/
        //将"事件中表"和"会计分录中表"，数据同步到"事件正式表"和"会计分录正式表"中
        copyXlaToMainTable();
        long t3 = System.currentTimeMillis();
        addLog(String.format("buildEventData_finishXLa, cost: %1$d ms, total cost: %2$d ms.", t3 - t2, t3 - t0));

        /******5 merge push ******/
        if (eventGenOprEnum.isNeedPostToGL()) {
            this.executeMergeAndPushService();
            long t4 = System.currentTimeMillis();
            addLog(String.format("buildEventData_mergeAndPush cost: %1$d ms, total cost: %2$d ms.", t4 - t3, t4 - t0));
        }

        // Status is written back with isException set to false only after the copy and the
        // optional push. The failure path writes it with true instead.
        writeBackBillVchStatus(requestId, false);
        if (!isPreview && FahOptimizeControlPanel.getBuildEvtBizData()) {
            //创建生成业务数据任务
            buildEvtBizData();
        }
        //更新fahrequest
        FahBuildEvtAndXlaJobHelper.updateFahRequestFinal(requestId, totalBillCnt, taskLogger);
        return "";
    }

    protected void buildEvtBizData() {
        BuildEvtBizDataSubTaskInputParam inputParam = new BuildEvtBizDataSubTaskInputParam(this.inputParam);
        //创建生成业务数据任务
        try {
            BuildEvtBizDataSubTask buildEvtBizDataSubTask = new BuildEvtBizDataSubTask(inputParam);
            // Compares the bill count summed during dispatch. With a limit of 1000, a run of 1500
            // bills is built on a pool thread and a run of 800 is built inline.
            if (totalBillCnt > createBizDataSyncMaxSize) {
                ThreadPools.executeOnce("buildEvtBizDataByTask", () -> {
                    // The pool thread has its own request context, so the trace id is set again to
                    // keep its logs linked to this request.
                    RequestContext.get().setTraceId(Request_TraceId); // 在多线程时要手动设置traceId，否则跟踪日志会断
                    try {
                        buildEvtBizDataSubTask.call();
                    } catch (Exception e) {
                        // This exception is thrown on the pool thread, so the catch below does not
                        // see it. Only inline failures, or failures while creating the subtask,
                        // are logged there.
                        throw new RuntimeException(e);
                    }
                });
            } else {
                buildEvtBizDataSubTask.call();
            }
        } catch (Exception e) {
            logger.error("buildEventData_buildEvtBizDataByTask async err, requestId: {}, ", requestId, e);
            taskLogger.addDetailEntryErr("buildEventData_buildEvtBizDataByTask_async, err:" + e.getMessage());
        }
    }

    private Iterator<PairTuple<String, Long>> getBillIdsIterator2() {
        return BuildEvtDataUtil.getBillIdsIterator2(this.params);
    }

    private BuildEvtBatchInfo createBuildEvtBatchInfo(String billType, long batchId) {
        // Loads the bill ids stored under the batch id. An empty or missing result returns null,
        // and that batch is neither counted nor dispatched.
        Collection<Long> batchBillIds = BuildEvtDataUtil.queryByBatchId(batchId);
        if (CollectionUtils.isEmpty(batchBillIds)) {
            return null;
        }
        this.totalBillCnt += batchBillIds.size();
        BuildEvtBatchInfo buildEvtBatchInfo = new BuildEvtBatchInfo(requestId, batchId, billType, batchBillIds);
        buildEvtBatchInfo.setEventGenOprEnum(eventGenOprEnum);
        buildEvtBatchInfo.setPreviewMode(isPreview);
        addLog(String.format("buildEventData_billIdsIterator, totalBillCnt: %1$d, buildEvtBatchInfo: %2$s, billIds: %3$s",
                this.totalBillCnt, buildEvtBatchInfo, FahBgTaskLogger.logSizeOrDetail(batchBillIds)));
        return buildEvtBatchInfo;
    }

    /**
     * 将中间表数据同步写入正式表
     */
    private void copyXlaToMainTable() {
        // The copy gets its own new transaction, separate from the non-transactional scope in
        // doTaskJob, so a failure rolls back only this copy.
        try (TXHandle h = TX.requiresNew()) {
            try {
                if (!isPreview) {
                    long copyXlaStart = System.currentTimeMillis();
                    addLog(String.format("buildEventData_FahGenerateXLADataDao.fullCoverageFormal start, requestId: %1$d", requestId));
                    List<Long> cpXlaIds;
                    // Returns the ids that were copied. A preview skips the whole copy and leaves
                    // the formal tables unchanged.
                    cpXlaIds = FahGenerateXLADataDao.fullCoverageFormal(requestId, null);
                    long copyXlaEnd = System.currentTimeMillis();
                    addLog(String.format("buildEventData_FahGenerateXLADataDao.fullCoverageFormal end, requestId: %1$d, cost: %2$d ms.", requestId, copyXlaEnd - copyXlaStart));
                    // Event header status is updated only when events are created and at least one
                    // id was copied. For an empty copy the update is skipped.
                    if (eventGenOprEnum == FahEventGenOprEnum.CREATE_EVENT && !cpXlaIds.isEmpty()) {
                        addLog(String.format("buildEventData_FahGenerateXLADataDao.updateEventHeaderStatus start, requestId: %1$d", requestId));
                        FahGenerateXLADataDao.updateEventHeaderStatus(cpXlaIds);
                        long updateStatusEnd = System.currentTimeMillis();
                        addLog(String.format("buildEventData_FahGenerateXLADataDao.updateEventHeaderStatus end, requestId: %1$d, cost: %2$d ms.", requestId, updateStatusEnd - copyXlaEnd));
                    }
                }
            } catch (Exception e) {
                logger.error("buildEventData_buildEvtV3WithTryCatch, fullCoverageFormal err: {}", e.getMessage());
                taskLogger.addDetailEntryErr("buildEventData_buildEvtV3WithTryCatch, fullCoverageFormal err:" + e.getMessage());
                // Marks the new transaction for rollback before rethrowing, so a partial copy is
                // not committed.
                h.markRollback();
                throw e;
            }
        }
    }

    private void executeMergeAndPushService() {
        FahSingleStepTimeCostMeter timeCostMeter =
                new FahSingleStepTimeCostMeter(this.requestId, this.getClass().getSimpleName() + "|executeMergeAndPushService: ", logger, this.taskLogger);
        // A control-panel flag picks the path: two subtasks run in order, or the single older
        // merge-and-push service.
        if (FahOptimizeControlPanel.getNewMergeAndPushServiceType()) {
            /* 合单&生凭 */
            XLAMergeToVoucherSubTaskInputParam inputParam = new XLAMergeToVoucherSubTaskInputParam(this.inputParam);
            inputParam.setPreviewMode(this.isPreview);
            /* 依赖的 requestIds */
            inputParam.setNeedMergeRequestTaskIds(Collections.singletonList(requestId));
            inputParam.setReverseStatus(EventReverseStatusEnum.DEFAULT);

            /* 直联&生凭证 */
            PushToGLSubTaskInputParam inputParam_push = new PushToGLSubTaskInputParam(inputParam);
            inputParam_push.setRequestId(requestId);
            inputParam_push.setPreviewMode(this.isPreview);
            inputParam_push.setReverseStatus(EventReverseStatusEnum.DEFAULT);

            try {
                timeCostMeter.startStep("New: XLAMergeToVoucherSubTask");
                // 1. 合单&生凭
                XLAMergeToVoucherSubTask subTask = (XLAMergeToVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(inputParam);
                // The merge runs to completion before the push step is built, so the push works on
                // the vouchers the merge has just produced.
                subTask.doTaskJob();
                timeCostMeter.stepCompleted();

                timeCostMeter.startStep("New: PushVoucherSubTask");
                // 2. 直联&生凭证
                PushVoucherSubTask subTask_push = (PushVoucherSubTask) FahDataProcessTaskFactory.getInstance().buildTaskInstance(inputParam_push);
                subTask_push.doTaskJob();
                timeCostMeter.stepCompleted();
            } catch (Exception e) {
                logger.error("New: executeMergeAndPushService err: {}", e.getMessage());
                timeCostMeter.stepFailed(e);
                // A failure in either step is recorded on the time meter and wrapped as unchecked.
                // It then travels up through buildEvtV3WithTryCatch into the failure handling in
                // doTaskJob.
                throw new RuntimeException(e);
            }
        } else {
            timeCostMeter.startStep("Old: VoucherGroupMergePushService");
            // The older path runs merge and push in one service call, using the same request id,
            // preview flag and job context.
            new VoucherGroupMergePushService(requestId, EventReverseStatusEnum.DEFAULT, this.isPreview, this.fahJobContext).doExecute();
            timeCostMeter.stepCompleted();
        }
    }

}
