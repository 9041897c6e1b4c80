/*
 * Turns accounting event (XLA) header and line rows into voucher header and entry rows, handling
 * each source request's XLA ids in turn. doTaskJob splits those ids by merge rule and summary
 * type. Rules in summary group 0 get a first header merge into a context that is kept per rule in
 * mergeXLAHeaderContextMap. Rules in the other groups are converted header by header, and then
 * their lines are merged and converted at once. After every source request is done, a second pass
 * runs the second merge on each kept context and then processes the lines for the batch groups it
 * saved.
 */
package kd.fi.v2.fah.task.subtask.voucher;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherEntryIfDTOs;
import kd.fi.v2.fah.autogen.dtos.voucher.FahVoucherIfDTOs;
import kd.fi.v2.fah.autogen.dtos.xla.FahAeHeadersDTOs;
import kd.fi.v2.fah.autogen.enums.voucher.FahVoucherIfEnum;
import kd.fi.v2.fah.cache.task.FahTaskShareCacheFactory;
import kd.fi.v2.fah.constant.enums.event.EventReverseStatusEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.FahVchMergeStageEnum;
import kd.fi.v2.fah.constant.enums.vchmerge.VchMergedGrpTypeEnum;
import kd.fi.v2.fah.dao.engine.vch.impl.FahGrpMergeRuleDaoImpl;
import kd.fi.v2.fah.dao.engine.vch.impl.FahMergeGLVoucherDaoImpl;
import kd.fi.v2.fah.models.groupmerge.DataMergeRuleBatchGrp;
import kd.fi.v2.fah.models.groupmerge.FahVchGrpAndMergeRuleConfig;
import kd.fi.v2.fah.models.vchmerge.FahVchDataMergeContext;
import kd.fi.v2.fah.services.FahBaseServiceResultImpl;
import kd.fi.v2.fah.services.vch.FahVchGrpMergeConfigRuleService;
import kd.fi.v2.fah.services.vch.FahVoucherMergeServiceImpl;
import kd.fi.v2.fah.services.vch.processor.SaveMergeVchProcessor;
import kd.fi.v2.fah.task.common.AbstractCommonDataWorkTask;
import kd.fi.v2.fah.task.common.FahTaskGroupCondition;
import kd.fi.v2.fah.task.common.ITaskStatusChangeListener;
import kd.fi.v2.fah.task.params.input.MulBatchXLAMergeToVoucherSubTaskInputParam;
import kd.fi.v2.fah.task.result.FahSimpleTaskResult;
import kd.fi.v2.fah.utils.timemeter.FahSingleStepTimeCostMeter;
import kd.fi.v2.fah.utils.timemeter.SingleStepTimeCostMeter;

public class MulBatchXLAMergeToVoucherSubTask extends AbstractCommonDataWorkTask<MulBatchXLAMergeToVoucherSubTaskInputParam> {
    /**
     * Also passed to the step meter, so step timings go to this log and to the task logger of the
     * shared component pack.
     */
    private static final Log logger = LogFactory.getLog(MulBatchXLAMergeToVoucherSubTask.class);

    /**
     * Shared singleton for every instance of this task; it creates the contexts and save
     * processors and runs the merge and convert algorithms.
     */
    private final static FahVoucherMergeServiceImpl mergeService = FahVoucherMergeServiceImpl.getInstance();

    /**
     * Instance field with a setter, so the DAO that loads XLA headers and lines can be swapped
     * after the task is built.
     */
    protected FahMergeGLVoucherDaoImpl glVoucherDao = FahMergeGLVoucherDaoImpl.getInstance();

    protected FahGrpMergeRuleDaoImpl mergeRuleDao = FahGrpMergeRuleDaoImpl.getInstance();

    protected FahVchGrpMergeConfigRuleService mergeConfigRuleService = FahVchGrpMergeConfigRuleService.getInstance();
    /**
     * Built in init from the request id; doTaskJob times every header and line step with it.
     */
    private SingleStepTimeCostMeter stepMeter;
    /**
     * Fetched per request id and reverse flag, so tasks of the same request and reverse state get
     * the same pack.
     */
    private FahTaskShareCacheFactory.FahTaskShareComponentPack taskShareComponentPack;

    Map<Long, FahVchDataMergeContext> vchMergeContextMap = new HashMap<>();

    /**
     * One header merge context per merge rule id, kept across all source requests of this task;
     * the second pass walks it in insertion order, which is the order in which rules were first
     * seen.
     */
    Map<Long, FahVchDataMergeContext> mergeXLAHeaderContextMap = new LinkedHashMap<>();
    Map<Long, FahVchDataMergeContext> mergeXLALineContextMap = new LinkedHashMap<>();
    Map<Long, FahVchDataMergeContext> onlyMergeXLALineContextMap = new LinkedHashMap<>();


    /**
     * Every constructor calls init after super, so the component pack and stepMeter are set before
     * doTaskJob runs.
     */
    public MulBatchXLAMergeToVoucherSubTask(MulBatchXLAMergeToVoucherSubTaskInputParam inputParam) {
        super(inputParam);
        init();
    }

    protected MulBatchXLAMergeToVoucherSubTask(MulBatchXLAMergeToVoucherSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener, FahTaskGroupCondition taskGroupCondition) {
        super(inputParam, taskStatusChangeListener, taskGroupCondition);
        init();
    }

    protected MulBatchXLAMergeToVoucherSubTask(MulBatchXLAMergeToVoucherSubTaskInputParam inputParam, ITaskStatusChangeListener taskStatusChangeListener) {
        super(inputParam, taskStatusChangeListener);
        init();
    }

    /**
     * Picks the shared pack for a reverse or normal run by comparing the input's reverse status
     * with REVERSE_EVENT, then builds the step meter with the request id and the pack's task
     * logger.
     */
    @Override
    protected void init() {
        taskShareComponentPack = FahTaskShareCacheFactory.getInstance().getTaskShareComponentPack(inputParam.getRequestId(), inputParam.getReverseStatus() == EventReverseStatusEnum.REVERSE_EVENT);
        stepMeter = new FahSingleStepTimeCostMeter(inputParam.getRequestId(), "XLAMergeToVoucherSubTask", logger, taskShareComponentPack.taskLogger);
    }

    /**
     * Result statistics and error messages use the task's own request id, while the XLA data and
     * the source owner ids come from each entry of getNeedMergeRequestTaskIds.
     */
    @Override
    public FahSimpleTaskResult doTaskJob() throws Exception {
        long requestId = inputParam.getRequestId();
        FahSimpleTaskResult mergeResult = new FahSimpleTaskResult(requestId, this, inputParam);
        mergeResult.resetTaskStatistic(1, 3);
        // 准备待合并的XLA数据的Context数据

        List<Long> srcMergeRequestIds = inputParam.getNeedMergeRequestTaskIds();

        // Holds the last service result across all loops; the second pass hands it on to
        // processSecondMultiRecordMerge.
        FahBaseServiceResultImpl<List<int[]>> mergeServiceResult = null;
        for (Long srcMergeRequestId : srcMergeRequestIds) {
            Set<Long> xlaPkIds = inputParam.getTaskId2XlaIds().get(srcMergeRequestId);
            // Requests with no mapped XLA ids, or an empty set, are skipped with no error.
            if (xlaPkIds == null || xlaPkIds.isEmpty()) {
                continue;
            }
            stepMeter.startStep("Split Merge Rule Grp Data");
            //进来的时候先用合并规则做分组
            DataMergeRuleBatchGrp validMergeRules = mergeRuleDao.splitMergeGrpDataWithPKV2(xlaPkIds);

            // Returns at once with the exception added. Any later source requests and the whole
            // second pass are skipped, but work already done for earlier requests stays.
            if (validMergeRules.isEmpty()) {
                String errorMsg = String.format("Request Task[%d], Preview=%s, Reverse=%s, Not found any XLA Header Data to Merge!"
                        , requestId, inputParam.isPreviewMode(), inputParam.getReverseStatus());
                logger.error(errorMsg);
                return (FahSimpleTaskResult) mergeResult.addException(errorMsg);
            }
            stepMeter.stepCompleted();

            // 准备参与合并的数据
            SaveMergeVchProcessor<FahVoucherIfDTOs> vhcHeaderSaveProcessor = mergeService.createSaveMergeVchProcessor(requestId, VchMergedGrpTypeEnum.VCH_Header_Grp);
            // A new pair of save processors is made for each source request; the header one is
            // shared by every rule of that request.
            SaveMergeVchProcessor<FahVoucherEntryIfDTOs> vhcLineSaveProcessor = mergeService.createSaveMergeVchProcessor(requestId, VchMergedGrpTypeEnum.VCH_Line_Grp);
            // Collects the batch groups returned by each header step, so the line steps can query
            // only the rows of those groups.
            FahVoucherMergeServiceImpl.MergeSaveBatchGrps saveBatchGrps = new FahVoucherMergeServiceImpl.MergeSaveBatchGrps(2);

            // For example, with a count of 2, the rules at index 0 take the header merge path and
            // have their lines deferred, while the rules at index 1 are converted header by header
            // and have their lines handled straight away.
            int sumGrpCnt = validMergeRules.getSummaryTypeGrpCnt();
            for (int sumTypeIdx = 0; sumTypeIdx < sumGrpCnt; sumTypeIdx++) {
                List<Long> mergeRuleIds = validMergeRules.getSummaryTypeGrp(sumTypeIdx);
                if (mergeRuleIds == null || mergeRuleIds.isEmpty()) {
                    continue;
                }
                boolean needSum = sumTypeIdx == 0;
                // 处理单个合并规则的数据
                for (Long mergeRuleId : mergeRuleIds) {
                    FahVchGrpAndMergeRuleConfig mergeRuleConfig = null;
                    // If a rule fails to load, an error is recorded and only that rule is skipped;
                    // the other rules still run.
                    if ((mergeRuleConfig = loadMergeRuleConfigFromCache(mergeRuleId)) == null) {
                        mergeResult.addException(String.format("Merge Rule %d loading failed!", mergeRuleId));
                        continue;
                    }
                    // The config object comes from the rule service and is stamped with this
                    // task's request id before any query or merge uses it.
                    mergeRuleConfig.setRequestTaskId(requestId);

                    // Narrows every query in this round to the XLA rows owned by the current
                    // source request.
                    List<Long> srcDataOwnerRequestIds = Collections.singletonList(srcMergeRequestId);
                    // 处理XLA Header级别合并，无论是按单据合并还是按批次合并，都要处理这一步
                    if (needSum) {
                        stepMeter.startStep("Merge XLA Header Data");
                        mergeServiceResult = processFirstXLAHeaderMerge(mergeRuleConfig, srcDataOwnerRequestIds, validMergeRules.getXlaPks(mergeRuleId), vhcHeaderSaveProcessor);
                    }else{
                        stepMeter.startStep("Direct Convert XLA Header Data");
                        mergeServiceResult = process_Direct_XLAHeaderToVchHeader(mergeRuleConfig, srcDataOwnerRequestIds, validMergeRules.getXlaPks(mergeRuleId), vhcHeaderSaveProcessor);
                    }
                    stepMeter.stepCompleted();
                    // 存下这一轮处理生成的次一级的分组信息，以便于处理后续Line的合并
                    saveBatchGrps.addMergeServiceResult(mergeServiceResult);

                    // Merged headers still need the second merge across all source requests, so
                    // their lines wait for the pass after the outer loop.
                    if (needSum) {
                        continue;
                    }
                    // 按存下的能继续走合并的分组-处理Line的合并
                    for (List<Integer> outputGrp : saveBatchGrps.getBatchGrps()) {
                        // For each saved batch group, the matching lines are first merged and then
                        // converted directly; needSum is false here, so both calls pass
                        // fromMergeHeader as false.
                        stepMeter.startStep(String.format("Merge XLA Line Data with BatchGrp:%s", outputGrp));
                        //这里合并分录
                        mergeServiceResult = process_XLALine_Merge(mergeRuleConfig, srcDataOwnerRequestIds, outputGrp, vhcLineSaveProcessor,needSum);
                        stepMeter.stepCompleted(mergeServiceResult);
                        stepMeter.startStep(String.format("Direct Convert XLA Line Data with BatchGrp:%s", outputGrp));
                        // 直接搬单据已经搬完了，这里按单据直接转分录
                        mergeServiceResult = process_XLALine_Direct_Convert(mergeRuleConfig, srcDataOwnerRequestIds, outputGrp, vhcLineSaveProcessor,needSum);
                        stepMeter.stepCompleted(mergeServiceResult);
                    }
                    // Clears the collected groups so the next rule's lines do not reuse this
                    // rule's batch groups.
                    saveBatchGrps.reset();
                }
            }
        }
        //这里按照所有合并规则遍历，把原有合并过的单据，重新check各自合并组内是满足合并条件
        SaveMergeVchProcessor<FahVoucherEntryIfDTOs> vhcLineSaveProcessor = mergeService.createSaveMergeVchProcessor(requestId, VchMergedGrpTypeEnum.VCH_Line_Grp);
        // Each context here gathered header rows from every source request that used its rule, so
        // the second merge sees them all together.
        for (Map.Entry<Long, FahVchDataMergeContext> merge : mergeXLAHeaderContextMap.entrySet()) {
            FahVchDataMergeContext mergeContext = merge.getValue();
            mergeServiceResult = mergeService.processSecondMultiRecordMerge(mergeContext, mergeServiceResult);

            // 按存下的能继续走合并的分组-处理Line的合并
            for (int[] savedMergeGrpBatchNo : mergeContext.getSavedMergeGrpBatchNos()) {
                // Turns the saved int[] batch numbers into a List so they can be used as a query
                // filter, e.g. {3, 5} becomes [3, 5].
                List<Integer> outputGrp = Arrays.stream(savedMergeGrpBatchNo).boxed().collect(Collectors.toList());
                stepMeter.startStep(String.format("Merge XLA Line Data with BatchGrp:%s", outputGrp));
                FahVchGrpAndMergeRuleConfig mergeRuleConfig = mergeContext.getMergeRuleConfig();
                // Passes fromMergeHeader as true, since these batch groups came from merged
                // headers, and uses the context's own source request id for the row owners.
                mergeServiceResult = process_XLALine_Merge(mergeRuleConfig, mergeContext.getSrcRequestId(), outputGrp, vhcLineSaveProcessor,true);
                stepMeter.stepCompleted(mergeServiceResult);
                stepMeter.startStep(String.format("Direct Convert XLA Line Data with BatchGrp:%s", outputGrp));
                // 直接搬单据已经搬完了，这里按单据直接转分录
                mergeServiceResult = process_XLALine_Direct_Convert(mergeRuleConfig, mergeContext.getSrcRequestId(), outputGrp, vhcLineSaveProcessor,true);
                stepMeter.stepCompleted(mergeServiceResult);
            }
        }
        return mergeResult;
    }

    /**
     * Rule id 0 gets the service's null group-and-merge model unchanged. Any other id gets its
     * rule config, with the line sort set to Entrydc then Entryid, or null when the rule is missing
     * or disabled.
     */
    protected FahVchGrpAndMergeRuleConfig loadMergeRuleConfigFromCache(long mergeRuleId) {
        FahVchGrpAndMergeRuleConfig mergeConfig;
        if (mergeRuleId == 0)
            mergeConfig = mergeConfigRuleService.getNullGroupAndMergeRuleModel();
        else {
            mergeConfig
                    = mergeConfigRuleService.getVchGrpAndMergeRuleConfig(mergeRuleId);
            // The positions come from the DAO's line query field enum, so loaded lines are sorted
            // by those two columns before the line merge reads them.
            if (mergeConfig != null) {
                mergeConfig.getVchLineMergeConfig().setSortFieldIndex(new int[]{FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesFieldEnum.Entrydc.getPos(), FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesFieldEnum.Entryid.getPos()});
            }

        }
        return mergeConfig;
    }

    /**
     * Works in the First_Merge stage and lets the context change stage on its own. Because the
     * context is reused for each rule id, rows from later source requests go into the same
     * context.
     */
    protected FahBaseServiceResultImpl<List<int[]>> processFirstXLAHeaderMerge(FahVchGrpAndMergeRuleConfig mergeRuleConfig, Collection<Long> srcDataOwnerRequestIds, Collection<Long> xlaPks, SaveMergeVchProcessor saveMergeDataProcessor) {
        long mergeRuleId = mergeRuleConfig.getMergeRuleId();
        long requestId = inputParam.getRequestId();
        // Created only on the first call for a rule id; the save processor of that first call
        // stays in the context for later requests too.
        FahVchDataMergeContext mergeContext = mergeXLAHeaderContextMap.computeIfAbsent(mergeRuleId,
                key -> mergeService.createMergeContext(requestId, VchMergedGrpTypeEnum.VCH_Header_Grp, mergeRuleConfig, saveMergeDataProcessor)
        );
        mergeContext.setMergeStage(FahVchMergeStageEnum.First_Merge);
        mergeContext.setStageAutoChanged(Boolean.TRUE);
        mergeContext.setDelExistingRecBeforeInsert(Boolean.TRUE);
        //从OLTP库查询xla数据，直接执行合并操作
        Object[] srcMergeRowBuf = new Object[FahVoucherIfEnum.values().length];
        // Loads the valid XLA header rows for this rule, source owners and pks, sorted by the
        // rule's header sort name and filtered by the preview and reverse flags; the buffer has
        // one slot per FahVoucherIfEnum value.
        Iterator<Object[]> rowIterator = glVoucherDao.queryMergeGrpValidXlaHeader(requestId, mergeRuleId, srcMergeRowBuf, srcDataOwnerRequestIds, inputParam.isPreviewMode(), mergeRuleConfig.getQueryXlaHeaderSortName(), inputParam.getReverseStatus(),xlaPks);
        return mergeService.processFirstMultiRecordMerge(mergeContext, rowIterator);
    }

    /**
     * Same header query as the merge path, but a new Direct_Convert context is made on each call.
     * The rows are copied straight to voucher headers, marked with the Final_Merge code, so they
     * never enter the second merge.
     */
    protected FahBaseServiceResultImpl<List<int[]>> process_Direct_XLAHeaderToVchHeader(FahVchGrpAndMergeRuleConfig mergeRuleConfig, Collection<Long> srcDataOwnerRequestIds, Collection<Long> xlaPks, SaveMergeVchProcessor saveMergeDataProcessor) {
        long mergeRuleId = mergeRuleConfig.getMergeRuleId();
        long requestId = inputParam.getRequestId();

        Object[] srcMergeRowBuf = new Object[FahVoucherIfEnum.values().length];
        Iterator<Object[]> rowIterator = glVoucherDao.queryMergeGrpValidXlaHeader(requestId, mergeRuleId, srcMergeRowBuf, srcDataOwnerRequestIds,
                inputParam.isPreviewMode(), mergeRuleConfig.getQueryXlaHeaderSortName(), inputParam.getReverseStatus(),xlaPks);
        // Not stored in any map, so nothing from this context is seen by the second pass.
        FahVchDataMergeContext mergeContext = mergeService.createMergeContext(inputParam.getRequestId(), VchMergedGrpTypeEnum.VCH_Header_Grp, mergeRuleConfig,saveMergeDataProcessor);
        mergeContext.setMergeStage(FahVchMergeStageEnum.Direct_Convert);
        mergeContext.setDelExistingRecBeforeInsert(Boolean.TRUE);
        return mergeService.processDateDirectConvert(rowIterator, new FahAeHeadersDTOs(), mergeContext, FahVchMergeStageEnum.Final_Merge.getCode());
    }

    /**
     * Makes a new line context for each batch group and has processMultiRecordMerge run over the
     * lines that match the rule, source owners and batch numbers.
     */
    protected FahBaseServiceResultImpl<List<int[]>> process_XLALine_Merge(FahVchGrpAndMergeRuleConfig mergeRuleConfig, Collection<Long> srcDataOwnerRequestIds, Collection<Integer> saveBatchNumbers, SaveMergeVchProcessor saveMergeDataProcessor,boolean fromMergeHeader) {
        long requestId = inputParam.getRequestId();
        FahVchDataMergeContext mergeContext = mergeService.createMergeContext(inputParam.getRequestId(), VchMergedGrpTypeEnum.VCH_Line_Grp, mergeRuleConfig, saveMergeDataProcessor);
        mergeContext.setDelExistingRecBeforeInsert(Boolean.TRUE);
        // The flag after needReCalcDCAmt is true for the merge queries and false for direct
        // convert; it is the only query argument that differs between the two.
        FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam queryParam = new FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam(
                requestId,
                srcDataOwnerRequestIds,
                mergeRuleConfig.getMergeRuleId(),
                saveBatchNumbers,
                inputParam.isPreviewMode(),
                mergeRuleConfig.getVchLineMergeConfig().getSortFieldIndex(),
                mergeRuleConfig.needReCalcDCAmt(),
                Boolean.TRUE,
                fromMergeHeader,
                true);

        Iterator<Object[]> rowIterator = glVoucherDao.loadNeedMergeXLALines(queryParam);
        return mergeService.processMultiRecordMerge(mergeContext, rowIterator);
    }

    /**
     * Like process_XLALine_Merge, but the line context is kept per rule id in
     * onlyMergeXLALineContextMap and the rows go through processFirstMultiRecordMerge. No stage is
     * set and delete-before-insert is not turned on.
     */
    protected FahBaseServiceResultImpl<List<int[]>> process_XLALine_FirstMerge(FahVchGrpAndMergeRuleConfig mergeRuleConfig, Collection<Long> srcDataOwnerRequestIds, Collection<Integer> saveBatchNumbers, SaveMergeVchProcessor saveMergeDataProcessor,boolean fromMergeHeader) {
        long requestId = inputParam.getRequestId();
        FahVchDataMergeContext mergeContext = onlyMergeXLALineContextMap.computeIfAbsent(mergeRuleConfig.getMergeRuleId(),
                k -> mergeService.createMergeContext(inputParam.getRequestId(), VchMergedGrpTypeEnum.VCH_Line_Grp, mergeRuleConfig,saveMergeDataProcessor));
        FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam queryParam = new FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam(
                requestId,
                srcDataOwnerRequestIds,
                mergeRuleConfig.getMergeRuleId(),
                saveBatchNumbers,
                inputParam.isPreviewMode(),
                mergeRuleConfig.getVchLineMergeConfig().getSortFieldIndex(),
                mergeRuleConfig.needReCalcDCAmt(),
                true,
                fromMergeHeader,
                true);
        Iterator<Object[]> rowIterator = glVoucherDao.loadNeedMergeXLALines(queryParam);
        return mergeService.processFirstMultiRecordMerge(mergeContext, rowIterator);
    }

    /**
     * Runs after the line merge for the same batch group and writes the remaining lines straight
     * to voucher entries with the Final_Merge code, using an empty FahVoucherEntryIfDTOs as the
     * row template.
     */
    protected FahBaseServiceResultImpl<List<int[]>> process_XLALine_Direct_Convert(FahVchGrpAndMergeRuleConfig mergeRuleConfig, Collection<Long> srcDataOwnerRequestIds, Collection<Integer> saveBatchNumbers, SaveMergeVchProcessor saveMergeDataProcessor,boolean fromMergeHeader) {
        long requestId = inputParam.getRequestId();
        FahVchDataMergeContext mergeContext = mergeService.createMergeContext(inputParam.getRequestId(), VchMergedGrpTypeEnum.VCH_Line_Grp, mergeRuleConfig,saveMergeDataProcessor);
        // Unlike the line merge context, this one is put in the Direct_Convert stage before it is
        // used.
        mergeContext.setMergeStage(FahVchMergeStageEnum.Direct_Convert);
        mergeContext.setDelExistingRecBeforeInsert(Boolean.TRUE);
        FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam queryParam = new FahMergeGLVoucherDaoImpl.QueryNeedMergeXLALinesParam(
                requestId,
                srcDataOwnerRequestIds,
                mergeRuleConfig.getMergeRuleId(),
                saveBatchNumbers,
                inputParam.isPreviewMode(),
                mergeRuleConfig.getVchLineMergeConfig().getSortFieldIndex(),
                mergeRuleConfig.needReCalcDCAmt(),
                false,
                fromMergeHeader,
                true);

        Iterator<Object[]> rowIterator = glVoucherDao.loadNeedMergeXLALines(queryParam);
        return mergeService.processDateDirectConvert(rowIterator, new FahVoucherEntryIfDTOs(), mergeContext, FahVchMergeStageEnum.Final_Merge.getCode());
    }

    public FahMergeGLVoucherDaoImpl getGlVoucherDao() {
        return glVoucherDao;
    }

    /**
     * Replaces the DAO used by every later query of this instance; set it before doTaskJob runs.
     */
    public void setGlVoucherDao(FahMergeGLVoucherDaoImpl glVoucherDao) {
        this.glVoucherDao = glVoucherDao;
    }


}
