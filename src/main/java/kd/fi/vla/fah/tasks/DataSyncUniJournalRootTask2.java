/*
 * Runs one full sync pass for the active universal-journal database systems as a Callable. It
 * reads the active database ids from a shared component pack and optionally registers dimension
 * columns. It then creates template and per-system CDC task group records, runs an optional
 * pre-sync hook, and syncs each data group before pushing delta data to the account tables. The
 * pack comes from FahCDCTaskShareCacheFactory under the root CDC request id unless one is passed
 * in, and it also carries the parent trace id and request context. Each step is timed by a step
 * meter, and per-system sync failures are gathered and raised together at the end.
 */
package kd.fi.vla.fah.tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.cache.task.FahSimpleFuturePool;
import kd.fi.v2.fah.cache.task.IFahAsyncResultPool;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.exception.FahServiceException;
import kd.fi.v2.fah.task.executor.FahExecutorFactory;
import kd.fi.v2.fah.task.executor.FahExecutorTaskTypeEnum;
import kd.fi.v2.fah.task.executor.IFahTaskExecutor;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.vla.fah.cache.FahCDCTaskShareCacheFactory;
import kd.fi.vla.fah.constant.enums.cdc.CKCDCTaskDataTypeEnum;
import kd.fi.vla.fah.constant.enums.request.CDCRequestSourceTypeEnum;
import kd.fi.vla.fah.dao.vla.FahUJInitSyncDataDao;
import kd.fi.vla.fah.services.cdc.FahCDCRequestServiceImpl;
import kd.fi.vla.fah.services.common.FahVLAServiceResultImpl;
import kd.fi.vla.fah.services.regdim.FahCheckAndRegCKTabDimColumnService;

/**
 * 名称：FAH同步事件数据到总账任务
 */
public class DataSyncUniJournalRootTask2 implements Callable<Map<Object, List<FahVLAServiceResultImpl>>>
{
    private static final Log logger = LogFactory.getLog(DataSyncUniJournalRootTask2.class);

    /**
     * Fixed order in which doDataSync runs UJDataSyncTask for each database system;
     * Universal_Journal is not in this list because VLADeltaDataSyncTask2 handles it after these
     * groups.
     */
    public static final CKCDCTaskDataTypeEnum[] Data_Sync_Grps = new CKCDCTaskDataTypeEnum[]{
            CKCDCTaskDataTypeEnum.AcctAssit_Dim_Grp,
            CKCDCTaskDataTypeEnum.EvtBiz_Dim_Grp,
            CKCDCTaskDataTypeEnum.Vch_Desc_Dim_Grp,
            CKCDCTaskDataTypeEnum.Event_Header};

    final protected IFahAsyncResultPool dataSyncPool;
    /**
     * Executor for the UJ_CDC_Sync_Task type, handed to every UJDataSyncTask and
     * VLADeltaDataSyncTask2 this instance creates.
     */
    final protected IFahTaskExecutor executor;
    /**
     * Times the top-level steps of call() under the root CDC request id; doDataSync uses its own
     * meter for the per-group steps.
     */
    final protected FahSingleStepTimeCostMeter stepTimeCostMeter;
    protected final FahCheckAndRegCKTabDimColumnService regCKTabDimColumnService = FahCheckAndRegCKTabDimColumnService.getInstance();
    protected final long rootCdcRequestId;
    protected final CDCRequestSourceTypeEnum requestSourceType;
    protected final long evtRequestId;  //事件任务ID
    /**
     * Set to true by the constructor; when false, call() skips sync_ck_reg_dims.
     */
    protected boolean needCheckRegDim;
    /**
     * Batch size passed to each VLADeltaDataSyncTask2 in doDataSync.
     */
    protected int batchFetchSize = 10;
    protected FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack shareComponentPack;
    /**
     * Null means no hook; when set, it receives the (database id, CDC request id) list.
     */
    protected Consumer<List<PairTuple<Long,Long>>> before_data_sync_func;   //执行 doDataSync 数据同步方法之前需要执行的方法.
    /**
     * @param evtRequestId: 事件处理任务 RequestId
     */
    public DataSyncUniJournalRootTask2(final long rootCdcRequestId, final CDCRequestSourceTypeEnum requestSourceType, final long evtRequestId,
                                       final FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack shareComponentPack)
    {
        this.rootCdcRequestId = rootCdcRequestId;
        this.requestSourceType = requestSourceType;
        this.evtRequestId =  evtRequestId;
        executor = FahExecutorFactory.getExecutor(FahExecutorTaskTypeEnum.UJ_CDC_Sync_Task);
        dataSyncPool = new FahSimpleFuturePool(executor);
        stepTimeCostMeter = new FahSingleStepTimeCostMeter(rootCdcRequestId, DataSyncUniJournalRootTask2.class.getSimpleName(), logger);
        this.needCheckRegDim = Boolean.TRUE;
        this.shareComponentPack = shareComponentPack;
    }

    public DataSyncUniJournalRootTask2(final long rootCdcRequestId, final CDCRequestSourceTypeEnum requestSourceType, final long evtRequestId)
    {
        // Fetches the pack from the factory under rootCdcRequestId instead of taking it from the
        // caller.
        this(rootCdcRequestId, requestSourceType, evtRequestId,
                        FahCDCTaskShareCacheFactory.getInstance().getTaskShareComponentPack(rootCdcRequestId)
        );
    }

    public DataSyncUniJournalRootTask2(final long rootCdcRequestId, final List<Long> manualTriggerActiveUJDatabaseIds){
        // Manual trigger passes 0 as the event request id.
        this(rootCdcRequestId, CDCRequestSourceTypeEnum.Manual_Trigger, 0l,
                        FahCDCTaskShareCacheFactory.getInstance().getTaskShareComponentPack(rootCdcRequestId)
        );
        // Runs after the delegated constructor has set the pack, so call() syncs exactly the given
        // database ids.
        shareComponentPack.setActiveUJDatabaseIdList(manualTriggerActiveUJDatabaseIds);
    }

    @Override
    public Map<Object, List<FahVLAServiceResultImpl>> call() throws Exception
    {
        final Map<Object, List<FahVLAServiceResultImpl>> executeResult = new LinkedHashMap<>(10);

        //region  Step 1.获取需要全量同步的账套id
        stepTimeCostMeter.startStep("Get Active Scheme ID List");
        final List<Long> activeUJDatabaseIdList = shareComponentPack.getActiveUJDatabaseIdList();
        // A null or empty list throws before any record is created or any data is synced; the step
        // that was started is never completed.
        if(null == activeUJDatabaseIdList || activeUJDatabaseIdList.isEmpty())
        {
            //没有获取到需要同步的总账账套，直接退出.
            throw new UnsupportedOperationException("No active UJ Database System found!");
        }
        //记录耗时.
        stepTimeCostMeter.stepCompleted();
        //endregion

        //region Step2. 同步注册的维度信息到总账事实表
        if(this.needCheckRegDim)
        {
            // Runs before any task records are created, so a registration error aborts call()
            // before any CDC work is done.
            sync_ck_reg_dims();
        }
        //endregion

        //region Step4: 创建模板分录.
        create_UJTemplateCDCTaskGrps();
        //endregion

        //region Step5: 创建全量数据的CDC-Task.
        //5.1 获取活动的数据库体系ID及对应的CDC请求ID
        final List<PairTuple<Long, Long>> activeSchemeDataIdList = FahCDCRequestServiceImpl.getInstance().getActiveDBIdAndCDCIdList(activeUJDatabaseIdList);
        // Only manual-trigger requests record the (database id, CDC request id) pairs through
        // doRecodeRequestTask.
        if (CDCRequestSourceTypeEnum.Manual_Trigger == this.requestSourceType)
        {
            FahUJInitSyncDataDao.doRecodeRequestTask(activeSchemeDataIdList);
        }

        logger.info("VLA_Active_Scheme_ID_List: {}", activeSchemeDataIdList);

        //5.2 创建数据同步任务分录.
        create_UJDataSyncCDCGrpRecords(activeSchemeDataIdList);
        //endregion

        // 同步之前的额外动作，由外部扩展机制提供。
        before_do_data_sync(activeSchemeDataIdList);

        //region Step6: 执行数据同步任务.
        doDataSync(activeSchemeDataIdList);
        //endregion
        return executeResult;
    }

    //同执行数据同步方法doDataSync之前的预执行方法。主要用来给其他子类进行扩展.
    protected void before_do_data_sync(final List<PairTuple<Long, Long>> dbIdAndCDCIdList) throws Exception{
        // The hook runs after the task group records exist and before any data sync; an exception
        // from it leaves call() and no sync runs.
        if(null != before_data_sync_func)
        {
            before_data_sync_func.accept(dbIdAndCDCIdList);
        }
    }

    /**
     * 创建总账模板分录CDC任务组
     */
    protected void create_UJTemplateCDCTaskGrps() throws Exception
    {
        stepTimeCostMeter.startStep("Create Universal Journal Template CDC Task Grp");
        final CreateUJSyncTemplateRecordTask task = new CreateUJSyncTemplateRecordTask(shareComponentPack);
        task.doTaskJob();
        stepTimeCostMeter.stepCompleted();
    }

    /**
     * 获取活动的总账数据ID，创建维度和事件表数据同步任务分录.
     */
    protected long[] create_UJDataSyncCDCGrpRecords(final List<PairTuple<Long, Long>> schemeAndCDCIds) throws Exception
    {
        // The ids returned by the record task are logged with the step.
        stepTimeCostMeter.stopAndStartNewStep("Create Dimensions and UJ Table Data CDC Task Grps");
        try {
            final CreateUJDataSyncCDCGrpRecordTask task = new CreateUJDataSyncCDCGrpRecordTask(shareComponentPack, rootCdcRequestId, schemeAndCDCIds);
            long[] result = task.doTaskJob();
            stepTimeCostMeter.stepCompleted(Arrays.toString(result));
            return result;
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
            stepTimeCostMeter.stepFailed(ex);
            throw ex;
        }
    }

    protected Map<Long, Map<CKCDCTaskDataTypeEnum, long[]>> doDataSync(final List<PairTuple<Long, Long>> schemeAndCDCIds)
    {
        stepTimeCostMeter.stopAndStartNewStep("Sync data to Universal Journal and dimension Table");
        // Adds one empty result map per database id in list order so the loop below can fetch it;
        // a duplicate database id ends up with a single map that both passes write into, and later
        // results overwrite earlier ones.
        final Map<Long, Map<CKCDCTaskDataTypeEnum, long[]>> resultMap = new LinkedHashMap<>(schemeAndCDCIds.size());
        schemeAndCDCIds.forEach(entry -> {
            final Map<CKCDCTaskDataTypeEnum, long[]> previous = resultMap.put(entry.getKey(), new HashMap<>(Data_Sync_Grps.length));
        });
        //CDC同步过程中的异常.
        final List<Exception> exceptions = new LinkedList<>();
        final FahSingleStepTimeCostMeter timeCostMeter = new FahSingleStepTimeCostMeter(this.rootCdcRequestId, "doDataSync", logger);
        //按schemeId逐个执行数据同步.
        for (PairTuple<Long, Long> entry : schemeAndCDCIds) {
            final long ujDBId = entry.getKey();
            final long cdcRequestId = entry.getValue();
            Map<CKCDCTaskDataTypeEnum, long[]> schemeResultBuf = resultMap.get(ujDBId);

            // Groups run one after another in Data_Sync_Grps order; a failing group is recorded
            // and the remaining groups and the delta push for this system still run.
            for (CKCDCTaskDataTypeEnum dataType : Data_Sync_Grps) {
                timeCostMeter.startStep(String.format("--> Start Sync DataType: %s, SchemeId:%s, CDCRequestId:%s", dataType, ujDBId, cdcRequestId));
                try {
                    final UJDataSyncTask task = new UJDataSyncTask(ujDBId, cdcRequestId, dataType, executor);
                    // Runs on this thread; on failure no entry is put for this data type, so the
                    // system's map stays without it.
                    long[] taskResult = task.call();
                    timeCostMeter.stepCompleted(" Result:" + Arrays.toString(taskResult));
                    schemeResultBuf.put(dataType, taskResult);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    timeCostMeter.stepFailed(ex);
                    logger.error(ex.getLocalizedMessage(), ex);
                    exceptions.add(ex);
                }
            }
            //同步完维度和辅助核算表的数据后，开始执行总账引入数据（总账引入事实表）的同步工作.
            timeCostMeter.startStep("Start Push Data to VLA account tables");
            // The delta push runs even if earlier groups for this system failed; its result is
            // stored under Universal_Journal.
            final VLADeltaDataSyncTask2 deltaDataSyncTask = new VLADeltaDataSyncTask2(this.rootCdcRequestId, ujDBId, this.batchFetchSize, executor);
            try {
                long[] taskResult = deltaDataSyncTask.doTaskJob();
                schemeResultBuf.put(CKCDCTaskDataTypeEnum.Universal_Journal, taskResult);
                timeCostMeter.stepCompleted(" Result:" + Arrays.toString(taskResult));
            } catch (Exception ex) {
                logger.error(ex.getLocalizedMessage(), ex);
                timeCostMeter.stepFailed(ex);
                exceptions.add(ex);
            }
        }
        // Failures are reported only after every system has been attempted; for example, with two
        // systems where one group of the first fails, the second system is still fully synced
        // before the collected exceptions are checked.
        stepTimeCostMeter.stepCompleted();
        FahExceptionHelper.checkException(exceptions);
        return resultMap;
    }

    /**
     * 同步总账事实表中注册的维度信息.
     */
    protected void sync_ck_reg_dims()
    {
        stepTimeCostMeter.stopAndStartNewStep("Start synchronize Registered Dimensions to Universal Journal Table ...");
        // Registers dimension columns for every active database id in the pack and returns an
        // error message; a blank message means success.
        final String errorMsg = this.regCKTabDimColumnService.batchCheckAndRegCKTabDimColumns(
                rootCdcRequestId,
                shareComponentPack.getActiveUJDatabaseIdList()
        );
        stepTimeCostMeter.stepCompleted();
        // The step is completed before the error check, so its time is recorded even when
        // registration failed.
        if (StringUtils.isNotBlank(errorMsg)) {
            logger.error("CKDataSyncTask sync_ck_reg_dims error:{}", errorMsg);
            throw new FahServiceException("CKDataSyncTask sync_ck_reg_dims error: " + errorMsg);
        }
    }

    //region Getter and Setter
    public boolean isNeedCheckRegDim() {
        return this.needCheckRegDim;
    }

    public void setNeedCheckRegDim(final boolean needCheckRegDim) {
        this.needCheckRegDim = needCheckRegDim;
    }

    public String getParentTraceId() {
        // Trace id and request context are kept in the shared pack, so these accessors read and
        // change the pack rather than this task.
        return this.shareComponentPack.getParentTraceId();
    }

    public void setParentTraceId(String parentTraceId) {
        this.shareComponentPack.setParentTraceId(parentTraceId);
    }

    public RequestContext getParentRequestContext() {
        return this.shareComponentPack.getParentRequestContext();
    }

    public void setParentRequestContext(RequestContext parentRequestContext) {
        this.shareComponentPack.setParentRequestContext(parentRequestContext);
    }

    public FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack getShareComponentPack() {
        return this.shareComponentPack;
    }

    public void setShareComponentPack(final FahCDCTaskShareCacheFactory.FahCDCTaskShareComponentPack shareComponentPack) {
        // Replacing the pack changes the active id list and context used by later call() runs; the
        // factory lookup from the constructors is not repeated.
        this.shareComponentPack = shareComponentPack;
    }

    public Consumer<List<PairTuple<Long, Long>>> getBefore_data_sync_func() {
        return this.before_data_sync_func;
    }

    public void setBefore_data_sync_func(final Consumer<List<PairTuple<Long, Long>>> before_data_sync_func) {
        this.before_data_sync_func = before_data_sync_func;
    }
    //endregion
}
