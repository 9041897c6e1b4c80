/*
 * Runs as a background worker that keeps claiming batches of pending external-data import task ids
 * and syncing them until a claim comes back empty. Each claim goes through
 * ProcessLockHelper._dLock_and_process, keyed by one request id and the EXT_DATA_IMPORT task code,
 * and it calls getNeedToSyncGLTaskIdList inside. The claimed ids are then passed to doExtDataSync.
 * When a sync succeeds, the worker asks DataSyncScheduler to start a work thread. The parent trace
 * id and request context are only stored through their setters, and init does nothing.
 */
package kd.fi.v2.fah.extdata.impr.task.gl;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.extdata.impr.service.gl.FahExtGLImportServiceImpl;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.utils.lock.ProcessLockHelper;
import kd.fi.vla.fah.constant.enums.schedule.FahAsyncTaskTypeEnums;
import kd.fi.vla.fah.schedule.DataSyncScheduler;
import kd.fi.vla.fah.schedule.IFahAsyncThreadTask;

public class FahExtDataImportTask implements IFahAsyncThreadTask {

    private static final Log logger = LogFactory.getLog(FahExtDataImportTask.class);

    private final FahExtGLImportServiceImpl importService = FahExtGLImportServiceImpl.getInstance();

    private String parentTraceId;

    private RequestContext parentRequestContext;

    @Override
    public void init() {

    }

    @Override
    public void setParentRequestContext(RequestContext requestContext) {
        this.parentRequestContext = requestContext;
    }

    @Override
    public void setParentTraceId(String traceId) {
        this.parentTraceId = traceId;
    }

    public String getParentTraceId() {
        return parentTraceId;
    }

    /**
     * 首先获取待执行的任务
     */
    protected List<Long> getNeedToSyncGLTaskIdList() {
        // The configured lock size caps how many task ids a single claim can take, so each loop
        // pass handles at most this many.
        int lockSize = FahOptimizeControlPanel.getSyncRequestTaskExecuteLockSize();
        return importService.getAndLockedEvtRequestTask(lockSize);
    }

    /**
     * 2.获取凭证明细主数据
     */
    protected boolean doExtDataSync(List<Long> taskIdList) {
        return importService.syncExtDataInfo(taskIdList);
    }

    /**
     * 凭证明细取数行为 任务执行线程
     */
    @Override
    public void run() {
        // The request id is taken once from the clock and reused for every claim in this run.
        long requestId = System.currentTimeMillis();
        boolean needContinue = Boolean.TRUE;
        do {
            List<Long> taskIdList = ProcessLockHelper._dLock_and_process(
                    "getNeedToSyncGLTaskIdList", requestId, FahAsyncTaskTypeEnums.EXT_DATA_IMPORT::getCode,
                    this::getNeedToSyncGLTaskIdList);
            // An empty claim is the loop's normal exit: run returns here. Nothing in the sync
            // branch clears needContinue.
            if (taskIdList.isEmpty()) {
                needContinue = Boolean.FALSE;
                return;
            }

            // Sync failures are logged and swallowed, so one bad batch does not stop the worker
            // from claiming the next one.
            try {
                boolean syncSuccess = doExtDataSync(taskIdList);
                // The scheduler is asked for a work thread only when the sync reports success; a
                // false result just moves on to the next claim.
                if (syncSuccess) {
                    DataSyncScheduler.getInstance().requestStartWorkThread();
                }
            } catch (Exception e) {
                logger.error("同步数据异常", e);
            }

        } while (needContinue);
    }

}
