/*
 * Builds business dimension data for the events of one request and records the request task's
 * progress around it. The job marks the task as running, then finds the distinct partition group
 * codes of the request's event headers with status "4" in the SL or GL creating stage. It calls
 * BuildEventBizDataServiceImpl3 once per group and adds up the event counts, then marks the task
 * as finished. A failure is logged and written to the request task as an error instead of being
 * thrown. The shared task cache for the request is removed in every case.
 */
package kd.fi.v2.fah.task.subtask.bizdata;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.FAHCommonConstant;
import kd.fi.v2.fah.constant.enums.event.FahEventStageEnum;
import kd.fi.v2.fah.event.mservice.service.BuildEventBizDataServiceImpl3;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.common.ITaskStatusChangeListener;
import kd.fi.v2.fah.task.params.input.BuildEvtBizDataSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.util.BuildEvtDataUtil;
import kd.fi.v2.fah.util.EventGenTaskUtils;
import kd.fi.vla.fah.schedule.DataSyncScheduler;

public class BuildEvtBizDataSubTask extends AbstractCommonDataWorkTask<BuildEvtBizDataSubTaskInputParam> {
    private static final Log logger = LogFactory.getLog(BuildEvtBizDataSubTask.class);

    public BuildEvtBizDataSubTask(BuildEvtBizDataSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener, FahTaskGroupCondition taskGroupCondition) {
        super(inputParam, taskStatusChangeListener, taskGroupCondition);
    }

    public BuildEvtBizDataSubTask(BuildEvtBizDataSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener) {
        super(inputParam, taskStatusChangeListener);
    }

    public BuildEvtBizDataSubTask(BuildEvtBizDataSubTaskInputParam inputParam) {
        super(inputParam);
    }


    @Override
    protected FahSimpleTaskResult doTaskJob() throws Exception {
        // TX.notSupported runs the body outside any enclosing transaction, so these status updates
        // are not tied to the caller's transaction.
        try (TXHandle h = TX.notSupported()) {
            // 1. 更新子任务状态为业务数据加工中
            BuildEvtDataUtil.updateFahRequestTaskStatusToBizDataRunning(requestId);
            // 2. Build EventBizData By Task Grp
            buildEvtBizDataByTask(requestId);
            // 3. 更新子任务状态为业务数据加工完成
            BuildEvtDataUtil.updateFahRequestTaskStatusToBizDataEnd(requestId);
            // 业务数据加工完成后自动启动同步
            if (FahOptimizeControlPanel.getAutoSyncUniversalJournalEnabled()) {
                // Sync starts only when both optimizer flags are on. The returned boolean only
                // changes the log text, telling a fresh start apart from a thread that was already
                // running.
                if (FahOptimizeControlPanel.isUJSyncAfterBizDataCompleted()) {
                    boolean startCDC = DataSyncScheduler.getInstance().requestStartWorkThread();
                    logger.info("DataSyncScheduler:{}", (startCDC ? "start" : "already started"));
                }
            }
        } catch (Exception e) {
            // The exception is swallowed here, and the method still returns the task result
            // normally. The failure shows only through the request task status and the task detail
            // log.
            logger.error("buildEventData_buildEvtBizDataByTask err, requestId: {}, ", requestId, e);
            String traceMessage = ExceptionUtils.getExceptionStackTraceMessage(e);
            this.taskLogger.addDetailEntryErr(String.format("buildEventData_buildEvtBizDataByTask err, %s", traceMessage));
            // 4. 更新事件子任务状态为异常
            EventGenTaskUtils.updateFahRequestTaskWithBizDataErr(requestId, traceMessage);
        } finally {
            // 5. 清理缓存
            FahTaskShareCacheFactory.getInstance().removeCacheService(requestId);
        }
        return (FahSimpleTaskResult) taskResult;
    }

    /**
     * Groups are processed one after another in this thread. Each group gets a fresh service and
     * OperationResult, so no operation result is shared between groups.
     */
    private void buildEvtBizDataByTask(Long requestId) {
        long start = System.currentTimeMillis();
        int totalEvtCnt = 0;
        addLog(String.format("buildEventData_buildEvtBizDataByTask_async start, requestId: %1$d", requestId));

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select a.fpartitiongrpcode from t_fah_event_header a", new Object[0]);
        sqlBuilder.append("where a.frequestid = ?", new Object[]{requestId});
        // Only headers with status "4" and one of the two creating stages below take part.
        sqlBuilder.append("and a.fstatus = ?", new Object[]{"4"});
        sqlBuilder.appendIn("and a.fcreatestage", new Object[]{
                FahEventStageEnum.CREATING_SL.getStage(),
                FahEventStageEnum.CREATING_GL.getStage()});
        // Grouping gives one row per distinct code, so each group is built once. The ordering
        // makes processing and log order repeatable.
        sqlBuilder.append(" group by a.fpartitiongrpcode order by a.fpartitiongrpcode", new Object[0]);
        // partStart holds the end time of the previous group, so each logged cost covers that
        // group alone. For example, if the job starts at 1000 and the first group ends at 1300,
        // the cost is 300. A second group ending at 1450 then logs 150.
        long partStart = start;
        try (DataSet dataSet = DB.queryDataSet("buildEvtLineByTask", FAHCommonConstant.AI, sqlBuilder)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long partitionGrpCode = row.getLong("fpartitiongrpcode");
                int evtCnt = (new BuildEventBizDataServiceImpl3(new OperationResult())).buildEventBizDimDataByGrp(requestId, partitionGrpCode);
                long partEnd = System.currentTimeMillis();
                this.taskLogger.addDetailEntry(String.format("buildEventData_buildEventBizDimDataByGrp start, requestId: %1$d, partitionGrpCode: %2$d, cost: %3$d ms.", requestId, partitionGrpCode, partEnd - partStart));
                partStart = partEnd;
                // The total only feeds the end log line; nothing else reads it.
                totalEvtCnt += evtCnt;
            }
        }

        long end = System.currentTimeMillis();
        addLog(String.format("buildEventData_buildEvtBizDataByTask_async end, requestId: %1$d, cost: %2$d ms, totalEvtCnt: %3$d", requestId, end - start, totalEvtCnt));
    }

    /**
     * Writes the message to both the class logger and the task's detail log, so the two stay in
     * step.
     */
    protected void addLog(String msg) {
        logger.info(msg);
        this.taskLogger.addDetailEntry(msg);
    }
}
