/*
 * Root task for processing the data of one bill type: hands the bills batch by batch to the thread
 * pool to build events and XLA entries, and waits for all batches. When the input has no request
 * id, it first creates the request task and its bill batches in a new transaction.
 */
package kd.fi.v2.fah.task.maintask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory.FahTaskShareComponentPack;
import kd.fi.v2.fah.dao.task.FahRequestTaskDaoImpl;
import kd.fi.v2.fah.dto.BuildEvtBatchInfo;
import kd.fi.v2.fah.event.job.FahBuildEvtAndXlaBatchJob;
import kd.fi.v2.fah.job.FahJobContext;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;
import kd.fi.v2.fah.task.params.input.ProcessBillDataRootTaskInputParam;

/**
 * 单据类型数据处理的根任务: 按批次把单据交给线程池生成事件和会计分录, 并等待全部批次完成.
 * 输入参数没有请求ID时, 先创建请求任务及其单据批次(t_fah_request_task, t_fah_task_batch).
 */
public abstract class AbstractProcessBillTypeDataRootTask extends AbstractCommonDataWorkTask<ProcessBillDataRootTaskInputParam> {

    private static final Log logger = LogFactory.getLog(AbstractProcessBillTypeDataRootTask.class);

    /**
     * 同一请求的子任务共享的组件
     */
    protected final FahTaskShareComponentPack taskShareComponentPack;

    /**
     * 创建任务时的跟踪ID, 线程池中的子任务沿用
     */
    protected final String Request_TraceId;

    /**
     * Field initializers run after the super constructor, so this time is taken after
     * prepareRequestTask, and the cost in addEndLog leaves out creating the request task.
     */
    protected final long taskStartTime = System.currentTimeMillis();

    /**
     * 各批次共享的事件分区组号发号器
     */
    private final AtomicInteger batchPartitionGrpCode = new AtomicInteger();

    /**
     * Volatile so that the unlocked first check in getBatchJobContext sees a fully built context.
     */
    private volatile FahJobContext batchJobContext;

    private final List<IFahFutureWrapper<BuildEvtBatchInfo, Object>> batchFutures = Collections.synchronizedList(new LinkedList<>());

    protected AbstractProcessBillTypeDataRootTask(ProcessBillDataRootTaskInputParam inputParam) {
        // prepareRequestTask runs before the super constructor, so the input handed to it already
        // carries the request id.
        super(prepareRequestTask(inputParam));
        this.taskShareComponentPack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId);
        // Captured in the creating thread; each pooled batch sets it on its own thread before
        // running.
        this.Request_TraceId = RequestContext.get().getTraceId();
        // Bill count is logged as 0 when the input has no source ids.
        addLog(String.format("buildEventData start, requestId: %1$d, billType: %2$s, taskType: %3$s, billCnt: %4$d",
                requestId, inputParam.getBillType(), inputParam.getTaskType(),
                inputParam.getSrcIds() == null ? 0 : inputParam.getSrcIds().size()));
    }

    /**
     * 子任务使用的批次参数类型
     */
    protected abstract Class[] _getSubTask_Classes();

    /**
     * 参数没有请求ID时, 在新事务中创建请求任务(单据类型、单据数)及其单据批次, 并把请求ID写回参数
     */
    protected static ProcessBillDataRootTaskInputParam prepareRequestTask(ProcessBillDataRootTaskInputParam inputParam) {
        // A positive id means the request task already exists; 0, the default, leads to creating
        // one.
        if (inputParam.getRequestId() > 0) {
            return inputParam;
        }
        // Copied into a list so subList can cut batches; null source ids give an empty list, which
        // still creates a request task with 0 bills and no batches.
        List<Long> billIds = inputParam.getSrcIds() == null ? Collections.emptyList() : new ArrayList<>(inputParam.getSrcIds());
        // The getter creates an empty map when none is set, so the lookups below still run; an
        // absent opr or reopr is stored as null.
        Map<String, Object> option = inputParam.getSrcOperationParamMap();
        try (TXHandle h = TX.requiresNew("createProcessBillRequestTask")) {
            try {
                long requestId = FahRequestTaskDaoImpl.insertProcessBillRequestTask(null, inputParam.getTaskType(),
                        option.get("opr") == null ? null : String.valueOf(option.get("opr")),
                        option.get("reopr") == null ? null : String.valueOf(option.get("reopr")),
                        billIds.size(), Collections.singleton(inputParam.getBillType()), null, null, null);
                // Clamped to at least 1, because a size of 0 would leave the loop index at 0
                // forever.
                int batchSize = Math.max(1, FahOptimizeControlPanel.getDataBatchSize("request-task-batch"));
                int batchSeq = 0;
                // Example: 250 bills with batch size 100 give batches 0, 1 and 2 holding bills
                // 0-99, 100-199 and 200-249.
                for (int i = 0; i < billIds.size(); i += batchSize) {
                    List<Long> batchBillIds = billIds.subList(i, Math.min(i + batchSize, billIds.size()));
                    FahRequestTaskDaoImpl.insertProcessBillRequestTaskBatch(requestId, DB.genLongId("t_fah_task_batch"),
                            batchSeq++, inputParam.getBillType(), batchBillIds);
                }
                // Written back only after every insert succeeds, so a failure leaves the input
                // without a request id.
                inputParam.setRequestId(requestId);
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
        return inputParam;
    }

    /**
     * 一个批次的单据已加载: 交给线程池生成事件和会计分录
     *
     * @param rootTask          根任务
     * @param batchSeq          批次序号
     * @param runInCallerThread 是否在调用线程中直接执行
     */
    protected void onBatchCompleted(AbstractProcessBillTypeDataRootTask rootTask, int batchSeq, BuildEvtBatchInfo buildEvtBatchInfo,
                                    boolean runInCallerThread) {
        // Class match is exact, so a subclass of a supported batch info class is rejected.
        if (!Arrays.asList(rootTask._getSubTask_Classes()).contains(buildEvtBatchInfo.getClass())) {
            throw new IllegalArgumentException("Not supported batch info: " + buildEvtBatchInfo.getClass().getName());
        }
        // Built from the first batch and reused, so later batches keep the first batch's preview
        // mode.
        final FahJobContext jobContext = getBatchJobContext(buildEvtBatchInfo);
        // The share pack and trace id come from rootTask, while the job context and the handle
        // list belong to this task.
        final FahTaskShareComponentPack sharePack = rootTask.taskShareComponentPack;
        final String traceId = rootTask.Request_TraceId;
        addLog(String.format("buildEventData_dispatchBatch, seq: %1$d, batch: %2$s", batchSeq, buildEvtBatchInfo));
        IFahFutureWrapper<BuildEvtBatchInfo, Object> future = FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.BillDispatch)
                .execute(buildEvtBatchInfo, batchInfo -> {
                    RequestContext.get().setTraceId(traceId);
                    return new FahBuildEvtAndXlaBatchJob(batchInfo, jobContext, sharePack).execute();
                }, runInCallerThread);
        // Added even after a caller-thread run, so that batch's failure is still reported by
        // waitAllBatchFinish.
        batchFutures.add(future);
    }

    /**
     * 各批次共享的作业上下文
     */
    protected FahJobContext getBatchJobContext(BuildEvtBatchInfo buildEvtBatchInfo) {
        if (batchJobContext == null) {
            synchronized (this) {
                // Checked again under the lock so two batches arriving together build only one
                // context.
                if (batchJobContext == null) {
                    FahJobContext jobContext = new FahJobContext(requestId);
                    // The same counter object goes to the context, so all batches of this task
                    // draw partition group codes from one sequence.
                    jobContext.setPartitionGrpCode(batchPartitionGrpCode);
                    jobContext.setPreview(buildEvtBatchInfo.isPreviewMode());
                    jobContext.setBigEntrySizeConfig(FahOptimizeControlPanel.getBigEntrySize());
                    jobContext.setFahBgTaskLogger(taskLogger);
                    jobContext.setSrcOpr(taskShareComponentPack.srcOpr);
                    jobContext.setSrcReOpr(taskShareComponentPack.srcReOpr);
                    batchJobContext = jobContext;
                }
            }
        }
        return batchJobContext;
    }

    /**
     * 等待已分发的批次全部结束, 返回失败批次的异常
     *
     * @param cancelNotStarted 是否取消尚未开始的批次
     */
    protected List<Exception> waitAllBatchFinish(boolean cancelNotStarted) {
        List<IFahFutureWrapper<BuildEvtBatchInfo, Object>> futures;
        // Copies and clears the list in one locked step, so a handle added meanwhile is left for
        // the next call rather than lost or read twice.
        synchronized (batchFutures) {
            futures = new ArrayList<>(batchFutures);
            batchFutures.clear();
        }
        if (cancelNotStarted) {
            // Without interrupt, batches already running are not interrupted.
            futures.forEach(future -> future.cancel(false));
        }
        List<Exception> exceptions = new ArrayList<>(2);
        for (IFahFutureWrapper<BuildEvtBatchInfo, Object> future : futures) {
            try {
                future.get();
            } catch (CancellationException ex) {
                addLog(String.format("buildEventData_batch cancelled: %s", future.getSrcData()));
            } catch (InterruptedException ex) {
                // Sets the interrupt flag again for the caller, records the interrupt and goes on
                // with the remaining handles.
                Thread.currentThread().interrupt();
                exceptions.add(ex);
            } catch (ExecutionException ex) {
                // Uses the batch's own exception when there is one; an Error is wrapped in
                // RuntimeException to fit the list.
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                logger.error(String.format("buildEventData_batch failed: %s", future.getSrcData()), cause);
                taskLogger.addDetailEntryErr(String.format("buildEventData_batch failed: %1$s, err: %2$s", future.getSrcData(), cause.getMessage()));
                exceptions.add(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
            }
        }
        return exceptions;
    }

    protected void addLog(String msg) {
        // Each message goes both to the server log and to the task's detail log.
        logger.info(msg);
        taskLogger.addDetailEntry(msg);
    }

    protected void addEndLog() {
        addLog(String.format("buildEventData end, requestId: %1$d, cost: %2$d ms.", requestId, System.currentTimeMillis() - taskStartTime));
    }
}
