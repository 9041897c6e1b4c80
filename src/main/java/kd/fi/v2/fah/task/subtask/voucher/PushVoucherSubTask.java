/*
 * Pushes one request's interface vouchers to the general ledger by cutting them into batches and
 * running each batch as its own single-batch task on a thread pool. doTaskJob first handles
 * reversal data when a reverse way is set, then submits merged-voucher groups, then one-to-one
 * vouchers, and collects every future in one shared list. Once all futures finish, it records
 * vouchers that needed no push and, in preview mode, caches their ids. All batch tasks share one
 * component pack looked up by request id and take their sequence numbers from one atomic counter.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.ai.util.SysParamConfig;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.v2.fah.autogen.dtos.voucher.GlVoucherDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherIfEnum;
import kd.fi.v2.fah.cache.common.SimpleDataDistributeCacheService;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory.FahTaskShareComponentPack;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.dao.query.voucher.FahVoucherIfDao;
import kd.fi.v2.fah.exception.FahExceptionHelper;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo;
import kd.fi.v2.fah.models.vchmerge.BillToVchMappingInfo.BillGrp;
import kd.fi.v2.fah.optimizor.FahOptimizeControlPanel;
import kd.fi.v2.fah.services.reverse.FahReverseServiceImpl;
import kd.fi.v2.fah.services.vch.FahPushVoucherServiceImpl;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.common.ITaskStatusChangeListener;
import kd.fi.v2.fah.task.executor.ITaskExecutionBlock;
import kd.fi.v2.fah.task.executor.impl.FahTaskExecutorImpl;
import kd.fi.v2.fah.task.futures.IFahFutureWrapper;
import kd.fi.v2.fah.task.params.input.PushToGLSubTaskInputParam;
import kd.fi.v2.fah.task.params.input.PushVoucherSingleBatchTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.utils.StringUtils;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.v2.fah.utils.timemeter.SingleStepTimeCostMeter;

public class PushVoucherSubTask extends AbstractCommonDataWorkTask<PushToGLSubTaskInputParam>
{
    private static final Log logger = LogFactory.getLog(PushVoucherSubTask.class);

    private final FahPushVoucherServiceImpl pushService = FahPushVoucherServiceImpl.getInstance();
    protected FahMergeGLVoucherDaoImpl glVoucherDao = FahMergeGLVoucherDaoImpl.getInstance();

    /**
     * The executor's thread count comes from the same control-panel setting as maxPushThreadCnt,
     * so the pool size and the component pack fetched in doTaskJob agree.
     */
    protected FahTaskExecutorImpl taskExecutor = FahTaskExecutorImpl.createExecuteOnceExecutor(FahOptimizeControlPanel.getPushVoucherThreadPoolSize());

    protected int fetchBatchSize = FahOptimizeControlPanel.getDataLoaderSize_head();
    protected int fetchLineBatchSize = FahOptimizeControlPanel.getDataLoaderSize_line();
    protected int maxPushThreadCnt = FahOptimizeControlPanel.getPushVoucherThreadPoolSize();
    /**
     * Passed both to getGrps, to size merged-voucher groups, and to every batch task's input
     * parameter.
     */
    protected int pushBatchSize = 500;

    /**
     * Read from system parameters once per instance, with a default of true, and copied into every
     * batch parameter.
     */
    final boolean needTruncateTime = Boolean.parseBoolean(SysParamConfig.get("fah.evt.GLTransVoucherDataService.needTruncateTime", "true"));
    /**
     * Voucher metadata and its "entries" entity are resolved once at construction and handed to
     * every batch task, so batches do not each look them up.
     */
    protected MainEntityType GL_Voucher_EntityType = EntityMetadataCache.getDataEntityType("gl_voucher");
    protected EntityType GL_Entry_EntityType = (EntityType) GL_Voucher_EntityType.getAllEntities().get("entries");

    private FahTaskShareComponentPack taskShareComponentPack;
    /**
     * Starts at 0 and is read with incrementAndGet, so the first batch gets 1; the number is both
     * the task's sequence number and the executor's key.
     */
    private AtomicInteger pushSeqNo = new AtomicInteger(0);


    private SingleStepTimeCostMeter stepMeter;

    /**
     * Every constructor calls init after super, so inputParam is already set when init reads the
     * request id.
     */
    public PushVoucherSubTask(PushToGLSubTaskInputParam inputParam) {
        super(inputParam);
        init();
    }

    protected PushVoucherSubTask(PushToGLSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener, FahTaskGroupCondition taskGroupCondition) {
        super(inputParam, taskStatusChangeListener, taskGroupCondition);
        init();
    }

    protected PushVoucherSubTask(PushToGLSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener) {
        super(inputParam, taskStatusChangeListener);
        init();
    }

    @Override
    protected void init() {
        // The pack chosen here depends on whether the reverse status is REVERSE_EVENT; it feeds
        // the step meter's task logger, and doTaskJob later replaces it.
        this.taskShareComponentPack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(inputParam.getRequestId(), inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT);
        stepMeter = new FahSingleStepTimeCostMeter(inputParam.getRequestId(), PushVoucherSubTask.class.getSimpleName(),  logger, taskShareComponentPack.taskLogger);
    }

    @Override
    public FahSimpleTaskResult doTaskJob() throws Exception {
        final long requestId = inputParam.getRequestId();

        // 定义默认成功的结果
        FahSimpleTaskResult pushResult = new FahSimpleTaskResult(requestId, this, inputParam);
        // The result is built as the default outcome and is returned unchanged when every batch
        // was submitted; a submit error is thrown instead.
        pushResult.resetTaskStatistic(1, 3);

        // Replaces the pack from init before any batch task is created, so all batch tasks share
        // this pack, sized by maxPushThreadCnt.
        this.taskShareComponentPack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(requestId, this.maxPushThreadCnt, false);

        LinkedList<IFahFutureWrapper<?, ?>> futures = new LinkedList<>();

        // 如果为冲销事件，则需要处理冲销凭证
        if (StringUtils.isNotBlank(this.inputParam.getReverseWay())) {
            Map<Long, Long> reverseVoucherIdMap = this.process_reverse_voucher(requestId);
            this.inputParam.setReverVchIdMap(reverseVoucherIdMap);
        }

        // 推送-来自合并的凭证
        stepMeter.startStep("process_merged_voucher_push");
        List<PairTuple<Exception, BillGrp>> errorList_merged_voucher = this.process_merged_voucher_push(requestId, futures);
        // On a synchronous submit failure, the futures already queued are still awaited, then the
        // first submit error is thrown. This skips the one-to-one push, the step completion and the
        // no-push tracker save.
        if(!errorList_merged_voucher.isEmpty()) {
            // 等待异步线程处理完毕
            this.wait_for_all_thread_done(futures);
            throw errorList_merged_voucher.get(0).getKey();
        }
        stepMeter.stepCompleted();

        // 推送-来自未合并的凭证
        stepMeter.startStep("process_one_to_one_voucher_push");
        List<PairTuple<Exception, GlVoucherDTOs>> errorList_one_to_one_voucher = this.process_one_to_one_voucher_push(requestId, futures);
        // Same early exit as above: the merged batches and any one-to-one batches already
        // submitted are awaited first, then the first submit error is thrown.
        if(!errorList_one_to_one_voucher.isEmpty()) {
            // 等待异步线程处理完毕
            this.wait_for_all_thread_done(futures);
            throw errorList_one_to_one_voucher.get(0).getKey();
        }
        stepMeter.stepCompleted();

        // 等待异步线程处理完毕
        stepMeter.startStep("wait_for_all_thread_done");
        this.wait_for_all_thread_done(futures);
        stepMeter.stepCompleted();

        stepMeter.startStep("save_NoNeedPush_VchToEvtTracker_ByGrpIds");
        // requiresNew runs the no-push tracker save in its own transaction, separate from any
        // transaction the caller holds.
        try (TXHandle tx = TX.requiresNew()) {
            // 记录 未推送的凭证
            pushService.save_NoNeedPush_VchToEvtTracker_ByGrpIds(requestId, inputParam.isPreviewMode(), fetchBatchSize);
        }

        // 保存 可能不需要触发推送的凭证id 到缓存
        if(inputParam.isPreviewMode()){
            SimpleDataDistributeCacheService redisCache = SimpleDataDistributeCacheService.getInstance();
            Set<Long> notPushVoucherIdsMaybe = FahVoucherIfDao.queryNoNeedPushVchIds(requestId);
            redisCache.put("notPushVoucherIdsMaybe", requestId, notPushVoucherIdsMaybe, 14400);
        }
        stepMeter.stepCompleted();

        return pushResult;
    }




    protected void wait_for_all_thread_done(LinkedList<IFahFutureWrapper<?, ?>> futures) throws Exception {
        // Turns each failure into its localized message, or an empty string when there is no
        // exception.
        FahExceptionHelper.waitForAllFutureCompleted(futures, logger, (ex, obj) -> {
            return ex != null ? ex.getLocalizedMessage() : "";
        }, 1, true);
    }



    protected Map<Long, Long> process_reverse_voucher(final long requestId) {
        Integer maxSaveBatchNo = FahReverseServiceImpl.getInstance().getMaxSaveBatchNo(requestId);
        // A null batch number is logged and yields an empty map, so batch tasks get no reverse
        // voucher mapping.
        if (maxSaveBatchNo == null) {
            logger.error("process_reverse_voucher: 获取当前冲销请求任务下，最大的接口凭证记录保存批次号失败！ RequestId{}", requestId);
            return Collections.emptyMap();
        }
        // Bounds are inclusive and each batch number is saved on its own; for a maximum of 3 this
        // saves batches 1, 2 and 3, and a maximum of 0 saves nothing.
        for (int saveBatchNo = 1; saveBatchNo <= maxSaveBatchNo; saveBatchNo++) {
            FahPushVoucherServiceImpl.getInstance().save_VchToEvtTracker_ByGrpIds_For_Reverse(requestId, Collections.singleton(saveBatchNo));
        }
        // The check runs only after every save batch has been processed.
        FahReverseServiceImpl.getInstance().checkAllXlaEntryIsPushToGl(requestId);
        Map<Long, Long> vchIdAndOldVchIdMap = FahReverseServiceImpl.getInstance().getVchIdAndOldVchIdMap(requestId);
        return vchIdAndOldVchIdMap;
    }


    // 推送-来自合并的凭证
    protected List<PairTuple<Exception, BillGrp>> process_merged_voucher_push(final long requestId, List<IFahFutureWrapper<?, ?>> futures) {
        final BillToVchMappingInfo mappingInfo = pushService.load_vch_mapping_info(requestId);
        // When there is no mapping info, nothing is submitted and an empty error list means the
        // caller goes on to one-to-one vouchers.
        if (mappingInfo.isEmpty()) {
            return Collections.emptyList();
        }
        List<PairTuple<Exception, BillGrp>> errorList = new LinkedList<>();
        // Groups are removed from the head one at a time, so the list shrinks to empty and the
        // loop ends.
        LinkedList<BillGrp> grps = mappingInfo.getGrps(pushBatchSize, Boolean.TRUE.booleanValue(), Boolean.FALSE.booleanValue());
        while (!grps.isEmpty()) {
            BillGrp grp;
            // Null or empty groups are skipped without being counted as errors.
            if ((grp = grps.removeFirst()) == null || grp.isEmpty()) {
                continue;
            }
            try {
                // 来自合并的凭证都会加载到内存中
                final GlVoucherDTOs voucherDTOs = pushService.loadNeedToPushVoucher(grp.getAllVchIds());
                // A group whose vouchers load as null is skipped silently and submits no task.
                if (voucherDTOs == null) {
                    continue;
                }
                IFahFutureWrapper<ITaskExecutionBlock, FahSimpleTaskResult> futureWrapper = executeTask(voucherDTOs, grp);
                futures.add(futureWrapper);
            } catch (Exception ex) {
                String errorMsg = String.format("Sync Execute [Merged Voucher] PushVoucherSingleBatchTask failed: requestId=%s, GrpInfo=%s \n%s", requestId, grp, FahExceptionHelper.dumpExceptionStack(ex));
                logger.error(errorMsg, ex);
                errorList.add(new PairTuple<>(ex, grp));
            }
        }
        return errorList;
    }


    // 推送-来自未合并的凭证
    protected List<PairTuple<Exception, GlVoucherDTOs>> process_one_to_one_voucher_push(final long requestId, List<IFahFutureWrapper<?, ?>> futures) {
        // Each element the iterator returns is submitted as its own batch with no bill group.
        Iterator<GlVoucherDTOs> glVoucherDTOsIterator = pushService.loadOneToOnePushVoucher(requestId, fetchBatchSize);
        List<PairTuple<Exception, GlVoucherDTOs>> errorList = new LinkedList<>();
        while (glVoucherDTOsIterator.hasNext()) {
            GlVoucherDTOs voucherDTOs = glVoucherDTOsIterator.next();
            try {
                IFahFutureWrapper<ITaskExecutionBlock, FahSimpleTaskResult> futureWrapper = executeTask(voucherDTOs, null);
                futures.add(futureWrapper);
            } catch (Exception ex) {
                // The error message lists the distinct values of the Id column so the failed
                // vouchers can be found.
                String errorMsg = String.format("Sync Execute [OneToOne Voucher] PushVoucherSingleBatchTask failed: requestId=%s, Ids=%s \n%s", requestId, voucherDTOs.getColumnAllDistinctValues(FahVoucherIfEnum.Id.getDBFieldIndex()), FahExceptionHelper.dumpExceptionStack(ex));
                logger.error(errorMsg, ex);
                errorList.add(new PairTuple<>(ex, voucherDTOs));
            }
        }
        return errorList;
    }

    protected IFahFutureWrapper<ITaskExecutionBlock, FahSimpleTaskResult> executeTask(final GlVoucherDTOs voucherDTOs, final BillGrp billGrp){
        // Taken before building the parameter so the batch parameter and the executor key hold the
        // same number.
        int grpSeqNo = pushSeqNo.incrementAndGet();
        PushVoucherSingleBatchTaskInputParam singleBatchTaskInputParam = getPushVchSingleBatTaskParam(voucherDTOs, billGrp, grpSeqNo);

        // 预览模式使用预览任务
        AbstractCommonDataWorkTask<?> task = inputParam.isPreviewMode()
                ?  new PreviewSingleBatchTask(singleBatchTaskInputParam, this.taskShareComponentPack)
                :  new PushVoucherSingleBatchTask(singleBatchTaskInputParam, this.taskShareComponentPack);

        IFahFutureWrapper<ITaskExecutionBlock, FahSimpleTaskResult> futureWrapper = this.taskExecutor.executeCallable(grpSeqNo, task);
        return futureWrapper;
    }

    protected PushVoucherSingleBatchTaskInputParam getPushVchSingleBatTaskParam(final GlVoucherDTOs voucherDTOs, final BillGrp billGrp, int grpSeqNo){
        // The batch parameter wraps the outer input parameter and metadata; the setters below copy
        // the batch sizes, the bill group (null for one-to-one) and the reverse settings.
        PushVoucherSingleBatchTaskInputParam singleBatchTaskInputParam = new PushVoucherSingleBatchTaskInputParam(inputParam, grpSeqNo, voucherDTOs, needTruncateTime, GL_Voucher_EntityType, GL_Entry_EntityType);
        singleBatchTaskInputParam.setPushBatchSize(pushBatchSize);
        singleBatchTaskInputParam.setFetchLineBatchSize(fetchLineBatchSize);
        singleBatchTaskInputParam.setBillGrp(billGrp);
        singleBatchTaskInputParam.setReverseWay(inputParam.getReverseWay());
        singleBatchTaskInputParam.setReverseStatus(inputParam.getReverseStatus());
        singleBatchTaskInputParam.setReverVchIdMap(inputParam.getReverVchIdMap());
        return singleBatchTaskInputParam;
    }

    public FahMergeGLVoucherDaoImpl getGlVoucherDao() {
        return this.glVoucherDao;
    }

    public void setGlVoucherDao(FahMergeGLVoucherDaoImpl glVoucherDao) {
        this.glVoucherDao = glVoucherDao;
    }

}
